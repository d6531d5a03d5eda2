/*
 * Builds a 300×220 window for three rosters: the player's team (three tabs), the friend list and
 * the enemy list. The constructor creates the tab bar, buttons and Slider list views, then fills
 * the friend and enemy lists from the Client lists and sends packet 43. createItems turns the
 * current mode into hit areas. handleEvent(ClickRegion) turns taps into check-box toggles, packets
 * or popup menus, and handleEvent(int, ...) acts on the chosen menu ids. tick refreshes button
 * states from Client.inventory each frame, and paint draws only rows near the visible window.
 * selectItem must run before friend or enemy rows are drawn or acted on, because it points
 * currentEntries at the list that paint, entryName and applyOption read.
 */
package app.game;

import java.util.Collections;
import java.util.Vector;

/**
 * Screen with three modes read from items.count: 0 is the team screen with three tabs, 1 the
 * friend list and 2 the enemy list, each with its own list view. Any mode at or above getItemCount()
 * is left to the superclass.
 */
public final class BattleScreen extends MenuScreen4 {

	/**
	 * Static so the chosen team tab outlives this screen: selectItem restores it into tabBar each
	 * time mode 0 is entered, and a tab tap (code 1001) overwrites it.
	 */
	private static int selectedTab;

	/**
	 * Read as PlayerList groups for tab 1. drawTeamList and getPlayerAt treat each group's first
	 * member as that row's player, and buildTeamPanel sizes tab 1's list by this Vector's size.
	 */
	public Vector teamEntries = new Vector();

	/**
	 * Rebuilt by buildFriendPanel with the current Unit first, followed by the client's nearby
	 * players; tab 2 rows and invite targets index into it.
	 */
	public Vector playerEntries = new Vector();

	/**
	 * Sorted copy of Client.friendList, limited to online entries when friendFilter is checked;
	 * refreshSlots rebuilds it.
	 */
	public Vector friendEntries = new Vector();

	/**
	 * Enemy counterpart of friendEntries, rebuilt the same way by updateSlotData.
	 */
	public Vector enemyEntries = new Vector();

	/**
	 * Given to the tab bar inside a ListData with id 1001, so tab taps come back as region code
	 * 1001.
	 */
	private String[] tabLabels = Resources.NameTranslations.tabLabels;

	/**
	 * The last mode passed to selectItem; the constructor reopens that mode, so a new screen
	 * starts where the last one was left.
	 */
	public static int savedState = 0;

	/**
	 * Set by the Auto button (code 103). The next buildPanels shows the no-teams message if
	 * teamEntries is still empty, then clears the flag so the message appears once.
	 */
	private boolean autoRequested = false;

	/**
	 * When false, createItems drops the superclass's first item and paint draws a plain window
	 * titled with inviteLabel instead of calling super.paint. Both the 101 tap and tick (while a
	 * group exists) set it back to true.
	 */
	private boolean showHeader = true;

	/**
	 * Owns the three team tabs plus the bottom buttons added to it; its current index picks which
	 * listViews[0] slider is shown.
	 */
	private ChoiceList tabBar;

	/**
	 * Bottom-right button with code 101; tick relabels it "create" when there is no group and
	 * "start" when there is one.
	 */
	public Button actionButton2;
	/**
	 * Code 102; tick disables it while a group exists.
	 */
	public Button primaryButton;
	/**
	 * Lock toggle with code 104; buildMainPanel mirrors inventory.locked into it.
	 */
	public ToggleButton inviteButton;
	/**
	 * Auto-join toggle with code 105; tick copies Client.autoJoin into it every frame.
	 */
	public ToggleButton toggleButton;

	/**
	 * listViews[0] holds one slider per team tab. listViews[1][0] is the friend list and
	 * listViews[2][0] the enemy list, and refreshSlots or updateSlotData replaces both whole.
	 */
	private Slider[][] listViews;

	/**
	 * Code 1002; opens an InputDialog over the parent screen. It is registered only for the friend
	 * row (index 1).
	 */
	public Button recordButton;
	/**
	 * Code 1004; registered for both friend and enemy rows, and tick sets its focus from the count
	 * of checked boxes in the current mode.
	 */
	private final Button removeButton;
	/**
	 * Code 1005; friend row only. It acts on every entry with status 2.
	 */
	private final Button pendingButton;
	/**
	 * Online-only filter for friends (code 100). Its state is stored in FileStore under "friend"
	 * plus the current unit's name.
	 */
	private ToggleButton friendFilter;
	/**
	 * Online-only filter for enemies (code 101), stored under "enermy" plus the current unit's
	 * name.
	 */
	private ToggleButton enemyFilter;

	/**
	 * Check boxes per row: [0] for friends, [1] for enemies. Each one's x/y is an offset inside
	 * the list content, and index i belongs to row i.
	 */
	private ToggleButton[][] itemButtons;

	/**
	 * One ListItemView per check box. createItems moves each to its on-screen cell so that it
	 * yields a hit area with code 8000+i.
	 */
	private Slider[][] itemViews;

	/**
	 * Row height of the friend and enemy lists, set to 21 before each rebuild; those lists are 8
	 * rows tall (168 px).
	 */
	private int checkRowHeight;

	/**
	 * Team-tab row height; each team slider shows 5 rows (140 px).
	 */
	private int playerRowHeight = 28;

	/**
	 * Points at friendEntries in mode 1 or enemyEntries in mode 2, as set by selectItem.
	 */
	private Vector currentEntries;

