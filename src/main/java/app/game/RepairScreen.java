package app.game;

/**
 * Repair tab screen: the item to repair in mainSlots[0].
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
