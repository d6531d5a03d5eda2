/*
 * Builds a two-pane server picker. The left list shows group labels and the right shows a Slider
 * of rows for the group selected in list.count, which tick, paint and createItems all read. Group
 * 0 collects the stored last server, entries whose region is known, Game.lastServer and the
 * current account, with duplicates removed by host and port; Game's groups follow in reverse order
 * with their items reversed. Clicking a group switches the visible widgets and starts a
 * FlagUpdater thread. Clicking a row starts a four-tick countdown, after which tick closes the
 * screen and reports the entry through notifyAction(1005).
 */
package app.game;

import java.util.Vector;

public final class ServerListScreen extends ActorBase {
	private Slider[] rowLists;
	private ListPanel serverListBox;
	private ItemGroup[] serverGroups;
	private int cooldown;
	/**
	 * Only read in tick after a 1002 click, which overwrites it first.
	 */
	private int selectedRow = 1005;

	public ServerListScreen(ServerEntry selectedServer, ScreenManager parent, int i)
	{
		parentScreen = parent;
		initScreen(300, 215);
		// Saved here and written back after the list is built, whatever the try block does.
		ServerEntry savedAccount = Game.getInstance().currentAccount;
		serverGroups = new ItemGroup[Game.getInstance().serverGroups.length + 1];
		serverGroups[0] = new ItemGroup();
		serverGroups[0].label = Strings.NameTranslations.allServers;
		Vector v = new Vector();
		try {
			String s = Storage.read("arr_server");
			// The stored value is split as host:port; for example, "Host:443" matches an entry
			// with host "host" (case-insensitive) and port 443. A missing value or an unparsable
			// port leaves the try block with only the entries added so far.
			String[] lastServerParts = s.split(":");
			Vector others = new Vector();
			for (int i1 = 0; i1 < Game.getInstance().serverGroups.length; i1++) {
				for (int i2 = 0; i2 < Game.getInstance().serverGroups[i1].items.length; i2++) {
					ServerEntry entry = Game.getInstance().serverGroups[i1].items[i2];
					if ((entry.host.toLowerCase().equals(lastServerParts[0].toLowerCase()))
									&& (entry.port == Integer.parseInt(lastServerParts[1]))) {
						ServerEntry copy = entry.copy();
						// Matched entries get regions[0] written into both the copy and the entry
						// itself, and are added to v before any other entries.
						copy.region = entry.region = Strings.NameTranslations.regions[0];
						addUnique(v, copy);
					} else {
						for (int i3 = 0; i3 < Strings.NameTranslations.regions.length; i3++) {
							// Other entries are kept only if their upper-cased region equals one
							// of the regions names; the first match is enough.
							if (entry.region.toUpperCase().equals(Strings.NameTranslations.regions[i3])) {
								others.add(entry.copy());
								break;
							}
						}
					}
				}
			}
			if (Game.getInstance().lastServer != null) {
				others.add(Game.getInstance().lastServer);
			}
			for (int i3 = 0; i3 < others.size(); i3++) {
				addUnique(v, (ServerEntry) others.get(i3));
			}
		} catch (Exception ex) {}
		if (Game.getInstance().currentAccount != null) {
			// A copy of the current account is added last, unless an entry with the same host and
			// port is already there.
			addUnique(v, Game.getInstance().currentAccount.copy());
		}
		Game.getInstance().currentAccount = savedAccount;
		serverGroups[0].items = new ServerEntry[v.size()];
		for (int i2 = 0; i2 < v.size(); i2++) {
			serverGroups[0].items[i2] = ((ServerEntry) v.get(i2));
		}
		for (int i2 = 0; i2 < Game.getInstance().serverGroups.length; i2++) {
			// Reverses both the groups and their items; for example, Game groups A, B, C become
			// [all, C, B, A], with each group's items in reverse order.
			ItemGroup group = Game.getInstance().serverGroups[Game.getInstance().serverGroups.length - 1 - i2];
			serverGroups[(i2 + 1)] = new ItemGroup();
			serverGroups[(i2 + 1)].label = group.label;
			serverGroups[(i2 + 1)].items = new ServerEntry[group.items.length];
			for (int j = 0; j < group.items.length; j++) {
				serverGroups[(i2 + 1)].items[j] = group.items[(group.items.length - 1 - j)];
			}
		}
		String[] labels = new String[serverGroups.length];
		for (int i3 = 0; i3 < serverGroups.length; i3++) {
			labels[i3] = serverGroups[i3].label;
		}
		ListData listModel = new ListData(1001);
		listModel.labels = labels;
	    this.serverListBox = new ListPanel(listModel, this.width, 1, getItemHeight() -3, 87, this.getBottomY() + 6, 33, this);
		this.rowLists = new Slider[this.serverListBox.list.labels.length];
		for (int i3 = 0; i3 < this.serverGroups.length; i3++) {
			// One Slider per group, sized to that group's item count, so rowLists lines up index
			// for index with serverGroups.
			this.rowLists[i3] = new Slider((byte) 1, this.serverListBox.x + this.serverListBox.width + 8, getItemHeight() + 10, this.width - 110, 162, 27, this.serverGroups[i3].items.length);
		}
		startRefresh();
	}