	/**
	 * Starts from the superclass's hit areas and adds the current mode's. Mode 0 adds the tab bar
	 * and the visible tab's slider (code 1003). Modes 1 and 2 add the check boxes of fully visible
	 * rows, then their list (code 1003).
	 */
	@Override
	public final Vector createItems() {
		Vector vector = super.createItems();
		// Hides the header hit area to match paint, which draws no header when showHeader is
		// false.
		if (!showHeader)
			vector.removeElementAt(0);
		int mode = items.count;
		if (mode == 0) {
			vector.addElement(tabBar.getHitArea());
			vector.addElement(listViews[0][tabBar.getCurrentIndex()].createNodeAt(1003, this));
		} else if (mode == 1) {
			// a check box only gets a hit area while it lies fully inside the list
			for (int i = 0; i < itemViews[0].length; i++) {
				// Converts the box's content offset into screen space by adding the list origin
				// and subtracting the scroll. Example: list y 60, row 3 box y 2+21*3=65,
				// scrollOffset 42 gives cellY 83.
				int cellX = listViews[1][0].x + itemButtons[0][i].x;
				int cellY = listViews[1][0].y + itemButtons[0][i].y - listViews[1][0].scrollOffset;
				// Both the top-left and bottom-right corners must lie inside the list rectangle. A
				// box cut off by scrolling gets no hit area, so a tap there goes to the list
				// instead.
				if (Util.inRect(listViews[1][0].x, listViews[1][0].y, listViews[1][0].x + listViews[1][0].width,
						listViews[1][0].y + listViews[1][0].height, cellX, cellY)
						&& Util.inRect(listViews[1][0].x, listViews[1][0].y, listViews[1][0].x + listViews[1][0].width,
								listViews[1][0].y + listViews[1][0].height, cellX + itemButtons[0][i].width,
								cellY + itemButtons[0][i].height)) {
					// Moves the view onto the drawn box so that its hit area matches what the user
					// sees; coordinates are narrowed to short.
					itemViews[0][i].x = (short) cellX;
					itemViews[0][i].y = (short) cellY;
					// The code 8000+i carries the row index back to handleEvent(ClickRegion),
					// which subtracts 8000.
					vector.addElement(itemViews[0][i].createNodeAt(8000 + i, this));
				}
			}
			vector.addElement(listViews[1][0].createNodeAt(1003, this));
		} else if (mode == 2) {
			// Same visibility test as the friend branch, using the enemy check boxes and
			// listViews[2][0].
			for (int i = 0; i < itemViews[1].length; i++) {
				int cellX = listViews[2][0].x + itemButtons[1][i].x;
				int cellY = listViews[2][0].y + itemButtons[1][i].y - listViews[2][0].scrollOffset;
				if (Util.inRect(listViews[2][0].x, listViews[2][0].y, listViews[2][0].x + listViews[2][0].width,
						listViews[2][0].y + listViews[2][0].height, cellX, cellY)
						&& Util.inRect(listViews[2][0].x, listViews[2][0].y, listViews[2][0].x + listViews[2][0].width,
								listViews[2][0].y + listViews[2][0].height, cellX + itemButtons[1][i].width,
								cellY + itemButtons[1][i].height)) {
					itemViews[1][i].x = (short) cellX;
					itemViews[1][i].y = (short) cellY;
					vector.addElement(itemViews[1][i].createNodeAt(8000 + i, this));
				}
			}
			vector.addElement(listViews[2][0].createNodeAt(1003, this));
		}
		return vector;
	}

	/**
	 * Dispatches menu and toggle ids after the superclass and handleCommand have seen them. Modes
	 * at or above getItemCount are the superclass's own, so this method stops there.
	 */
	@Override
	public final void handleEvent(int id, Object data, Callback source) {
		super.handleEvent(id, data, source);
		if (items.count >= getItemCount())
			return;
		handleCommand(id, data);
		switch (id) {
		case 100:
			// Saves the filter for this character, then rebuilds the friend list. That replaces
			// the slider and the check-box arrays, so scroll position and check boxes are rebuilt
			// too.
			FileStore.putBoolean("friend" + Unit.current().name, friendFilter.checked);
			refreshSlots();
			break;

		case 101:
			// Enemy filter counterpart; updateSlotData rebuilds the enemy slider and check boxes.
			FileStore.putBoolean("enermy" + Unit.current().name, enemyFilter.checked);
			updateSlotData();
			break;

		case 104:
			try {
				// The lock toggle sends opcode 42 with no payload.
				new Packet((byte) 42).sendIfConnected();
			} catch (Exception e) {
				Util.logError(e);
			}
			break;

		case 105:
			// Stores the toggle into the client, which tick copies back each frame.
			Client.getInstance().autoJoin = toggleButton.checked;
			break;

		case 2000:
			Client.getInstance();
			// Accepts by the popup's title string rather than by row index.
			Client.acceptFriend(((ListData) data).title);
			break;

		case 2001:
			// type carries the tapped row index. The friend mode sends opcode 76 and the enemy
			// mode opcode -18 with that row's name, matching applyOption.
			ListData cEvent = (ListData) data;
			try {
				if (items.count == 1) {
					Packet packet = new Packet((byte) 76);
					packet.writeString(entryName(cEvent.type));
					packet.sendIfConnected();
				} else if (items.count == 2) {
					Packet packet = new Packet((byte) -18);
					packet.writeString(entryName(cEvent.type));
					packet.sendIfConnected();
				}
			} catch (Exception e) {
				Util.logError(e);
			}
			break;

		case 2005:
			cEvent = (ListData) data;
			try {
				// In mode 0 only tab 2 offers 2005, so the name comes from playerEntries. Other
				// modes go through entryName, and a failure there logs and returns before anything
				// is sent.
				String name = "";
				if (items.count == 0) {
					name = ((Unit) playerEntries.elementAt(cEvent.type)).name;
				} else {
					try {
						name = entryName(cEvent.type);
					} catch (Exception e) {
						Util.logError(e);
						return;
					}
				}
				Client.getInstance();
				Client.sendChatMessage2(name);
			} catch (Exception e) {
				Util.logError(e);
			}
			break;

		case 2006:
			cEvent = (ListData) data;
			try {
				// Report sends opcode 15 with the title, built through Packet.obtain rather than
				// new Packet.
				Packet packet = Packet.obtain((byte) 15);
				packet.writeString(cEvent.title);
				packet.sendIfConnected();
			} catch (Exception e) {
				Util.logError(e);
			}
			break;

		case 55:
			cEvent = (ListData) data;
			try {
				// Join (55) is only offered on tab 1, where getPlayerAt returns the group's first
				// member.
				RosterEntry player = this.getPlayerAt(cEvent.type);
				Client.getInstance();
				Client.sendTextPacket(player.name);
			} catch (Exception e) {
				Util.logError(e);
			}
			break;

		case 56:
			cEvent = (ListData) data;
			try {
				// Promote (56) and kick (57) are only offered on tab 0 to a leader, so getPlayerAt
				// reads inventory.members here.
				RosterEntry player = this.getPlayerAt(cEvent.type);
				Packet packet = new Packet((byte) 46);
				packet.writeString(player.name);
				packet.sendIfConnected();
			} catch (Exception e) {
				Util.logError(e);
			}
			break;

		case 57:
			cEvent = (ListData) data;
			try {
				RosterEntry player = this.getPlayerAt(cEvent.type);
				Packet packet = new Packet((byte) 47);
				packet.writeString(player.name);
				packet.sendIfConnected();
			} catch (Exception e) {
				Util.logError(e);
			}
			break;
		}
	}

