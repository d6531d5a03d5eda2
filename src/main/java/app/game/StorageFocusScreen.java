package app.game;

import java.util.Vector;

/**
 * The focus screen that the server opens (op 60 kind 130): tab 0 shows the player's storage
 * (container 2), tab 1 the bag (container 3). A tap on an item opens its popup, which offers
 * Choose, Upgrade, Reset and Split while the shop toggle is checked.
 */
public final class StorageFocusScreen extends FocusScreen {
	private GridSelector grid;

	public StorageFocusScreen(ScreenManager manager) {
		this.parentScreen = manager;
		this.setPanelSize(274, 264);
		this.hasFooter = false;
		this.newLabel(9, this.getItemHeight(), NameTranslations.storageTitle, this, 5010, -8);
		this.newLabel(90, this.getItemHeight(), NameTranslations.inventoryTitle, this, 5011, -8);
		this.shop = this.newCheckBox(180, this.getItemHeight() + 2, NameTranslations.shopTitle, this, 5012);
		// 8 columns by 6 rows of 32-pixel cells: the 48 slots of either container
		this.grid = new GridSelector((byte) 1, 9, this.getItemHeight() + 28, 256, 192, 32, 6, 8);
	}

	/** The items of the tab shown. */
	private Item[] items() {
		return Unit.current().findItemArray(2 + this.tab);
	}

	@Override
	public final void handleEvent(int code, Object data, Callback callback) {
	}

	@Override
	public final void handleEvent(ClickRegion region, int x, int y) {
		super.handleEvent(region, x, y);
		if (region.code == 5010 || region.code == 5011) {
			this.tab = region.code - 5010;
		} else if (region.code == 5001 && region.anchor.selected >= 0) {
			this.focusWidget = UiPainter.placeInGridCell(region, this, this.items()[region.anchor.selected]);
		}
	}

	@Override
	public final Vector createItems() {
		Vector items = super.createItems();
		items.addElement(this.grid.createNodeAt(5001, this));
		return items;
	}

	@Override
	public final void paint(Graphics g) {
		this.drawDialog(g, this.x, this.y, this.width, this.height, this.tab == 0 ? NameTranslations.storageTitle : NameTranslations.inventoryTitle, (byte) 2, this.hasFooter);
		this.drawChild(g, this.grid);
		Item[] items = this.items();
		for (int i = 0; i < items.length; ++i) {
			UiPainter.drawItemAtSlot(g, i % 8 * 32, i / 8 * 32, items[i], i == this.grid.selected, 0);
		}
		this.drawControls(g);
	}

	@Override
	public final void tick() {
		this.grid.updateLayout();
	}
}
