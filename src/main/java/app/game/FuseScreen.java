package app.game;

/**
 * Fusion tab screen: the owned item in mainSlots[0], the components in subSlots.
 * The item popup puts items in and takes them out by this name; the fuse screen (InventoryScreen3) is one.
 */
public class FuseScreen extends CityScreen {
	public Item[] mainSlots = new Item[1];
	// The component grid holds 16 cells, as the forge's 4x4 grid.
	public Item[] subSlots = new Item[16];

	public FuseScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
