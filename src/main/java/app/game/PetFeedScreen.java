package app.game;

/**
 * Pet feeding tab screen: the pet (type 12) in the extra slot, the food in the input slots.
 * The item popup puts items in and takes them out by this name; the transform screen (CraftPanel) is one.
 */
public class PetFeedScreen extends CityScreen {

	public PetFeedScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
