/*
 * Builds a three-tab menu screen whose pages show grids of purchasable entries, filled from a
 * server packet. The constructor creates the tab and sub-page arrays, calls readState to decode
 * the packet, and then builds one GridSelector plus a button and a ListItemView per entry. Every
 * later pass (tick, paint, drawEntries, createItems) works only on the page picked by items.count
 * as the tab index and the current tab's getCurrentIndex as the sub-page. Clicks come back through
 * handleEvent, which sends request packets or opens popups. updateAvailability then marks which
 * tabs and sub-pages still hold an active entry.
 */
package app.game;

import app.text.Resources;
import java.util.Hashtable;
import java.util.Vector;

public final class GameMenuScreen extends CityScreen {

	/**
	 * Total play time in milliseconds; paint shows it as whole minutes by integer division, so
	 * 125000 shows as 2.
	 */
	private int totalPlayMillis;
	private int level;
	private int secondaryCount;
	private int primaryCount;
	private int statA;
	private int statB;
	private int statC;
	private int moneyAmount;
	private int ticketCount;
	/**
	 * Index of the entry whose icon was last clicked (region 3000) on the current page, or -1 for
	 * none; drawEntries highlights that icon, and every click clears it first.
	 */
	private int selectedIndex;
	/**
	 * Scratch cell origin, rewritten by the constructor and drawEntries for each cell they visit.
	 */
	private int cellX, cellY;
	/**
	 * Time window for the third sub-page of tab 1; readState hides that sub-page when the current
	 * time is outside it, unless both ends are -1.
	 */
	private long startTimeB;
	private long endTimeB;
	/**
	 * Time window for the second sub-page of tab 1; an endTimeA of -1 also stops paint from
	 * showing the period line.
	 */
	private long startTimeA;
	private long endTimeA;
	/**
	 * Milliseconds left, shown in whole minutes on tab 2, sub-page 0.
	 */
	private long remainingMillis;
	private boolean autoRepeat;

	/**
	 * Grid pitch of one entry cell: with five columns the grid is 250 pixels wide, and its height
	 * argument covers two 76-pixel rows.
	 */
	private int cellWidth = 50;
	private int cellHeight = 76;

	/**
	 * One used flag per slot button, read from the packet; tick restyles each flagged slot as
	 * used.
	 */
	private boolean[] slotFlags = new boolean[4];
	private Button[] slotButtons = new Button[4];

	/**
	 * All per-entry arrays below are indexed [tab][sub-page][entry], with the entry index
	 * following the row-major cell order of the grid.
	 */
	private GridSelector[][] gridLayouts;
	private Slider[][][] cellStates;
	public Button[][][] cellButtons;
	private ChoiceList[] tabPages;
	public ToggleItem[][][] entryLists;

