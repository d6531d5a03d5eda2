package app.game;

/**
 * Enchanting tab screen: the upgraded item in mainSlots[0], the item to enchant in [1], the type 25 material in [2].
 */
public class EnchantScreen extends CityScreen {
	public Item[] mainSlots = new Item[3];

	public EnchantScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
