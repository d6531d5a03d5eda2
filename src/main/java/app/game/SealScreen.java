package app.game;

/**
 * A screen that seals one of the player's items in: put in from its last tab, shown and taken out
 * on tab 1 (MailNameScreen's attachment).
 */
public class SealScreen extends CityScreen {
	public Item selectedItem;

	public SealScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