	/**
	 * Sets up the menu in a fixed order: tab arrays, then one ChoiceList per tab sized from its
	 * sub-label list, then readState, then the grids. readState must run after the ChoiceLists and
	 * outer arrays exist, because it reads their sizes and fills entryLists, and before the grid
	 * loop, which sizes buttons and grids from those lists.
	 */
	public GameMenuScreen(ScreenManager mgr, Packet packet) {
		super(mgr, (String[]) null);

		ListData tabData = new ListData(5000);

		String[] tabLabels = new String[] { Resources.NameTranslations.firstTabLabel,
				Resources.NameTranslations.secondTabLabel, Resources.NameTranslations.thirdTabLabel };
		tabData.labels = tabLabels;

		gridLayouts = new GridSelector[tabLabels.length][];

		cellStates = new Slider[tabLabels.length][][];

		cellButtons = new Button[tabLabels.length][][];
		tabPages = new ChoiceList[tabLabels.length];
		entryLists = new ToggleItem[tabLabels.length][][];

		layoutAndPlace(310);

		setItems(tabData, 170, 70, 5);

		// Five label arrays are prepared, but the loop below is bounded by the three tabs, so only
		// the first three are used.
		String[][] tabButtonLabels = new String[5][];

		tabButtonLabels[0] = Resources.NameTranslations.firstTabSubLabels;
		tabButtonLabels[1] = Resources.NameTranslations.secondTabSubLabels;
		tabButtonLabels[2] = Resources.NameTranslations.thirdTabSubLabels;

		tabButtonLabels[3] = tabButtonLabels[4] = Resources.NameTranslations.extraTabSubLabels;

		for (int gi = 0; gi < cellButtons.length; gi++) {

			ListData buttonData = new ListData(1001);

			buttonData.labels = tabButtonLabels[gi];

			tabPages[gi] = new ChoiceList(buttonData, this);

			ListData buttonData2 = new ListData(1001);

			buttonData2.labels = tabButtonLabels[gi];

			gridLayouts[gi] = new GridSelector[tabPages[gi].getCount()];
			cellStates[gi] = new Slider[tabPages[gi].getCount()][];

			cellButtons[gi] = new Button[tabPages[gi].getCount()][];
			entryLists[gi] = new ToggleItem[tabPages[gi].getCount()][];
		}

		// Decodes the packet into the counters, time windows, slot flags and entryLists, which the
		// grid building below depends on.
		readState(packet);

		for (int gi = 0; gi < entryLists.length; gi++) {

			for (int si = 0; si < entryLists[gi].length; si++) {

				selectedIndex = -1;

				cellButtons[gi][si] = new Button[entryLists[gi][si].length];

				cellStates[gi][si] = new Slider[entryLists[gi][si].length];

				// The row-count argument is the entry count divided by five, rounded up, with five
				// as the column argument; the grid sits 34 pixels below the item row at x = 14.
				gridLayouts[gi][si] = new GridSelector((byte) 1, 14, getItemHeight() + 34, cellWidth * 5,
						cellHeight * 2, cellHeight, Util.ceilDiv(entryLists[gi][si].length, 5), 5);

				cellX = 0;
				cellY = 0;

				// entryIdx walks the cells row by row, and both breaks stop once every entry has a
				// button, so the last row may be left partly filled.
				for (int entryIdx = 0, row = 0; row < gridLayouts[gi][si].itemCount; row++) {
					cellY = row * cellHeight;

					for (int col = 0; col < gridLayouts[gi][si].cellHeight; col++) {
						cellX = col * cellWidth;

						// Each button sits 6 pixels in from the cell's left edge and 28 pixels
						// above its bottom; for col 2, row 1 this gives (106, 124).
						cellButtons[gi][si][entryIdx] = new Button(cellX + 6, cellY + cellHeight - 28, 0, 0,
								Resources.NameTranslations.cellButtonLabel, this, 1100, 7);

						cellButtons[gi][si][entryIdx].setSize(35, 20);

						// The ListItemView is the touch target for the entry; createItems later
						// moves it onto the button's on-screen position.
						cellStates[gi][si][entryIdx] = new ListItemView((byte) 1, 0, 0, cellButtons[gi][si][row].width,
								cellButtons[gi][si][row].height, cellButtons[gi][si][row].height, 1,
								gridLayouts[gi][si]);
						cellStates[gi][si][entryIdx].action = 1;

						entryIdx++;

						if (entryIdx >= cellButtons[gi][si].length) {
							break;
						}
					}
					if (entryIdx >= cellButtons[gi][si].length) {
						break;
					}
				}
			}
		}

		for (int i = 0; i < slotButtons.length; i++) {

			// Four slot buttons share one position, each sent as code 1200 to 1203, so handleEvent
			// can recover the slot number by subtracting 1200.
			slotButtons[i] = newLabel(width - 74, height - 35, Resources.NameTranslations.slotButtonLabel, this,
					i + 1200, 7);

			slotButtons[i].setSize(60, 22);

			addRowEntry(slotButtons[i], 2);

			tabPages[2].addItemAt(slotButtons[i], i);
		}

		// Opens the first tab; selectItem also reapplies that tab's selection through
		// syncTabScroll.
		selectItem(0);
	}