	private static void addUnique(Vector vector, ServerEntry entry)
	{
		// The first entry with a given host and port wins; here the host comparison is
		// case-sensitive, unlike the stored-server match in the constructor.
		for (int i = 0; i < vector.size(); i++) {
			ServerEntry existing = (ServerEntry) vector.get(i);
			if ((existing.host.equals(entry.host)) && (existing.port == entry.port)) {
				return;
			}
		}
		vector.add(entry);
	}

	static ItemGroup[] getGroups(ServerListScreen entry)
	{
		return entry.serverGroups;
	}

	static ListPanel getListBox(ServerListScreen screen) {
		return screen.serverListBox;
	}

	private void startRefresh()
	{
		// Each call starts a new thread running FlagUpdater on this screen: once from the
		// constructor and once per group click.
		Thread thread = new Thread(new FlagUpdater(this));
		thread.start();
	}

	public final void tick() {
		serverListBox.scrollState.updateLayout();
		serverListBox.scrollBar.step();
		// Only the selected group's Slider gets its layout updated.
		rowLists[this.serverListBox.list.count].updateLayout();
		if (cooldown > 0) {
			// A 1002 click sets 4, so the selection fires on the fourth tick after it: 4, 3, 2, 1,
			// 0.
			cooldown -= 1;
			if (cooldown == 0) {
				close();
				for (int group = 0; group < Game.getInstance().serverGroups.length; group++) {
					for (int g = 0; g < Game.getInstance().serverGroups[group].items.length; g++) {
						// Before reporting, every entry in Game's own groups has its region
						// blanked.
						Game.getInstance().serverGroups[group].items[g].region = "";
					}
				}

				final ServerEntry entry = serverGroups[serverListBox.list.count].items[selectedRow];
				parentScreen.notifyAction(1005, entry, this);
				Analytics.getInstance();
			}
		}
	}

