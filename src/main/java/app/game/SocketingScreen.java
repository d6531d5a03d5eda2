package app.game;

/**
 * Socketing tab screen: the item to socket in mainSlots[0].
 */
public class SocketingScreen extends CityScreen {
	public Item[] mainSlots = new Item[1];

	public SocketingScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