	/**
	 * Paints the cells of the current page in the same row-major order the constructor used, so
	 * entryIdx always matches the index into cellButtons and entryLists. entryIdx advances even
	 * for rows the grid reports as not visible, so hidden rows keep the numbering aligned. It
	 * returns as soon as the last entry has been passed.
	 */
	private void drawEntries(Graphics g) {
		cellY = cellX = 0;
		int entryIdx = 0;

		for (int row = 0; row < gridLayouts[items.count][tabPages[items.count].getCurrentIndex()].itemCount; row++) {
			cellY = row * cellHeight;

			for (int col = 0; col < gridLayouts[items.count][tabPages[items.count]
					.getCurrentIndex()].cellHeight; col++) {
				cellX = col * cellWidth;

				if (gridLayouts[items.count][tabPages[items.count]
						.getCurrentIndex()].isRowVisible(row)) {
					ToggleItem entry = entryLists[items.count][tabPages[items.count]
							.getCurrentIndex()][entryIdx];

					// Each cell frame is 3 pixels smaller than the pitch, leaving a gap between
					// neighbours; the title is centred at the cell's midpoint, 25 pixels in.
					drawPanelStyled(g, cellX, cellY, cellWidth - 3, cellHeight - 3, -11, 22, 23, 1, 1);

					TextRenderer.drawTextAt(TextRenderer.shadowFont, g, entry.title, cellX + cellWidth / 2, cellY + 9,
							2, -1, -10275328);
					UiPainter.drawItem(g, cellX + 9, cellY + 16, entry.icon, selectedIndex == entryIdx);

					// The button paints in its own coordinates, so the origin moves to the
					// button's offset and is restored afterwards to keep later cells in place.
					int saveDx = g.translateX;
					int saveDy = g.translateY;
					setOrigin(g, saveDx + cellButtons[items.count][tabPages[items.count]
							.getCurrentIndex()][entryIdx].x, saveDy + cellButtons[items.count][tabPages[items.count].getCurrentIndex()][entryIdx].y);

					// Entries that are not active get a focused button.
					cellButtons[items.count][tabPages[items.count]
							.getCurrentIndex()][entryIdx].setFocused(!entry.isActive());

					// State 2 gives style 9 with no text; states 1 and 0 only swap the label text,
					// and any other state keeps whatever text the button already had.
					if (entry.state == 2) {
						cellButtons[items.count][tabPages[items.count]
								.getCurrentIndex()][entryIdx].style = 9;
						cellButtons[items.count][tabPages[items.count]
								.getCurrentIndex()][entryIdx].text = "";
					} else if (entry.state == 1)
						cellButtons[items.count][tabPages[items.count]
								.getCurrentIndex()][entryIdx].text = Resources.NameTranslations.entryStateOneText;
					else if (entry.state == 0) {
						cellButtons[items.count][tabPages[items.count]
								.getCurrentIndex()][entryIdx].text = Resources.NameTranslations.entryStateZeroText;
					}
					cellButtons[items.count][tabPages[items.count]
							.getCurrentIndex()][entryIdx].paint(g);
					setOrigin(g, saveDx, saveDy);
				}
				entryIdx++;

				if (entryIdx >= cellButtons[items.count][tabPages[items.count]
						.getCurrentIndex()].length) {
					return;
				}
			}
			if (entryIdx >= cellButtons[items.count][tabPages[items.count]
					.getCurrentIndex()].length) {
				return;
			}
		}
	}

	/**
	 * Calls setSelected with the tab's own selected index, so whatever setSelected updates is
	 * refreshed without changing the choice.
	 */
	private void syncTabScroll() {
		tabPages[items.count].setSelected(tabPages[items.count].getSelectedIndex());
	}

	@Override
	public final void handleEvent(int actionId, Object data, Callback source) {
	}