	public final void paint(Graphics g) {
		drawDialog(g, this.x, this.y, this.width, this.height, Strings.NameTranslations.serverListTitle, (byte) 2, this.closing);
		int sx = g.originX;
		int sy = g.originY;
		this.serverListBox.setOrigin(g, this.serverListBox.x + this.serverListBox.owner.x, this.serverListBox.owner.y + this.serverListBox.y);

		// Scroll rendering is used while the scroll bar is running or when the labels are taller
		// than the box minus 20; for example, five labels of size 30 need 150 pixels.
		if ((this.serverListBox.scrollBar.running)
				|| (this.serverListBox.list.labels.length * this.serverListBox.scrollState.itemSize > this.serverListBox.height - 20)) {
			this.serverListBox.scrollState.render(g, this.serverListBox.owner.x + this.serverListBox.x, this.serverListBox.owner.y + this.serverListBox.y, this.serverListBox.scrollState.width + 6, this.serverListBox.scrollState.height);
		} else {
			this.serverListBox.scrollState.drawFrame(g, this.serverListBox.owner.x + this.serverListBox.x, this.serverListBox.owner.y + this.serverListBox.y, this.serverListBox.scrollState.width + 6, this.serverListBox.scrollState.height);
		}
		for (int i = 0; i < this.serverListBox.list.labels.length; i++) {
			// Only rows near the scroll position that are not checked are drawn.
			if ((this.serverListBox.scrollState.isNearPosition(i))
					&& (!this.serverListBox.checked[i])) {
				int y;
				int i1 = this.serverListBox.scrollState.itemSize;
				// y is the center of row i.
				y = i * i1 + i1 / 2;
				Slider q;
				if (i == this.serverListBox.list.count) {
					g.setColor(-7812062);
					q = this.serverListBox.scrollState;
					// The selected group's panel is drawn twice: once with style 7 in the set
					// color, then again with style 0 after the state is restored.
					this.serverListBox.drawPanelStyled(g, 2, i * q.itemSize + 2, this.serverListBox.scrollState.width - 4, this.serverListBox.scrollState.itemSize - 4, 7, 3, 4, 1, 1);
					g.restoreState();

					this.serverListBox.drawPanelStyled(g, 2, i * q.itemSize + 2, this.serverListBox.scrollState.width - 4, this.serverListBox.scrollState.itemSize - 4, 0, 3, 4, 1, 1);
				} else {
					this.serverListBox.drawPanelStyled(g, 2, i * i1 + 2, this.serverListBox.scrollState.width - 4, i1 - 4, 7, 3, 4, 1, 1);
				}
				int h = 0;
				int k = -5;
				if (this.serverListBox.lines[i].length < 2) {
					k = 0;
				}
				for (int l = 0; l < this.serverListBox.lines[i].length; l++) {
					if (i == this.serverListBox.list.count) {
						TextRenderer.drawTextAt(TextRenderer.dialogFont, g, this.serverListBox.lines[i][l], this.serverListBox.scrollState.width / 2, y + k + l * 10 - 1, 2, -2560, 0);
					} else if (this.serverListBox.scrollState.pending == i) {
						// The pending row's text is shifted one pixel right and down.
						TextRenderer.drawTextAt(TextRenderer.dialogFont, g, this.serverListBox.lines[i][l], this.serverListBox.scrollState.width / 2 + 1, y + k + l * 10 - 1 + 1, 2, -2560, 0);
					} else {
						TextRenderer.drawTextAt(TextRenderer.dialogFont, g, this.serverListBox.lines[i][l], this.serverListBox.scrollState.width / 2, y + k + l * 10 - 1, 2, -1, 0);
					}
				}
				h += 8;
				if (this.serverListBox.expanded[i]) {
					IconRenderer.draw(g, 713, 0, this.serverListBox.scrollBar.getItemX(i) - h, y - 4, 0);
				}
			}
		}
		// Undoes the scroll rendering's origin and widens the clip to the whole game area.
		if ((this.serverListBox.scrollBar.running)
				|| (this.serverListBox.list.labels.length * this.serverListBox.scrollState.itemSize > this.serverListBox.height - 20)) {
			this.serverListBox.setOrigin(g, 0, 0);
			g.setClip(0, 0, Game.getInstance().width, Game.getInstance().height);
		}
		this.serverListBox.setOrigin(g, sx, sy);
		// The row pane is drawn relative to the screen's own position.
		this.serverListBox.setOrigin(g, this.x, this.y);
		drawChild(g, this.rowLists[this.serverListBox.list.count]);
		for (int i = 0; i < this.rowLists[this.serverListBox.list.count].itemCount; i++) {
			if (i == this.rowLists[this.serverListBox.list.count].selected) {
				g.setColor(-48128);
			}
			drawPanelStyled(g, 0, i * this.rowLists[this.serverListBox.list.count].itemSize, this.rowLists[this.serverListBox.list.count].width, this.rowLists[this.serverListBox.list.count].itemSize - 1, 46, 22, 23, 1, 1);
			if (i == this.rowLists[this.serverListBox.list.count].selected) {
				g.restoreState();
			}
			String s = this.serverGroups[this.serverListBox.list.count].items[i].name();
			int k;
			if (i == this.rowLists[this.serverListBox.list.count].pending) {
				TextRenderer.drawTextTop(TextRenderer.titleFont, g, s, 16, i * this.rowLists[this.serverListBox.list.count].itemSize + 1 + this.rowLists[this.serverListBox.list.count].itemSize / 2, 0, -1);
			} else {
				TextRenderer.drawTextTop(TextRenderer.titleFont, g, s, 15, i * this.rowLists[this.serverListBox.list.count].itemSize + this.rowLists[this.serverListBox.list.count].itemSize / 2, 0, -1);
			}
			// Whether the server answered (FlagUpdater), after its name.
			TextRenderer.drawTextTop(TextRenderer.titleFont, g, this.serverGroups[this.serverListBox.list.count].items[i].getStatus(), 20 + TextRenderer.getTextWidth(TextRenderer.titleFont, s), i * this.rowLists[this.serverListBox.list.count].itemSize + this.rowLists[this.serverListBox.list.count].itemSize / 2, 0, -6255769);
			for (k = 0; k < Strings.NameTranslations.regions.length; k++) {
				// The region text is drawn on the right, and its color depends on which regions
				// entry it matches: indexes 0, 1 and 2 each have their own color, and others use
				// -1. Only the first match is drawn.
				if (this.serverGroups[this.serverListBox.list.count].items[i].region.toUpperCase().equals(Strings.NameTranslations.regions[k])) {
					int col = -1;
					switch (k) {
						case 1:
							col = -2560;
							break;
						case 2:
							col = -3407617;
							break;
						case 0:
							col = -16711681;
					}
					TextRenderer.drawTextWidth(TextRenderer.titleFont, g, this.serverGroups[this.serverListBox.list.count].items[i].region, this.rowLists[this.serverListBox.list.count].width - 10, i * this.rowLists[this.serverListBox.list.count].itemSize + this.rowLists[this.serverListBox.list.count].itemSize / 2, 1, col, -10275328);
					break;
				}
			}
		}
		drawFooter(g);
	}

