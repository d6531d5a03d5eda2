package app.game;

/**
 * Blessing tab screen: the item to bless goes into the input slots.
 * The item popup puts items in and takes them out by this name; the rental screen (RentalPanel) is one.
 */
public class BlessScreen extends CityScreen {

	public BlessScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
