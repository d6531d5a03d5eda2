package app.game;

/**
 * Tempering tab screen: the owned item in mainSlots[0], the components in subSlots.
 */
public class TemperScreen extends CityScreen {
	public Item[] mainSlots = new Item[1];
	// The component grid holds 16 cells, as the forge's 4x4 grid.
	public Item[] subSlots = new Item[16];

	public TemperScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
