package app.game;

/**
 * Blessing tab screen: the item to bless goes into the input slots.
 */
public class BlessScreen extends CityScreen {

	public BlessScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