	/**
	 * Handles taps: check-box codes toggle a box, and the other codes send packets, switch mode or
	 * open a row's popup menu. The ids in these menus are the cases of handleEvent(int, ...).
	 */
	@Override
	public final void handleEvent(ClickRegion region, int x, int y) {
		super.handleEvent(region, x, y);
		if (items.count >= getItemCount())
			return;
		int id = region.code;
		// ids from 8000 on are the check boxes of the list rows
		if (id >= 8000 && id < 9000) {
			// Flips the check box of row id-8000 in the array for the current mode; tick recounts
			// the checked boxes every frame.
			if (items.count == 1)
				itemButtons[0][id - 8000].checked ^= true;
			else
				itemButtons[1][id - 8000].checked ^= true;
		} else {
			switch (id) {
			case 101:
				// With a non-empty group, switches to the superclass mode getItemCount() with 4
				// options and selector index 3. Without a group it sends opcode 41 instead.
				if (Client.getInstance().inventory != null && !Client.getInstance().inventory.isEmpty()) {
					showHeader = true;
					selectItem(getItemCount());
					optionPanel.model.count = 4;
					selector.setSelected(3);
					applyMode();
				} else {
					try {
						new Packet((byte) 41).sendIfConnected();
					} catch (Exception e) {
						Util.logError(e);
					}
				}
				break;

			case 102:
				try {
					// Sends opcode 44 with no payload.
					new Packet((byte) 44).sendIfConnected();
				} catch (Exception e) {
					Util.logError(e);
				}
				break;

			case 103:
				// Flags the request so the next buildPanels can report an empty result, then asks
				// for the team list.
				autoRequested = true;
				sendTeamListRequest();
				break;

			case 1001:
				// A negative selected means no tab was hit. Otherwise the tab is remembered in the
				// static field, and tab 1 re-requests the team list.
				int selected = region.anchor.selected;
				if (selected >= 0) {
					selectedTab = selected;
					tabBar.setSelected(selected);
					refreshTeamTab();
				}
				break;

			case 1002:
				// Opens the dialog through the parent screen, with this screen as its second
				// argument.
				ScreenManager target = parentScreen;
				target.showScreen(new InputDialog(target, this));
				break;

			case 1003:
				// Builds the popup for the tapped row; a negative selected means no row was hit.
				// Each mode reads a different source list, indexed by the same row number.
				selected = region.anchor.selected;
				if (selected >= 0) {
					Vector vector = new Vector();
					String name = "";
					if (items.count == 0) {
						// Tab 2 rows come from playerEntries, which holds Game objects. Tabs 0 and
						// 1 rows are RosterEntry records from getPlayerAt.
						if (tabBar.getCurrentIndex() == 2) {
							Unit profile = (Unit) playerEntries.elementAt(selected);
							// The player's own row gets no options. Invite is offered when not in
							// a group, or to a leader whose group lacks the target.
							if (!profile.equals(Unit.current())) {
								if (Client.getInstance().inventory != null && !Client.getInstance().inventory.isEmpty()) {
									if (Client.getInstance().inventory.isLeader()
											&& !Client.getInstance().inventory.hasMember(profile.name))
										vector.addElement(new MenuItem(2005, Resources.NameTranslations.groupInviteLabel));
								} else
									vector.addElement(new MenuItem(2005, Resources.NameTranslations.inviteLabel));
								name = Scene.addOptions(vector, profile.name);
							}
						} else {
							// Tabs 0 and 1; tapping one's own name gives an empty menu.
							RosterEntry rosterRecord = getPlayerAt(selected);
							if (!rosterRecord.name.equals(Unit.current().name)) {
								// Promote and kick are only offered on the own-group tab, and only
								// to its leader.
								if (tabBar.getCurrentIndex() == 0 && Client.getInstance().inventory != null
										&& Client.getInstance().inventory.isLeader()) {
									vector.addElement(new MenuItem(56, Resources.NameTranslations.promoteLabel));
									vector.addElement(new MenuItem(57, Resources.NameTranslations.kickLabel));
								}
								name = Scene.addOptions(vector, rosterRecord.name);
								// Join is only offered on tab 1 when not in a group, and only if
								// the tapped team is neither full nor locked; teamEntries shares
								// the row index.
								if (tabBar.getCurrentIndex() == 1 && (Client.getInstance().inventory == null
										|| Client.getInstance().inventory.isEmpty())) {
									PlayerList gMem = (PlayerList) teamEntries.elementAt(selected);
									if (!gMem.isFull() && !gMem.locked)
										vector.addElement(new MenuItem(55, Resources.NameTranslations.joinLabel));
								}
							}
						}
					} else if (items.count == 1) {
						// Status 2 gets accept plus decline, both sending 2001 for decline, and
						// status below 2 gets remove. A status above 2 gets neither.
						RosterEntry fRecord = (RosterEntry) friendEntries.elementAt(selected);
						if (fRecord.status == 2) {
							vector.addElement(new MenuItem(2000, Resources.NameTranslations.acceptLabel));
							MenuItem menuItem = new MenuItem(2001, Resources.NameTranslations.declineLabel);
							vector.addElement(menuItem);
						}
						if (fRecord.status < 2) {
							MenuItem menuItem = new MenuItem(2001, Resources.NameTranslations.removeFriendLabel);
							vector.addElement(menuItem);
						}
						if (Client.getInstance().inventory != null && !Client.getInstance().inventory.isEmpty()) {
							if (Client.getInstance().inventory.isLeader()
									&& !Client.getInstance().inventory.hasMember(fRecord.name))
								vector.addElement(new MenuItem(2005, Resources.NameTranslations.groupInviteLabel));
						} else
							vector.addElement(new MenuItem(2005, Resources.NameTranslations.friendInviteLabel));
						vector.addElement(new MenuItem(2006, Resources.NameTranslations.reportLabel));
						name = Scene.addOptions(vector, fRecord.name);
					} else if (items.count == 2) {
						// Enemy rows are read through currentEntries, which selectItem sets to
						// enemyEntries in this mode.
						RosterEntry eRecord = (RosterEntry) currentEntries.elementAt(selected);
						vector.addElement(new MenuItem(2001, Resources.NameTranslations.removeEnemyLabel));
						if (Client.getInstance().inventory != null && !Client.getInstance().inventory.isEmpty()) {
							if (Client.getInstance().inventory.isLeader()
									&& !Client.getInstance().inventory.hasMember(eRecord.name))
								vector.addElement(new MenuItem(2005, Resources.NameTranslations.groupInviteLabel));
						} else
							vector.addElement(new MenuItem(2005, Resources.NameTranslations.inviteLabel));
						name = Scene.addOptions(vector, eRecord.name);
					}
					// name is the value returned by Scene.addOptions; it stays "" when no
					// options were added.
					showPopup(vector, name, selected, x, y);
				}
				break;

			case 1004:
				// Code 1004 removes every checked row in the current mode; code 1005 processes
				// pending friend entries.
				sendCheckedEntries();
				break;

			case 1005:
				sendMarkedEntries();
				break;

			}
		}
	}