	/**
	 * Lets the superclass handle the click first, then acts on the region code. Network sends are
	 * wrapped so that a failed packet build or send is swallowed.
	 */
	@Override
	public final void handleEvent(ClickRegion click, int x, int y) {
		super.handleEvent(click, x, y);

		selectedIndex = -1;

		switch (click.code) {

			case 1001 : {
				// A negative anchor selection means no sub-page was hit, so the tab is left alone.
				int grid = click.anchor.selected;

				if (grid >= 0) {

					tabPages[items.count].setSelected(grid);

					syncTabScroll();
				}
				break;
			}

			case 1200 :
			case 1201 :
			case 1202 :
			case 1203 : {
				try {

					// Codes 1200 to 1203 map to slots 0 to 3; the slot number goes out as a single
					// byte in a move packet of type -63.
					int button = click.code - 1200;

					Packet packet = Packet.createMovePacket((byte) -63);

					packet.writeByte(button);

					packet.sendIfConnected();
				} catch (Exception e) {
				}
				break;
			}

			case 1204 : {

				this.focusWidget = UiPainter.placeLabel(Resources.NameTranslations.firstPopupText, this,
						tabPages[items.count].width + 45, height - 124, 200);

				break;
			}

			case 1207 : {

				this.focusWidget = UiPainter.placeLabel(Resources.NameTranslations.secondPopupText, this,
						tabPages[items.count].width + 45, height - 160, 220);

				break;
			}

			case 1206 : {
				this.close();
				break;
			}

			case 2000 : {

				// The region's tag is the ToggleItem itself (added in createItems); a request with
				// its index is sent only when the entry is active, but the sound plays either way.
				ToggleItem entry = (ToggleItem) click.tag;

				try {
					if (entry.isActive()) {

						Packet packet = Packet.createMovePacket((byte) -70);

						packet.writeInt(entry.index);

						packet.sendIfConnected();
					}

				} catch (Exception e) {
				}

				SoundManager.getInstance().playSound16();
				break;
			}

			case 3000 : {

				// The tag is the entry's index on the current page, so it indexes entryLists for
				// that page, and drawEntries highlights the same index.
				selectedIndex = ((Integer) click.tag).intValue();

				ToggleItem entry = entryLists[items.count][tabPages[items.count].getCurrentIndex()][selectedIndex];

				this.focusWidget = UiPainter.placeNearItemOffset4(this, click, entry.icon);
				break;
			}
		}
	}

