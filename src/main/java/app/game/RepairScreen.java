package app.game;

/**
 * Repair tab screen: the item to repair in mainSlots[0].
 * The item popup puts items in and takes them out by this name; the dismantle screen (InventoryScreen5) is one.
 */
public class RepairScreen extends CityScreen {
	public Item[] mainSlots = new Item[1];

	/**
	 * Rebuilds the bag grid after the slots changed.
	 */
	public void refresh() {
		refreshBoard();
	}

	public RepairScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
