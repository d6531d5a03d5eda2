/*
 * Shows a table of TimeRecord rows, filtered by a mode choice and a status list, and reports the
 * current selection to the server. A mode click goes through selectTab, which sends packet -53
 * with the mode index and the status value. A status change (event 1002) rebuilds visibleItems
 * together with the row slider. savedTab is static, so the last chosen mode is reapplied when a
 * new instance is built.
 */
package app.game;

import java.util.Vector;

public final class ItemListScreen3 extends ActorBase {
	private static int savedTab;
	public TimeRecord[] allItems = new TimeRecord[0];
	/**
	 * The rows actually drawn and clicked: either allItems itself or a filtered copy. tabList's
	 * item count is sized from this array.
	 */
	public TimeRecord[] visibleItems = new TimeRecord[0];
	
	private ChoiceList choice;
	private ScrollList confirmButton;
	private Slider tabList;

	private void selectTab(int tabIndex) {
		this.choice.setSelected(tabIndex);
		// The status list is enabled only for modes other than 0.
		this.confirmButton.enabled2 = tabIndex != 0;
		this.sendSelection();
	}

	private void sendSelection() {
		try {
			Packet packet = new Packet((byte) -53);
			// Packet body: a mode index byte, then a byte with the status list's model.count.
			packet.writeByte(choice.getCurrentIndex());
			packet.writeByte(confirmButton.model.count);
			packet.sendIfConnected();
		} catch (Exception error) {
			Util.logError(error);
		}
	}

	@Override
    public final void handleEvent(int direction, Object payload, Callback source) {
		handleCommand(direction, payload);
		// After the shared command handling, a change in the status list (code 1002) refilters the
		// rows.
		if (direction == 1002) {
			refreshVisibleItems();
		}
	}

	@Override
    public final void handleEvent(ClickRegion region, int x, int y) {
		super.handleEvent(region, x, y);
		switch (region.code) {
		case 1001:
			int selectedTab = region.anchor.selected;
			// A negative selection means no cell was hit, so nothing is saved or sent.
			if (selectedTab >= 0) {
				savedTab = selectedTab;
				selectTab(selectedTab);
			}
			break;
		case 1003:
			int selectedRow = region.anchor.selected;
			if (selectedRow >= 0) {
				// The row index maps straight into visibleItems because tabList is rebuilt with
				// that array's length.
				this.handleItemClick(this.visibleItems[selectedRow].title, selectedRow, x, y);
			}
		}

	}

	@Override
    public final Vector createItems() {
		Vector v = super.createItems();
		v.addElement(this.choice.getHitArea());
		v.addElement(tabList.createNodeAt(1003, this));
		return v;
	}