	/**
	 * Rebuilds the click regions for the current page on top of the superclass list. Only cells
	 * whose button lies fully inside the grid's rectangle, after the scroll offset, get regions.
	 */
	@Override
	public final Vector createItems() {
		Vector elements = super.createItems();

		for (int i = 0; i < entryLists[items.count][tabPages[items.count].getCurrentIndex()].length; i++)
		{
			// Screen position of the button: grid origin plus the button's cell offset, minus the
			// scroll offset on y.
			int px = gridLayouts[items.count][tabPages[items.count].getCurrentIndex()].x + cellButtons[items.count][tabPages[items.count].getCurrentIndex()][i].x;
			int py = gridLayouts[items.count][tabPages[items.count].getCurrentIndex()].y + cellButtons[items.count][tabPages[items.count].getCurrentIndex()][i].y
					- gridLayouts[items.count][tabPages[items.count].getCurrentIndex()].scrollOffset;

			// Both the top-left and bottom-right corners must be inside the grid, so partly
			// scrolled-out cells get no regions.
			if (Util.rectContains(gridLayouts[items.count][tabPages[items.count].getCurrentIndex()].x, gridLayouts[items.count][tabPages[items.count].getCurrentIndex()].y,
					gridLayouts[items.count][tabPages[items.count].getCurrentIndex()].x
					+ gridLayouts[items.count][tabPages[items.count].getCurrentIndex()].width,
					gridLayouts[items.count][tabPages[items.count].getCurrentIndex()].y
							+ gridLayouts[items.count][tabPages[items.count].getCurrentIndex()].height,
					px, py)
					&& Util.rectContains(gridLayouts[items.count][tabPages[items.count].getCurrentIndex()].x,
							gridLayouts[items.count][tabPages[items.count].getCurrentIndex()].y,
							gridLayouts[items.count][tabPages[items.count].getCurrentIndex()].x
							+ gridLayouts[items.count][tabPages[items.count].getCurrentIndex()].width,
							gridLayouts[items.count][tabPages[items.count].getCurrentIndex()].y
									+ gridLayouts[items.count][tabPages[items.count].getCurrentIndex()].height,
							px + cellButtons[items.count][tabPages[items.count].getCurrentIndex()][i].width,
							py + cellButtons[items.count][tabPages[items.count].getCurrentIndex()][i].height)) {

				cellStates[items.count][tabPages[items.count].getCurrentIndex()][i].x = (short) px;

				cellStates[items.count][tabPages[items.count].getCurrentIndex()][i].y = (short) py;

				elements.addElement(
						new ClickRegion(2000, cellStates[items.count][tabPages[items.count].getCurrentIndex()][i].x,
								cellStates[items.count][tabPages[items.count].getCurrentIndex()][i].y,
								cellStates[items.count][tabPages[items.count].getCurrentIndex()][i].x
								+ cellStates[items.count][tabPages[items.count].getCurrentIndex()][i].width,
								cellStates[items.count][tabPages[items.count].getCurrentIndex()][i].y
										+ cellStates[items.count][tabPages[items.count].getCurrentIndex()][i].height,
										cellStates[items.count][tabPages[items.count].getCurrentIndex()][i],
										this, entryLists[items.count][tabPages[items.count].getCurrentIndex()][i]));

				// This 28 by 28 box lines up with the icon drawn by drawEntries: px + 3 equals
				// grid x + cellX + 9, and py - 32 equals grid y + cellY + 76 - 28 - 32 = cellY +
				// 16, less the scroll offset.
				elements.addElement(new ClickRegion(3000, px + 3, py - 32, px + 3 + 28, py - 32 + 28,
						gridLayouts[items.count][tabPages[items.count].getCurrentIndex()], this, Integer.valueOf(i)));
			}
		}

		// The tab list's own hit area and a grid-wide region 1002 come after the entry regions.
		elements.addElement(tabPages[items.count].getHitArea());

		elements.addElement(new ClickRegion(1002, gridLayouts[items.count][tabPages[items.count].getCurrentIndex()].x,
				gridLayouts[items.count][tabPages[items.count].getCurrentIndex()].y,
				gridLayouts[items.count][tabPages[items.count].getCurrentIndex()].x
				+ gridLayouts[items.count][tabPages[items.count].getCurrentIndex()].width,
				gridLayouts[items.count][tabPages[items.count].getCurrentIndex()].y
						+ gridLayouts[items.count][tabPages[items.count].getCurrentIndex()].height,
						gridLayouts[items.count][tabPages[items.count].getCurrentIndex()], this));

		return elements;
	}

