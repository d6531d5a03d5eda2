package app.game;

/**
 * Mixing tab screen: the recipe (type 11) in input slot 0, item 310 in slot 1, ingredients in the others.
 */
public class MixScreen extends CityScreen {

	public MixScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
