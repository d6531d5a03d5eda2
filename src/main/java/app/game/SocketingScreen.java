package app.game;

/**
 * Socketing tab screen: the item to socket in mainSlots[0].
 * The item popup puts items in and takes them out by this name; the new-stat-line screen (UnitMenuScreen) is one.
 */
public class SocketingScreen extends CityScreen {
	public Item[] mainSlots = new Item[1];

	public SocketingScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