	/**
	 * Draws the base screen and tab list, then a footer text chosen by tab and sub-page, then the
	 * grid, the entry cells and finally the overlay, so popups stay on top.
	 */
	@Override
	public final void paint(Graphics g) {
		super.paint(g);

		tabPages[items.count].paint(g);

		tabPages[items.count].setOrigin(g, x, y);

		switch (items.count) {

			case 0 : {
				switch (tabPages[items.count].getCurrentIndex()) {

					case 0 : {
						TextRenderer.drawTextAt(TextRenderer.shadowFont, g,
								new StringBuilder()
										.append(Resources.NameTranslations.playTimePrefix)
										.append(totalPlayMillis / 60000)
										.append(" ").append(Resources.NameTranslations.minutesUnit).toString(),
										14, height - 14, 0, -1, 0);

						break;
					}

					case 1 : {
						TextRenderer.drawTextAt(TextRenderer.shadowFont, g,
								new StringBuilder().append(Resources.NameTranslations.levelPrefix).append(level).append(" ")
								.append(Resources.NameTranslations.unitNames[2]).toString(), 14,
								height - 22, 0, -1, 0);

						TextRenderer.drawTextAt(TextRenderer.shadowFont, g, Resources.NameTranslations.levelHint, 14,
								height - 14, 0, -1, 0);

						break;
					}

					case 2 : {
						TextRenderer.drawTextAt(TextRenderer.shadowFont, g,
								new StringBuilder().append(Resources.NameTranslations.ticketCountPrefix).append(ticketCount)
								.toString(), 14,
								height - 22, 0, -1, 0);

						TextRenderer.drawTextAt(TextRenderer.shadowFont, g, Resources.NameTranslations.ticketHint, 14,
								height - 14, 0, -1, 0);

						break;
					}
					case 3 :
						break;
				}
				break;
			}
			case 1 : {
				switch (tabPages[items.count].getCurrentIndex()) {

					case 0 : {
						TextRenderer.drawTextAt(TextRenderer.shadowFont, g,
								new StringBuilder()
										.append(Resources.NameTranslations.primaryCountPrefix)
										.append(Util.formatNumber(primaryCount)).append(" ")
										.append(Resources.NameTranslations.countUnit).toString(),
										14, height - 14, 0, -1, 0);

						TextRenderer.drawTextAt(TextRenderer.shadowFont, g,
								new StringBuilder()
										.append(Resources.NameTranslations.secondaryCountPrefix)
										.append(Util.formatNumber(secondaryCount)).append(" ")
										.append(Resources.NameTranslations.countUnit).toString(),
										14, height - 22, 0, -1, 0);

						break;
					}

					case 1 : {
						TextRenderer.drawTextAt(TextRenderer.shadowFont, g, Resources.NameTranslations.firstInfoLine, 14,
								height - 29, 0, -1, 0);

						TextRenderer.drawTextAt(TextRenderer.shadowFont, g, Resources.NameTranslations.secondInfoLine, 14,
								height - 21, 0, -1, 0);

						TextRenderer.drawTextAt(TextRenderer.shadowFont, g, Resources.NameTranslations.thirdInfoLine, 14,
								height - 13, 0, -1, 0);

						// The period line appears only when endTimeA is not negative, so the -1
						// pair that means no window shows nothing.
						if (endTimeA >= 0L) {
							TextRenderer.drawTextAt(TextRenderer.shadowFont, g,
									Resources.NameTranslations.periodLabel + ": " + Util.formatTime(startTimeA) + " - "
											+ Util.formatTime(endTimeA),
											14, height - 37, 0, -2560, 0);

						}
						break;
					}
					case 2 : {
						TextRenderer.drawTextAt(TextRenderer.shadowFont, g,
								new StringBuilder().append(Resources.NameTranslations.moneyPrefix).append(moneyAmount)
								.append(" Zeni").toString(),
								14, height - 14, 0, -1, 0);

						break;
					}
					case 3 :
						break;
				}
				break;
			}
			case 2 : {
				TextRenderer.drawTextAt(TextRenderer.shadowFont, g, Resources.NameTranslations.thirdTabFooter, 14, height - 22, 0,
						-1, 0);

				switch (tabPages[items.count].getCurrentIndex()) {
					case 0 : {
						// remainingMillis / 60000 drops any partial minute, so 119999 ms reads as
						// 1 minute.
						TextRenderer.drawTextAt(TextRenderer.shadowFont, g,
								Util.formatWithMinutes(Resources.NameTranslations.remainingMinutesFormat, remainingMillis / 60000L), 14,
								height - 14, 0, -1, 0);

						break;
					}
					case 1 : {
						TextRenderer.drawTextAt(TextRenderer.shadowFont, g,
								Util.formatLabel(Resources.NameTranslations.statAFormat, Util.formatNumber(statA)), 14,
								height - 14, 0, -1, 0);

						break;
					}

					case 2 : {
						TextRenderer.drawTextAt(TextRenderer.shadowFont, g,
								Util.formatLabel(Resources.NameTranslations.statBFormat, Util.formatNumber(statB)), 14,
								height - 14, 0, -1, 0);

						break;
					}

					case 3 : {
						TextRenderer.drawTextAt(TextRenderer.shadowFont, g,
								Util.formatLabel(Resources.NameTranslations.statCFormat, Util.formatNumber(statC)), 14,
								height - 14, 0, -1, 0);
					}
				}
				break;
			}
		}
		// The grid is drawn before drawEntries so the cells paint over it.
		drawChild(g, gridLayouts[items.count][tabPages[items.count].getCurrentIndex()]);

		drawEntries(g);

		drawOverlay(g);
	}

