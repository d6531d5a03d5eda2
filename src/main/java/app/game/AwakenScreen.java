package app.game;

/**
 * Awakening tab screen: an item of upgrade level 14 or more in mainSlots, a second one in subSlots.
 */
public class AwakenScreen extends CityScreen {
	public Item[] mainSlots = new Item[1];
	public Item[] subSlots = new Item[1];

	public AwakenScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
