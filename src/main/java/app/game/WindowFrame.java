package app.game;

/**
 * Window frame drawer: a filled centre, four stretched edges and four corner
 * pieces around the painter's area.
 */
public final class WindowFrame extends UiPainter {
	/** Offset of the top and bottom edges from the left and right sides. */
	int borderX = 16;
	/** Thickness of the edges. */
	int borderY = 16;
	/** Horizontal inset of the centre fill. */
	int cornerInsetX = 16;
	/** Vertical inset of the centre fill. */
	int cornerInsetY = 16;

	/**
	 * Draws the frame relative to this painter's position and restores the
	 * previous origin afterwards.
	 */
	public final void draw(Graphics g) {
		// The origin is saved before translate so setOrigin can undo it.
		int _wfox = g.originX, _wfoy = g.originY;
		g.translate(x, y);

		int a = cornerInsetX, b = cornerInsetY;
		// The centre fill is inset on all sides: a 240x196 frame gives a 208x164 fill at (16,16).
		GfxUtil.drawScaledFrame(g, -30, 0, a, b, width - 2 * a, height - 2 * b);

		// top, bottom, left and right edges
		GfxUtil.drawScaledFrame(g, 108, 0, borderX, 0, width - 2 * borderX, borderY);
		GfxUtil.drawScaledFrame(g, 108, 180, borderX, height - borderY, width - 2 * borderX, borderY);
		// The side edges take borderX as their offset from the top and bottom and borderY as their
		// thickness.
		GfxUtil.drawScaledFrame(g, 108, -90, 0, borderX, borderY, height - 2 * borderX);
		GfxUtil.drawScaledFrame(g, 108, 90, width - borderY, borderX, borderY, height - 2 * borderX);

		// 4 corners — sprites 106 and 107, rotated
		Icons.drawRotated(g, 106, 0, 0, 0, 0x14);
		Icons.drawRotated(g, 107, -90, width, 0, 0x18);
		Icons.drawRotated(g, 107, 0, 0, height, 0x24);
		Icons.drawRotated(g, 106, 180, width, height, 0x28);
		setOrigin(g, _wfox, _wfoy);
	}
}
