package app.game;

/**
 * Deposit tab screen: the player's items put into depositSlots.
 */
public class DepositScreen extends CityScreen {
	public Item[] depositSlots = new Item[1];

	public DepositScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
