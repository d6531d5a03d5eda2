package app.game;

/**
 * Gem setting tab screen: the type 13 item in mainSlots[0], the gems in subSlots.
 */
public class GemScreen extends CityScreen {
	public Item[] mainSlots = new Item[1];
	// The component grid holds 16 cells, as the forge's 4x4 grid.
	public Item[] subSlots = new Item[16];

	public GemScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
