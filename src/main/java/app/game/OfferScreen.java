package app.game;

/**
 * Offering tab screen: the player's items put into offerItems; status 1 allows taking them back.
 */
public class OfferScreen extends CityScreen {
	public int status;
	public Item[] offerItems = new Item[1];

	public int getPage() {
		return getPhase();
	}

	public OfferScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
