package app.game;

/**
 * Mount tab screen: a type 12 item with an expiry goes into the input slots.
 * The item popup puts items in and takes them out by this name; the extend screen (ItemShopPanel) is one.
 */
public class MountScreen extends ItemTabPanel {

	public MountScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
