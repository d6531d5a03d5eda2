package app.game;

/**
 * Cooking tab screen: the recipe (type 13) in input slot 0, item 685 in slot 1, ingredients in the others.
 */
public class CookScreen extends CityScreen {

	public CookScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
