package app.game;

/**
 * Refining tab screen: the item to refine in mainItem, the player's materials in materials.
 */
public class RefineScreen extends CityScreen {
	public Item mainItem;
	public Item[] materials = new Item[1];

	/**
	 * Puts the main item back into the player's items at the given slot.
	 */
	public void returnItem(int slot) {
		Unit.getPlayer().items[slot] = mainItem;
	}

	public RefineScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
