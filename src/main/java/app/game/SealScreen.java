package app.game;

/**
 * Sealing tab screen: the item to seal in slotItem.
 */
public class SealScreen extends CityScreen {
	public Item slotItem;

	public SealScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
