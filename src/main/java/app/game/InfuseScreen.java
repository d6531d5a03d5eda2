package app.game;

/**
 * Infusion tab screen: the owned item in mainSlots[0], the components in subSlots.
 * The item popup puts items in and takes them out by this name; the enhance screen (ItemScreen) is one.
 */
public class InfuseScreen extends CityScreen {
	public Item[] mainSlots = new Item[1];
	// The component grid holds 16 cells, as the forge's 4x4 grid.
	public Item[] subSlots = new Item[16];

	public InfuseScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