	/**
	 * Advances only the current page: its grid, then each button and touch target. Each button's
	 * selected flag mirrors whether its ListItemView has a pending value other than -1.
	 */
	@Override
	public final void tick() {
		tabPages[items.count].resetAll();

		gridLayouts[items.count][tabPages[items.count].getCurrentIndex()].update();

		for (int i = 0; i < cellButtons[items.count][tabPages[items.count].getCurrentIndex()].length; i++) {

			cellButtons[items.count][tabPages[items.count].getCurrentIndex()][i].tick();

			cellStates[items.count][tabPages[items.count].getCurrentIndex()][i].updateLayout();

			if (cellStates[items.count][tabPages[items.count].getCurrentIndex()][i].pending != -1)
				cellButtons[items.count][tabPages[items.count].getCurrentIndex()][i].selected = true;
			else {
				cellButtons[items.count][tabPages[items.count].getCurrentIndex()][i].selected = false;
			}
		}
		// Nothing here restores a slot button's text or style, so once a slot is flagged the
		// button keeps its used look.
		for (int i = 0; i < slotFlags.length; i++) {
			if (slotFlags[i]) {

				slotButtons[i].text = Resources.NameTranslations.usedSlotText;

				slotButtons[i].setFocused(true);

				slotButtons[i].style = 9;
			}
		}

		// Calls resetState on every tick while the GameScreen2 instance reports an itemCount of 5
		// and a currentLevel of 6.
		if ((GameScreen2.getInstance().itemCount == 5) && (GameScreen2.getInstance().currentLevel == 6))
			resetState();
	}

	/**
	 * Also reapplies the newly opened tab's selection through syncTabScroll.
	 */
	@Override
	public final void selectItem(int i) {
		super.selectItem(i);

		syncTabScroll();
	}

