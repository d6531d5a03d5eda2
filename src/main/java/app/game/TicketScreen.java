package app.game;

/**
 * Ticket tab screen: the ticket item (310) goes into the input slots.
 */
public class TicketScreen extends CityScreen {

	public TicketScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
