/*
 * Shows a records window: a category choice list above a scrollable list of TimeRecord rows with
 * rank, title, time and player columns. Picking a category sends packet -22 with its index and
 * stores the index in a static field, so the next window reopens on it. Rows come from the public
 * items array, and rebuildList has to run after it changes, since the Slider gets its row count
 * when it is built.
 */
package app.game;

import app.text.NameTranslations;
import java.util.Vector;

public final class ListScreen2 extends ActorBase {
	public TimeRecord[] items;
	private Slider list;
	private ChoiceList toolbar;
	/**
	 * Static, so the last chosen category carries over to the next window.
	 */
	private static int lastSelected;

	public ListScreen2(ScreenManager scene) {
		super();
		items = new TimeRecord[0];
		parentScreen = scene;
		setPanelSize(316, 213);
		hasFooter = false;
		toolbar = new ChoiceList(new ListData(1001, NameTranslations.recordCategories), this);
		this.rebuildList();
		// Restores the previous category and requests its records straight away.
		this.selectItem(lastSelected);
	}

	private void selectItem(int index) {
		toolbar.setSelected(index);
		sendSelection();
	}

	private void sendSelection() {
		try {
			// Sends the category index followed by a zero byte; a failed send is only logged.
			Packet packet;
			(packet = new Packet((byte) -22)).writeByte(toolbar.getCurrentIndex());
			packet.writeByte(0);
			packet.sendIfConnected();
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	@Override
	public final void handleEvent(int action, Object value, Callback source) {
		handleCommand(action, value);
		// Action 1002 rebuilds the list after handleCommand has run.
		if (action == 1002) {
			this.rebuildList();
		}

	}

	@Override
	public final void handleEvent(ClickRegion region, int x, int y) {
		super.handleEvent(region, x, y);
		switch (region.code) {
			case 1001:
				// A negative selected means no entry was hit, so nothing changes.
				if (region.anchor.selected >= 0) {
					lastSelected = region.anchor.selected;
					this.selectItem(region.anchor.selected);
				}
				break;
			case 1002:
			default:
				break;
			case 1003:
				// Code 1003 opens the item menu for the clicked row at the click point, using that
				// row's title.
				if (region.anchor.selected >= 0) {
					this.showItemMenu(this.items[region.anchor.selected].title, region.anchor.selected, x, y);
				}
		}

	}

	@Override
	public final Vector createItems() {
		Vector items = super.createItems();
		items.addElement(this.toolbar.getHitArea());
		items.addElement(this.list.createNodeAt(1003, this));
		return items;
	}

	@Override
	public final void paint(Graphics g) {
		this.drawWindow(g, this.x, this.y, this.width, this.height, NameTranslations.recordsTitle, (byte) 2, this.hasFooter);
		this.toolbar.paint(g);
		super.drawChildAltered(g, this.list);
		TextRenderer.drawTextWithFont(TextRenderer.dialogFont, g, NameTranslations.rankHeader, 20, -15, 2, -6488, -10275328);
		TextRenderer.drawTextWithFont(TextRenderer.dialogFont, g, NameTranslations.nameHeader, 95, -15, 2, -6488, -10275328);
		TextRenderer.drawTextWithFont(TextRenderer.dialogFont, g, NameTranslations.timeHeader, 170, -15, 2, -6488, -10275328);
		TextRenderer.drawTextWithFont(TextRenderer.dialogFont, g, NameTranslations.playerHeader, 245, -15, 2, -6488, -10275328);
		super.beginClip(g, this.list);

		// Only rows near the scroll position are drawn, and the selected row gets a highlight bar
		// first.
		for (int row = 0; row < this.list.itemCount; ++row) {
			if (this.list.isNearPosition(row)) {
				if (row == this.list.selected) {
					g.setColor(13136426);
					g.fillRect(0, row * this.list.itemSize, this.list.width, this.list.itemSize);
				}

				TimeRecord record = this.items[row];
				// Rank is the one-based row number, so row 0 shows 1.
				TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, "" + (row + 1), 20, this.list.itemSize *  row + 8, 2, -3604601, -16777216);
				TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, record.title, 95, this.list.itemSize * row + 8, 2, -3604601, -16777216);
				TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.formatTime( record.startMillis), 170, this.list.itemSize * row + 8, 2, -3604601, -16777216);
				TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, record.playerName, 245, this.list.itemSize * row + 8, 2, -3604601, -16777216);
			}
		}

		super.endClip(g);
	}

	@Override
	public final void tick() {
		// The toolbar is reset on every tick before the list updates its layout.
		this.toolbar.resetAll();
		this.list.updateLayout();
	}

	public final void rebuildList() {
		// The list starts 28 below the toolbar, is 8 narrower than the window and 126 tall with
		// 18-pixel rows, and holds items.length rows.
		this.list = new Slider((byte) 1, 4, this.toolbar.getBottom() + 28, this.width - 8, 126, 18, this.items.length);
	}
}
