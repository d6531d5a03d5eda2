package app.game;

/**
 * Deposit tab screen: the player's items put into depositSlots.
 * The item popup puts items in and takes them out by this name; the offer and exchange screen (ShopScreen2) is one.
 */
public class DepositScreen extends CityScreen {
	public Item[] depositSlots = new Item[1];

	public DepositScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