	/**
	 * Reads fields in a fixed wire order that must match the sender exactly: int, byte, int, int,
	 * long, three shorts, int, boolean, byte, four slot booleans, four window longs, then a short
	 * entry count and the entries. Any exception stops decoding and is swallowed, leaving whatever
	 * was read so far, but updateAvailability still runs afterwards.
	 */
	public final void readState(Packet packet) {
		try {

			Hashtable itemsByType = new Hashtable();

			totalPlayMillis = packet.readInt();
			level = packet.readByte();
			secondaryCount = packet.readInt();
			primaryCount = packet.readInt();
			remainingMillis = packet.readLong();
			statA = packet.readShort();
			statB = packet.readShort();
			statC = packet.readShort();
			moneyAmount = packet.readInt();
			autoRepeat = packet.readBoolean();
			ticketCount = packet.readByte();

			for (int i = 0; i < slotFlags.length; i++) {
				slotFlags[i] = packet.readBoolean();
			}

			startTimeA = packet.readLong();
			endTimeA = packet.readLong();
			startTimeB = packet.readLong();
			endTimeB = packet.readLong();

			// Sub-pages 3 and 4 of the first tab are hidden on every read.
			tabPages[0].hidden[3] = (tabPages[0].hidden[4] = true);

			long time = Util.currentTimeMillis();
			// The window includes its start and excludes its end; with start 1000 and end 2000,
			// time 2000 hides the sub-page. Both ends set to -1 means always shown.
			if (((startTimeA <= time) && (time < endTimeA)) || ((startTimeA == -1L) && (endTimeA == -1L)))
				;
			else {
				tabPages[1].hidden[1] = true;
			}

			if (((startTimeB <= time) && (time < endTimeB)) || ((startTimeB == -1L) && (endTimeB == -1L)))
				;
			else {
				tabPages[1].hidden[2] = true;
			}

			// Each entry is index, title, cost, an Item read from the packet, then a state byte.
			short itemCount = packet.readShort();

			for (int i = 0; i < itemCount; i++) {
				ToggleItem entry = new ToggleItem();

				entry.index = packet.readShort();
				entry.title = packet.readString();
				entry.cost = packet.readShort();
				entry.icon = new Item();
				entry.icon.readFrom(packet);
				entry.state = packet.readByte();

				// Entries are grouped in a Hashtable keyed by cost, keeping packet order within
				// each group.
				Vector list = (Vector) itemsByType.get(entry.cost);

				if (list == null) {
					list = new Vector();
				}
				list.add(entry);

				itemsByType.put(entry.cost, list);
			}

			// Each tab/sub-tab shows the entries of one fixed group id
			for (int gi = 0; gi < entryLists.length; gi++) {

				for (int si = 0; si < entryLists[gi].length; si++) {

					// This local shadows the inherited items field, which the rest of the class
					// uses through items.count as the current tab index.
					Vector items = null;

					switch (gi) {
						case 0 : {
							switch (si) {
								case 0 : {
									items = (Vector) itemsByType.get(Integer.valueOf(0));
									break;
								}
								case 1 : {
									items = (Vector) itemsByType.get(Integer.valueOf(1));
									break;
								}
								case 2 : {
									items = (Vector) itemsByType.get(Integer.valueOf(2));
									break;
								}
							}
							break;
						}
						case 1 : {
							switch (si) {
								case 0 : {
									items = (Vector) itemsByType.get(Integer.valueOf(5));
									break;
								}
								case 1 : {
									items = (Vector) itemsByType.get(Integer.valueOf(21));
									break;
								}
								case 2 : {
									items = (Vector) itemsByType.get(Integer.valueOf(19));
									break;
								}
							}
							break;
						}
						case 2 : {
							switch (si) {
								case 0 : {
									items = (Vector) itemsByType.get(Integer.valueOf(15));
									break;
								}
								case 1 : {
									items = (Vector) itemsByType.get(Integer.valueOf(16));
									break;
								}
								case 2 : {
									items = (Vector) itemsByType.get(Integer.valueOf(17));
									break;
								}
								case 3 : {
									items = (Vector) itemsByType.get(Integer.valueOf(3));
								}
							}
						}
					}

					// A group that never arrived, or a sub-page no case maps, gets an empty entry
					// array.
					if (items == null) {
						items = new Vector();
					}

					entryLists[gi][si] = new ToggleItem[items.size()];

					for (int i = 0; i < entryLists[gi][si].length; i++) {
						entryLists[gi][si][i] = ((ToggleItem) items.get(i));
					}
				}
			}

			// Called for every ChoiceList once the entry lists are filled.
			for (int i = 0; i < tabPages.length; i++)
				tabPages[i].openSubMenu();
		} catch (Exception e) {
		}
		updateAvailability();
	}

	/**
	 * Clears and then rebuilds the flags for every tab: checked[si] is set when a sub-page has at
	 * least one active entry, and marked[gi] when any of its sub-pages does. The inner loop stops
	 * at the first active entry, since one is enough.
	 */
	public final void updateAvailability() {
		boolean anyActive = false;

		for (int gi = 0; gi < entryLists.length; gi++) {

			marked[gi] = false;

			for (int si = 0; si < entryLists[gi].length; si++) {

				tabPages[gi].checked[si] = false;

				for (int ii = 0; ii < entryLists[gi][si].length; ii++) {
					if (entryLists[gi][si][ii].isActive()) {

						tabPages[gi].checked[si] = true;

						marked[gi] = true;

						anyActive = true;
						break;
					}

				}

				tabPages[gi].resetAll();
			}
		}
		// GameScreen2 is told whether any entry on any page is active.
		GameScreen2.getInstance().ready = anyActive;
	}
}
