package app.game;

/** Icons under another name, which also draws item slots as UiPainter does. */
public class IconPainter extends Icons {

	public static void drawItem(Graphics g, int x, int y, Item item, boolean selected) {
		UiPainter.drawItem(g, x, y, item, selected);
	}
}
