package app.game;

/**
 * Collection tab screen: the main item in mainSlots[0], up to 16 different items in subSlots.
 * The item popup puts items in and takes them out by this name; the special bag screen (ItemBagScreen) is one.
 */
public class CollectionScreen extends CityScreen {
	public Item[] mainSlots = new Item[1];
	public Item[] subSlots = new Item[16];
	// The item shown in the preview while no other is selected.
	public Item previewItem;
	private Item selectedItem;

	public void select(Item item) {
		selectedItem = item;
	}

	/**
	 * Rebuilds the bag grid after the slots changed.
	 */
	public void refresh() {
		refreshBoard();
	}

	public CollectionScreen(ScreenManager ui, String name) {
		super(ui, name);
	}
}