	@Override
    public final void paint(Graphics g) {
		this.drawDialog(g, this.x, this.y, this.width, this.height,
				Strings.current.recordsTitle, (byte) 2, this.hasFooter);
		this.choice.paint(g);
		this.drawChildAltered(g, this.tabList);
		// Headers are drawn at y -15, above the rows. The time column appears only in mode 0,
		// matching the row drawing below.
		TextRenderer.drawTextWithFont(TextRenderer.dialogFont, g, Strings.current.rankHeader,
				20, -15, 2, -6488, -10275328);
		TextRenderer.drawTextWithFont(TextRenderer.dialogFont, g, Strings.current.nameHeader,
				70, -15, 2, -6488, -10275328);
		if (choice.getCurrentIndex() == 0) {
			TextRenderer.drawTextWithFont(TextRenderer.dialogFont, g,
					Strings.current.timeHeader, 130, -15, 2, -6488, -10275328);
		}
		TextRenderer.drawTextWithFont(TextRenderer.dialogFont, g, Strings.current.playerHeader,
				190, -15, 2, -6488, -10275328);
		this.drawChild(g, this.tabList);

		// Only rows that isNearPosition accepts are drawn. Row y is i * itemSize + 8, so with the
		// itemSize 18 set in refreshVisibleItems, row 2 is drawn at 44.
		for (int i = 0; i < tabList.itemCount; i++) {
			if (tabList.isNearPosition(i)) {
				if (i == tabList.selected) {
					g.setColor(13136426);
					g.fillRect(0, i * tabList.itemSize, tabList.width,
							tabList.itemSize);
				}

				final TimeRecord record = this.visibleItems[i];
				// The rank is the position in the filtered list, not in allItems.
				TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, ""
						+ (i + 1), 20, i * tabList.itemSize + 8, 2,
						-3604601, 255 << 24);
				TextRenderer.drawTextWithFont(TextRenderer.titleFont, g,
						record.title, 70, i * tabList.itemSize + 8, 2,
						-3604601, 255 << 24);
				if (choice.getCurrentIndex() == 0)
					TextRenderer.drawTextWithFont(TextRenderer.titleFont, g,
							Util.formatTime(record.startMillis), 130,
							i * tabList.itemSize + 8, 2, -3604601, 255 << 24);
				TextRenderer.drawTextWithFont(TextRenderer.titleFont, g,
						record.playerName, 190, i * tabList.itemSize + 8, 2,
						-3604601, 255 << 24);
				// Scores 6 and 7 get a status label at x 255; other scores show none.
				if (record.score == 6) {
					TextRenderer.drawTextWithFont(TextRenderer.titleFont, g,
							Strings.current.status6Label, 255, i * tabList.itemSize + 8, 2,
							-3604601, 255 << 24);
				} else if (record.score == 7) {
					TextRenderer.drawTextWithFont(TextRenderer.titleFont, g,
							Strings.current.status7Label, 255, i * tabList.itemSize + 8, 2,
							-3604601, 255 << 24);
				}

			}
		}
		this.paintOverlay(g);
	}

	@Override
    public final void tick() {
		this.choice.resetAll();
		this.tabList.updateLayout();
	}

	public final void refreshVisibleItems() {
	    // the status list picks all records (0) or only those with score 6 (1) or 7 (2)
	    int tab = confirmButton.model.count;
	    // Any other value leaves visibleItems as it was, but the slider below is still rebuilt.
	    if (tab == 0) {
	    	this.visibleItems = this.allItems;
	    } else if (tab == 1) {
			Vector<TimeRecord> recordsVector = new Vector<TimeRecord>();
			for (int index = 0; index < allItems.length; index++) {
				TimeRecord record = allItems[index];
				if (record.score == 6) {
					recordsVector.add(record);
				}
			}

			visibleItems = new TimeRecord[recordsVector.size()];
			for (int i = 0; i < visibleItems.length; i++) {
				visibleItems[i] = recordsVector.get(i);
			}
		} else if (tab == 2) {
			Vector<TimeRecord> recordsVector = new Vector<TimeRecord>();
			for (int index = 0; index < allItems.length; index++) {
				TimeRecord record = allItems[index];
				if (record.score == 7) {
					recordsVector.add(record);
				}
			}

			visibleItems = new TimeRecord[recordsVector.size()];
			for (int i = 0; i < visibleItems.length; i++) {
				visibleItems[i] = recordsVector.get(i);
			}
		}

		// A new Slider is built on each call, so its item count matches visibleItems; it starts
		// from its constructor state.
		this.tabList = new Slider((byte) 1, 4, this.choice.getBottom() + 28, this.width - 8, 126, 18, this.visibleItems.length);
	}

	public ItemListScreen3(ScreenManager parent) {
		this.parentScreen = parent;
		this.setPanelSize(316, 213);
		this.hasFooter = false;
		// choice must exist first, because the status list and the slider are placed below
		// choice.getBottom().
		this.choice = new ChoiceList(new ListData(1001, Strings.current.recordModeOptions), 4, this.getContentTop(), this.width - 8, 23, 76, this);
		this.confirmButton = newList(225, this.choice.getBottom() + 4, 80, 3, new ListData(1002, Strings.current.recordStatusOptions), this, 0);
		this.refreshVisibleItems();
		// Reapplies the static savedTab, which also sends the current selection.
		this.selectTab(savedTab);
	}

}