	/**
	 * Opcode 45 with no payload. It is static and touches no screen state, so tick-free callers
	 * can use it.
	 */
	private static void sendTeamListRequest() {
		try {
			new Packet((byte) 45).sendIfConnected();
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	/**
	 * tabBar is null until the constructor assigns it, so earlier calls do nothing. Only tab 1
	 * needs fresh data.
	 */
	private void refreshTeamTab() {
		if (tabBar != null && tabBar.getCurrentIndex() == 1) {
			sendTeamListRequest();
		}
	}

	/**
	 * Order matters. The tab bar and buttons come first because buildMainPanel writes
	 * inviteButton. listViews[0] is allocated before buildPanels fills it. The filters, item
	 * arrays and listViews[1]/[2] must exist before refreshSlots and updateSlotData read or fill
	 * them.
	 */
	public BattleScreen(ScreenManager places) {
		super(places, 4, Resources.NameTranslations.battleTitle);
		parentScreen = places;
		highlighted = false;
		resize(300, 220);
		this.tabBar = new ChoiceList(new ListData(1001, tabLabels), this);
		this.tabBar.columnWidth = getBodyHeight() - 12;
		// Buttons are laid out right to left, 57 px apart. With width 300 this gives actionButton2
		// at x 235, primaryButton 178 and recordButton 121.
		this.actionButton2 = this.newLabel(width - 8 - 57, getTop() + getBodyHeight() - 25,
				Resources.NameTranslations.commonLabels[2], this, 101, 15);
		this.actionButton2.setSize(54, 20);
		this.primaryButton = this.newLabel(actionButton2.x - 57, actionButton2.y, Resources.NameTranslations.secondaryLabel,
				this, 102, 15);
		this.primaryButton.setSize(actionButton2.width, actionButton2.height);
		this.inviteButton = this.newImage(10, getTop() + getBodyHeight() - 21, Resources.NameTranslations.lockLabel, this, 104);
		this.toggleButton = this.newImage(80, getTop() + getBodyHeight() - 21, Resources.NameTranslations.autoJoinLabel, this, 105);
		this.toggleButton.checked = Client.getInstance().autoJoin;
		// The Auto button takes actionButton2's slot but is added under index 1, while the others
		// go under index 0.
		Button qAuto = this.newLabel(actionButton2.x, actionButton2.y, Resources.NameTranslations.autoLabel, this, 103, 15);
		qAuto.setSize(actionButton2.width, actionButton2.height);
		this.tabBar.addItemAt(this.actionButton2, 0);
		this.tabBar.addItemAt(this.primaryButton, 0);
		this.tabBar.addItemAt(this.inviteButton, 0);
		this.tabBar.addItemAt(this.toggleButton, 0);
		this.tabBar.addItemAt(qAuto, 1);
		this.listViews = new Slider[3][];
		this.listViews[0] = new Slider[3];
		// Copies the tab bar's items into the first row, so the team screen's row holds the
		// buttons above.
		this.tabBar.collectItems(this.rowItems[0]);
		this.buildPanels();
		this.recordButton = this.newLabel(actionButton2.x - 114, actionButton2.y, Resources.NameTranslations.recordLabel,
				this, 1002, 7);
		this.recordButton.setSize(actionButton2.width, actionButton2.height);
		// The second argument picks the row: 1 for friends and 2 for enemies. removeButton is
		// added to both.
		this.addRowEntry(this.recordButton, 1);
		this.removeButton = this.newLabel(actionButton2.x, actionButton2.y, Resources.NameTranslations.removeCheckedLabel,
				this, 1004, 7);
		this.removeButton.setSize(actionButton2.width, actionButton2.height);
		this.addRowEntry(this.removeButton, 1);
		this.addRowEntry(this.removeButton, 2);
		this.pendingButton = this.newLabel(actionButton2.x - 57, actionButton2.y,
				Resources.NameTranslations.processPendingLabel, this, 1005, 7);
		this.pendingButton.setSize(actionButton2.width, actionButton2.height);
		this.addRowEntry(this.pendingButton, 1);
		this.friendFilter = this.createToggle(inviteButton.x, inviteButton.y, Resources.NameTranslations.onlineOnlyLabel, 100);
		// Restores the per-character friend filter before refreshSlots reads it.
		this.friendFilter.checked = FileStore.getBoolean("friend" + Unit.current().name);
		this.addRowEntry(this.friendFilter, 1);
		this.enemyFilter = this.createToggle(inviteButton.x, inviteButton.y, Resources.NameTranslations.onlineOnlyLabel, 101);
		this.enemyFilter.checked = FileStore.getBoolean("enermy" + Unit.current().name);
		this.addRowEntry(this.enemyFilter, 2);
		this.itemButtons = new ToggleButton[2][];
		this.itemViews = new Slider[2][];
		this.listViews[1] = new Slider[1];
		this.listViews[2] = new Slider[1];
		this.refreshSlots();
		this.updateSlotData();
		// Reopens the last mode, which also sets currentEntries or restores the tab.
		this.selectItem(savedState);
		// Sends opcode 43 with no payload once the screen is built.
		new Packet((byte) 43).sendIfConnected();
	}

	/**
	 * Draws the frame, then the current mode's list. Only rows whose isNearPosition holds are
	 * painted, and each list ends with endClip, a translate back to the body and the scroll thumb.
	 */
	@Override
	public final void paint(Graphics g) {
		if (showHeader)
			super.paint(g);
		else
			drawWindow(g, x, y, width, height, Resources.NameTranslations.inviteLabel, (byte) 2, highlighted);
		if (items.count == 0) {
			tabBar.paint(g);
			// Moves the origin 22 px below the body top, under the tab bar, so that row y values
			// start at 0.
			translate(g, x + 4, y + getTop() + 22);
			drawChild(g, listViews[0][tabBar.getCurrentIndex()]);
			switch (tabBar.getCurrentIndex()) {
			case 1:
				drawTeamList(g);
				break;

			case 2:
				drawFriendList(g);
				break;

			case 0:
				// Tab 0 rows come straight from inventory.members. Any exception while reading a
				// row skips that row, and any exception while drawing is swallowed.
				for (int i = 0; i < listViews[0][tabBar.getCurrentIndex()].itemCount; ++i) {
					if (listViews[0][tabBar.getCurrentIndex()].isNearPosition(i)) {
						RosterEntry record;
						int rowY;
						int frameWidth;
						int frameHeight;
						try {
							record = (RosterEntry) Client.getInstance().inventory.members.elementAt(i);
							// Row top is index times row height; for example, row 3 at 28 px
							// starts at 84.
							rowY = i * listViews[0][tabBar.getCurrentIndex()].itemSize;
							frameWidth = listViews[0][tabBar.getCurrentIndex()].width - 2;
							frameHeight = listViews[0][tabBar.getCurrentIndex()].itemSize - 2;
						} catch (Exception ex) {
							continue;
						}
						try {
							drawFrame(g, 2, rowY, frameWidth, frameHeight, 46, 22, 23, 1, 1);
							if (i == listViews[0][tabBar.getCurrentIndex()].selected)
								IconRenderer.drawHighlight(g, 3,
										i * listViews[0][tabBar.getCurrentIndex()].itemSize + 1,
										listViews[0][tabBar.getCurrentIndex()].width - 4,
										listViews[0][tabBar.getCurrentIndex()].itemSize - 3);
							// Text starts 8 px into the row, and the avatar sits 5 px above that.
							int textY = i * listViews[0][tabBar.getCurrentIndex()].itemSize + 8;
							FriendListView.drawAvatar(g, record.getAvatar(), 0, 5, textY - 5, 100);
							int textColor = -1;
							if (i == listViews[0][tabBar.getCurrentIndex()].selected)
								textColor = -2560;
							// The row in pending, when it is not the player's own, shifts its text
							// by one pixel right and down.
							int textX = 32;
							if (i == listViews[0][tabBar.getCurrentIndex()].pending
									&& !record.name.equals(Unit.current().name)) {
								textX = 33;
								textY++;
							}
							TextRenderer.drawString(TextRenderer.titleFont, g,
									new StringBuffer().append(Resources.NameTranslations.commonLabels[3]).append(" ")
											.append(record.name).toString(),
									textX, textY, 0, textColor);
							String levelText = Util.formatNumber(record.level);
							Game2.getInstance();
							TextRenderer.drawString(TextRenderer.titleFont, g,
									new StringBuffer()
											.append(Resources.NameTranslations.commonLabels[5]).append(" ")
											.append(levelText)
											.toString(),
									textX, textY + 10, 0, textColor);
							// Row 0 is the leader. It gets the leader tag on the right and, when
							// the group is locked, icon 44.
							if (i == 0) {
								TextRenderer.drawString(TextRenderer.titleFont, g,
										new StringBuffer().append("(").append(Resources.NameTranslations.leaderTag).append(")")
												.toString(),
										width - 8 - 15, textY + listViews[0][tabBar.getCurrentIndex()].itemSize / 2 - 15, 1,
										-7812062);
								if (Client.getInstance().inventory.locked)
									IconRenderer.drawIcon(g, 44, 0, width - 8 - 28,
											textY + listViews[0][tabBar.getCurrentIndex()].itemSize / 2 - 9, 0);
							}
						} catch (Exception ex2) {
						}
					}

				}
			}
			this.endClip(g);
			translate(g, this.x + 4, this.y + this.getTop());
			// The count includes the current unit, which buildFriendPanel always puts first.
			if (tabBar.getCurrentIndex() == 2)
				TextRenderer.drawString(TextRenderer.titleFont, g,
						Resources.NameTranslations.playerCountPrefix + this.playerEntries.size(), 10,
						this.getBodyHeight() - 10, 0, -1);
			this.listViews[0][tabBar.getCurrentIndex()].drawThumb(g, this);
		} else if (items.count == 1) {
			translate(g, this.x + 4, this.y + this.getTop());
			this.drawChild(g, listViews[1][0]);
			for (int i = 0; i < listViews[1][0].itemCount; ++i) {
				if (listViews[1][0].isNearPosition(i)) {
					if (i == listViews[1][0].selected)
						IconRenderer.drawHighlight(g, 0, i * listViews[1][0].itemSize, listViews[1][0].width,
								listViews[1][0].itemSize - 1);
					// The icon is chosen in order: 302 if online, 304 for status 1, otherwise 303.
					// Names of status-2 entries get pendingSuffix.
					RosterEntry fRecord = (RosterEntry) currentEntries.elementAt(i);
					try {
						if (fRecord.online) {
							IconRenderer.drawIcon(g, 302, 0, 24,
									i * listViews[1][0].itemSize + 6, 20);
						} else if (fRecord.status == 1) {
							IconRenderer.drawIcon(g, 304, 0, 24,
									i * listViews[1][0].itemSize + 6, 20);
						} else {
							IconRenderer.drawIcon(g, 303, 0, 24,
									i * listViews[1][0].itemSize + 6, 20);
						}
						if (i == listViews[1][0].pending) {
							TextRenderer.drawOutlined(TextRenderer.titleFont, g, new StringBuffer()
									.append(fRecord.name)
									.append(fRecord.status == 2 ? Resources.NameTranslations.pendingSuffix : "").toString(),
									37, 11 + i * listViews[1][0].itemSize, 0, -3089954, -16777216);
						} else {
							TextRenderer.drawOutlined(TextRenderer.titleFont, g, new StringBuffer()
									.append(fRecord.name)
									.append(fRecord.status == 2 ? Resources.NameTranslations.pendingSuffix : "").toString(),
									36, 10 + i * listViews[1][0].itemSize, 0, -3089954, -16777216);
						}
						// Saves the translation, paints the check box at its content offset, then
						// restores it so the next row is unaffected.
						int savedX = g.translateX;
						int savedY = g.translateY;
						translate(g, savedX + this.itemButtons[0][i].x, savedY + this.itemButtons[0][i].y);
						this.itemButtons[0][i].paint(g);
						translate(g, savedX, savedY);
					} catch (Exception e) {
						Util.logError(e);
					}
				}
			}
			endClip(g);
			// The total counts currentEntries, so with the filter checked it counts only online
			// entries.
			TextRenderer.drawString(TextRenderer.shadowFont, g,
					Resources.NameTranslations.totalPrefix + this.currentEntries.size(),
					this.inviteButton.x, this.inviteButton.y - 6, 0, -1);
			listViews[1][0].drawThumb(g, this);
		} else if (items.count == 2) {
			translate(g, this.x + 4, this.y + this.getTop());
			this.drawChild(g, listViews[2][0]);
			for (int i = 0; i < listViews[2][0].itemCount; ++i) {
				if (listViews[2][0].isNearPosition(i)) {
					if (i == listViews[2][0].selected)
						IconRenderer.drawHighlight(g, 0, i * listViews[2][0].itemSize, listViews[2][0].width,
								listViews[2][0].itemSize - 1);
					// Enemies use icon 302 when online and 304 otherwise; unlike friends, there is
					// no try around these rows.
					RosterEntry eRecord = (RosterEntry) currentEntries.elementAt(i);
					if (eRecord.online) {
						IconRenderer.drawIcon(g, 302, 0, 24,
								i * listViews[2][0].itemSize + 6, 20);
					} else {
						IconRenderer.drawIcon(g, 304, 0, 24,
								i * listViews[2][0].itemSize + 6, 20);
					}
					if (i == listViews[2][0].pending) {
						TextRenderer.drawOutlined(TextRenderer.titleFont, g, eRecord.name, 37,
								11 + i * listViews[2][0].itemSize, 0, -1, -16777216);
					} else {
						TextRenderer.drawOutlined(TextRenderer.titleFont, g, eRecord.name, 36,
								10 + i * listViews[2][0].itemSize, 0, -1, -16777216);
					}
					int savedX = g.translateX;
					int savedY = g.translateY;
					translate(g, savedX + this.itemButtons[1][i].x, savedY + this.itemButtons[1][i].y);
					this.itemButtons[1][i].paint(g);
					translate(g, savedX, savedY);
				}
			}
			this.endClip(g);
			TextRenderer.drawString(TextRenderer.shadowFont, g,
					Resources.NameTranslations.totalPrefix + this.currentEntries.size(),
					this.inviteButton.x, this.inviteButton.y - 6, 0, -1);
			listViews[2][0].drawThumb(g, this);
		}
	}

	/**
	 * Each tab 1 row is a PlayerList: the first member's avatar, name and level, plus "full" in
	 * red or "(size+suffix)" on the right. Any exception, such as firstElement on an empty group,
	 * skips the row silently.
	 */
	private void drawTeamList(Graphics g) {
		for (int i = 0; i < listViews[0][tabBar.getCurrentIndex()].itemCount; ++i) {
			if (listViews[0][tabBar.getCurrentIndex()].isNearPosition(i)) {
				PlayerList gMem;
				RosterEntry record;
				try {
					gMem = (PlayerList) teamEntries.elementAt(i);
					record = (RosterEntry) gMem.members.firstElement();
					int index = i * listViews[0][tabBar.getCurrentIndex()].itemSize;
					int frameWidth = listViews[0][tabBar.getCurrentIndex()].width - 2;
					int frameHeight = listViews[0][tabBar.getCurrentIndex()].itemSize - 2;
					drawFrame(g, 2, index, frameWidth, frameHeight, 46, 22, 23, 1, 1);
					if (i == listViews[0][tabBar.getCurrentIndex()].selected)
						IconRenderer.drawHighlight(g, 3,
								i * listViews[0][tabBar.getCurrentIndex()].itemSize + 1,
								listViews[0][tabBar.getCurrentIndex()].width - 4,
								listViews[0][tabBar.getCurrentIndex()].itemSize - 3);
					int textY = i * listViews[0][tabBar.getCurrentIndex()].itemSize + 8;
					FriendListView.drawAvatar(g, record.getAvatar(), 0, 5, textY - 5, 100);
					int textColor = -1;
					if (i == listViews[0][tabBar.getCurrentIndex()].selected)
						textColor = -2560;
					int textX = 32;
					if (i == listViews[0][tabBar.getCurrentIndex()].pending && !record.name.equals(Unit.current().name)) {
						textX = 33;
						textY++;
					}
					TextRenderer.drawString(TextRenderer.titleFont, g,
							new StringBuffer().append(Resources.NameTranslations.commonLabels[3]).append(" ").append(record.name)
									.toString(),
							textX, textY, 0, textColor);
					// Locked teams get icon 44 next to the size text.
					if (gMem.locked)
						IconRenderer.drawIcon(g, 44, 0, width - 8 - 28,
								listViews[0][tabBar.getCurrentIndex()].itemSize / 2 + textY - 9, 0);
					String levelText = Util.formatNumber(record.level);
					Game2.getInstance();
					TextRenderer.drawString(TextRenderer.titleFont, g,
							new StringBuffer().append(Resources.NameTranslations.commonLabels[5]).append(" ")
									.append(levelText)
									.toString(),
							textX, textY + 10, 0, textColor);
					boolean full = gMem.isFull();
					TextRenderer.drawString(TextRenderer.titleFont, g,
							full
									? Resources.NameTranslations.fullLabel
									: new StringBuffer().append("(").append(gMem.size).append(Resources.NameTranslations.countSuffix).toString(),
							width - 8 - 15, textY + listViews[0][tabBar.getCurrentIndex()].itemSize / 2 - 15, 1,
							full ? -65536 : -7812062);
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Tab 2 rows use player.tileIndex as the avatar. One try wraps the whole loop, so an exception
	 * stops all later rows in that frame.
	 */
	private void drawFriendList(Graphics g) {
		try {
			for (int i = 0; i < listViews[0][tabBar.getCurrentIndex()].itemCount; ++i) {
				if (listViews[0][tabBar.getCurrentIndex()].isNearPosition(i)) {
					Unit player = (Unit) playerEntries.get(i);
					int index = i * listViews[0][tabBar.getCurrentIndex()].itemSize;
					int frameWidth = listViews[0][tabBar.getCurrentIndex()].width - 2;
					int frameHeight = listViews[0][tabBar.getCurrentIndex()].itemSize - 2;
					drawFrame(g, 2, index, frameWidth, frameHeight, 46, 22, 23, 1, 1);
					if (i == listViews[0][tabBar.getCurrentIndex()].selected)
						IconRenderer.drawHighlight(g, 3,
								i * listViews[0][tabBar.getCurrentIndex()].itemSize + 1,
								listViews[0][tabBar.getCurrentIndex()].width - 4,
								listViews[0][tabBar.getCurrentIndex()].itemSize - 3);
					int textY = i * listViews[0][tabBar.getCurrentIndex()].itemSize + 8;
					FriendListView.drawAvatar(g, player.tileIndex, 0, 5, textY - 5,
							100);
					int textColor = -1;
					if (i == listViews[0][tabBar.getCurrentIndex()].selected)
						textColor = -2560;
					int textX = 32;
					if (i == listViews[0][tabBar.getCurrentIndex()].pending && !player.name.equals(Unit.current().name)) {
						textX = 33;
						textY++;
					}
					TextRenderer.drawString(TextRenderer.titleFont, g,
							new StringBuffer().append(Resources.NameTranslations.commonLabels[3]).append(" ").append(player.name).toString(),
							textX, textY, 0, textColor);
					String levelText = Util.formatNumber(player.level);
					Game2.getInstance();
					TextRenderer.drawString(TextRenderer.titleFont, g,
							new StringBuffer().append(Resources.NameTranslations.commonLabels[5]).append(" ")
									.append(levelText)
									.toString(),
							textX, textY + 10, 0, textColor);
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Runs each frame. In mode 0 it refreshes layouts and group-dependent buttons. In modes 1 and
	 * 2 it recounts the state that sets the bottom buttons' focus. In every mode it may close the
	 * screen and then resyncs the auto-join toggle.
	 */
	@Override
	public final void tick() {
		super.tick();
		if (items.count == 0) {
			tabBar.resetAll();
			for (int i = 0; i < listViews[0].length; i++) {
				listViews[0][tabBar.getCurrentIndex()].updateLayout();
			}
			if (Client.getInstance().inventory == null
					|| Client.getInstance().inventory.isEmpty()) {
				// The lock and auto-join toggles get enabled2 false only when the player is in a
				// non-empty group and is its leader.
				inviteButton.enabled2 = true;
				toggleButton.enabled2 = true;
			} else {
				showHeader = true;
				if (Client.getInstance().inventory.isLeader()) {
					inviteButton.enabled2 = false;
					toggleButton.enabled2 = false;
				} else {
					inviteButton.enabled2 = true;
					toggleButton.enabled2 = true;
				}
			}
			if (Client.getInstance().inventory == null || Client.getInstance().inventory.isEmpty()) {
				primaryButton.setEnabled(true);
				actionButton2.text = Resources.NameTranslations.createLabel;
			} else {
				// The second button shows the solo label when the group has exactly one member.
				primaryButton.text = Client.getInstance().inventory.members.size() == 1
						? Resources.NameTranslations.secondarySoloLabel
						: Resources.NameTranslations.secondaryLabel;
				primaryButton.setEnabled(false);
				actionButton2.text = Resources.NameTranslations.startLabel;
			}
		} else if (items.count == 1) {
			listViews[1][0].updateLayout();
			// Counts friends with status 2; pendingButton gets setFocused(true) only when there
			// are none.
			int marked = 0;
			for (int i = 0; i < this.friendEntries.size(); i++) {
				if (((RosterEntry) this.friendEntries.get(i)).status == 2)
					marked++;
			}
			this.pendingButton.setFocused(marked == 0);
			int checked = 0;
			for (int i = 0; i < this.itemButtons[0].length; i++) {
				if (this.itemButtons[0][i].checked)
					checked++;
			}
			// removeButton gets setFocused(true) only when no friend box is checked.
			this.removeButton.setFocused(checked == 0);
		} else if (items.count == 2) {
			listViews[2][0].updateLayout();
			int checked = 0;
			for (int i = 0; i < this.itemButtons[1].length; i++) {
				if (this.itemButtons[1][i].checked)
					checked++;
			}
			this.removeButton.setFocused(checked == 0);
		}
		// Closes itself once the client reports screenId 5 with screenState 2.
		if (Client.getInstance().screenId == 5 && Client.getInstance().screenState == 2) {
			this.close();
		}
		this.toggleButton.checked = Client.getInstance().autoJoin;
	}

	/**
	 * Remembers the mode in savedState, then prepares it: mode 0 restores the tab, the superclass
	 * mode gets selector 3 and applyMode, and modes 1 and 2 set currentEntries.
	 */
	@Override
	public final void selectItem(int state) {
		super.selectItem(state);
		savedState = state;
		if (tabBar != null) {
			if (items.count == 0) {
				tabBar.setSelected(selectedTab);
				refreshTeamTab();
			} else if (items.count == getItemCount()) {
				selector.setSelected(3);
				applyMode();
			} else {
				if (items.count == 1)
					currentEntries = this.friendEntries;
				else if (items.count == 2)
					currentEntries = this.enemyEntries;
			}
		}
	}

	@Override
	public final void onClosed() {
		super.onClosed();
	}

	/**
	 * Rebuilds the friend list: filter to online entries if asked, sort with
	 * RosterEntry.COMPARATOR, then make a new 8-row slider. Check boxes and their views are sized
	 * by the full Client.friendList, with box j at y 21*j+2, for example j=4 at 86.
	 */
	public final void refreshSlots() {
		this.friendEntries.clear();
		if (this.friendFilter.checked) {
			for (int j = 0; j < Client.getInstance().friendList.size(); ++j) {
				RosterEntry mRecord = (RosterEntry) Client.getInstance().friendList.elementAt(j);
				if (mRecord.online) {
					this.friendEntries.add(mRecord);
				}
			}
		} else {
			this.friendEntries.addAll(Client.getInstance().friendList);
		}
		Collections.sort(this.friendEntries, RosterEntry.COMPARATOR);
		this.checkRowHeight = 21;
		listViews[1][0] = new Slider((byte) 1, 7, this.getTop() + 5, this.width - 8 - 6, this.checkRowHeight * 8,
				this.checkRowHeight, this.friendEntries.size());
		this.itemButtons[0] = new ToggleButton[Client.getInstance().friendList.size()];
		this.itemViews[0] = new Slider[Client.getInstance().friendList.size()];
		for (int j = 0; j < Client.getInstance().friendList.size(); ++j) {
			this.itemButtons[0][j] = new ToggleButton(3,
					listViews[1][0].itemSize * j + 2, "", this, 0);
			this.itemViews[0][j] = new ListItemView((byte) 1, 0, 0,
					this.itemButtons[0][j].width, this.itemButtons[0][j].height,
					this.itemButtons[0][j].height, 1, this.listViews[1][0]);
		}
	}

	/**
	 * Row 0 of itemButtons belongs to friends and row 1 to enemies. applyOption runs for every
	 * checked index, and a red message appears when none are checked.
	 */
	private void sendCheckedEntries() {
		int count = 0;
		int index = 1;
		if (items.count == 1)
			index = 0;
		for (int i = 0; i < this.itemButtons[index].length; i++) {
			if (this.itemButtons[index][i].checked) {
				applyOption(i);
				count++;
			}
		}
		if (count == 0) {
			Game2.getInstance().hud.showMessage(Resources.NameTranslations.nothingCheckedMessage, -65536);
		}
	}

	/**
	 * Applies applyOption to each friendEntries index with status 2. In mode 1 this is the same
	 * list that applyOption reads through currentEntries. A count message appears only when at
	 * least one was sent.
	 */
	private void sendMarkedEntries() {
		int count = 0;
		for (int i = 0; i < this.friendEntries.size(); i++) {
			if (((RosterEntry) this.friendEntries.get(i)).status == 2) {
				applyOption(i);
				count++;
			}
		}
		if (count > 0)
			Game2.getInstance().hud.showMessage(
					Util.format(Resources.NameTranslations.processedCountFormat, String.valueOf(count)), -1);
	}

	/**
	 * Returns null for a negative index. Tab 1 yields the group's first member, and any other tab
	 * yields inventory.members at that index.
	 */
	private RosterEntry getPlayerAt(int index) {
		if (index < 0) {
			return null;
		}
		if (tabBar.getCurrentIndex() == 1) {
			return (RosterEntry) ((PlayerList) teamEntries.elementAt(index)).members.firstElement();
		}
		return (RosterEntry) Client.getInstance().inventory.members.elementAt(index);
	}

	/**
	 * Both modes read currentEntries. A bad index is logged and gives "", as does any other mode.
	 */
	private String entryName(int index) {
		try {
			if (items.count == 1) {
				return ((RosterEntry) this.currentEntries.elementAt(index)).name;
			} else if (items.count == 2) {
				return ((RosterEntry) this.currentEntries.elementAt(index)).name;
			}

		} catch (Exception e) {
			Util.logError(e);
		}

		return "";
	}

	/**
	 * Sends opcode 76 in friend mode and -18 in enemy mode with the row's name. Other modes send
	 * nothing.
	 */
	private void applyOption(int index) {
		try {
			if (items.count == 1) {
				Packet packet = new Packet((byte) 76);
				packet.writeString(entryName(index));
				packet.sendIfConnected();
			} else if (items.count == 2) {
				Packet packet = new Packet((byte) -18);
				packet.writeString(entryName(index));
				packet.sendIfConnected();
			}
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	/**
	 * Enemy counterpart of refreshSlots, building listViews[2][0] and check-box row 1 from
	 * Client.enemyList.
	 */
	public final void updateSlotData() {
		this.enemyEntries.clear();
		if (this.enemyFilter.checked) {
			for (int j = 0; j < Client.getInstance().enemyList.size(); ++j) {
				RosterEntry rr = (RosterEntry) Client.getInstance().enemyList.elementAt(j);
				if (rr.online) {
					this.enemyEntries.add(rr);
				}
			}
		} else {
			this.enemyEntries.addAll(Client.getInstance().enemyList);
		}
		Collections.sort(this.enemyEntries, RosterEntry.COMPARATOR);
		this.checkRowHeight = 21;
		listViews[2][0] = new Slider((byte) 1, 7, this.getTop() + 5, this.width - 8 - 6, this.checkRowHeight * 8,
				this.checkRowHeight, this.enemyEntries.size());
		this.itemButtons[1] = new ToggleButton[Client.getInstance().enemyList.size()];
		this.itemViews[1] = new Slider[Client.getInstance().enemyList.size()];
		for (int j = 0; j < Client.getInstance().enemyList.size(); ++j) {
			this.itemButtons[1][j] = new ToggleButton(3,
					listViews[2][0].itemSize * j + 2, "", this, 0);
			this.itemViews[1][j] = new ListItemView((byte) 1, 0, 0,
					this.itemButtons[1][j].width, this.itemButtons[1][j].height,
					this.itemButtons[1][j].height, 1, this.listViews[2][0]);
		}
	}

	/**
	 * Rebuilds all three team-tab sliders from the current data. After an Auto request, it reports
	 * an empty team list once.
	 */
	public final void buildPanels() {
		buildMainPanel();
		buildTeamPanel();
		buildFriendPanel();

		if (autoRequested && teamEntries.size() == 0) {
			parentScreen.showMessage(Resources.NameTranslations.noTeamsMessage, -1);
			autoRequested = false;
		}
	}

	/**
	 * Tab 0: one row per inventory member; the lock toggle mirrors inventory.locked.
	 */
	private void buildMainPanel() {
		listViews[0][0] = new Slider((byte) 1, 8, this.getTop() + 35, this.width - 18, playerRowHeight * 5,
				playerRowHeight, Client.getInstance().inventory.members.size());
		this.inviteButton.checked = Client.getInstance().inventory.locked;
	}

	/**
	 * Tab 1: one row per team in teamEntries.
	 */
	private void buildTeamPanel() {
		listViews[0][1] = new Slider((byte) 1, 8, this.getTop() + 35, this.width - 18, playerRowHeight * 5,
				playerRowHeight, teamEntries.size());
	}

	/**
	 * Tab 2: the current unit followed by nearby players, with one row each.
	 */
	private void buildFriendPanel() {
		playerEntries.clear();
		playerEntries.add(Unit.current());
		playerEntries.addAll(Client.getInstance().nearbyPlayers);
		listViews[0][2] = new Slider((byte) 1, 8, this.getTop() + 35, this.width - 8 - 10, playerRowHeight * 5,
				playerRowHeight, playerEntries.size());
	}

}
