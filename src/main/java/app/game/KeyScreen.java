package app.game;

/**
 * Key tab screen: the key item (683) goes into the input slots.
 */
public class KeyScreen extends CityScreen {

	public KeyScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
