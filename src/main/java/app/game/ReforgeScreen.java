package app.game;

/**
 * Reforge tab screen: the upgraded item in input slot 0, the material in slot 1, item 684 in slot 2.
 */
public class ReforgeScreen extends CityScreen {

	public ReforgeScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
