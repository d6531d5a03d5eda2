package app.game;

/**
 * Enchanting tab screen: the upgraded item in mainSlots[0], the item to enchant in [1], the type 25 material in [2].
 * The item popup puts items in and takes them out by this name; the combine screen (CombineScreen) is one.
 */
public class EnchantScreen extends CityScreen {
	public Item[] mainSlots = new Item[3];

	public EnchantScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
