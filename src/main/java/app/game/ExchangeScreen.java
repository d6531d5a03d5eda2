package app.game;

/**
 * Exchange tab screen: page 0 shows the items put up, the other pages the bag.
 */
public class ExchangeScreen extends CityScreen {
	public int getPage() {
		return getPhase();
	}

	public ExchangeScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