	public final void handleEvent(int i, Object o, Callback callback) {}

	public final void handleEvent(ClickRegion region, int x, int y) {
		// clicks are ignored while the connection countdown runs
		if (cooldown <= 0) {
			super.handleEvent(region, x, y);
			switch (region.code) {
				case 1002:
					// Remembers the row and starts the countdown; a negative selection does
					// nothing.
					int row = region.anchor.selected;
					if (row >= 0) {
						cooldown = 4;
						selectedRow = row;
					}
					break;
				case 1001:
					if (region.anchor.selected >= 0) {
						// Checked groups cannot be selected, but clicking one still starts a
						// refresh.
						if (!this.serverListBox.checked[region.anchor.selected]) {
							this.serverListBox.list.count = region.anchor.selected;
							ListPanel panel = serverListBox;
							// Removes every group's widgets from the owner, adds back those of the
							// new group, then removes the first Widget instance still in the
							// owner's list.
							for (int k = 0; k < panel.items.length; k++) {
								for (int l = 0; l < panel.items[k].size(); l++) {
									panel.owner.widgets.removeElement(panel.items[k].elementAt(l));
								}
							}
							for (int l = 0; l < panel.items[panel.list.count].size(); l++) {
								panel.owner.widgets.addElement(panel.items[panel.list.count].elementAt(l));
							}
							for (int l = 0; l < panel.owner.widgets.size(); l++) {
								if ((panel.owner.widgets.get(l) instanceof Widget)) {
									panel.owner.widgets.remove(l);
									break;
								}
							}
						}
						startRefresh();
					}
			}
		}
	}

	public final Vector createItems() {
		Vector v = super.createItems();

		// Exposes the group list and the selected group's Slider, whose rows raise code 1002.
		v.addElement(this.serverListBox.scrollState.createNode(this.serverListBox.list.type, this.serverListBox.x, this.serverListBox.y, this.serverListBox.owner));
		v.addElement(this.rowLists[this.serverListBox.list.count].createNodeAt(1002, this));


		return v;
	}
}
