package app.game;

/**
 * Mount tab screen: a type 12 item with an expiry goes into the input slots.
 */
public class MountScreen extends CityScreen {

	public MountScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
