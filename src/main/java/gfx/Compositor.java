package gfx;

import com.badlogic.gdx.graphics.Pixmap;

/**
 * The game's name for a libGDX Pixmap, with the draw and pixel calls under the names the game uses.
 */
public class Compositor extends Pixmap {

	public Compositor(int width, int height, Format format) {
		super(width, height, format);
	}

	public Compositor(byte[] data, int offset, int length) {
		super(data, offset, length);
	}

	/** Draws a source region stretched to the destination region. */
	public void drawPixmapScaled(Pixmap src, int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY, int dstWidth, int dstHeight) {
		drawPixmap(src, srcX, srcY, srcWidth, srcHeight, dstX, dstY, dstWidth, dstHeight);
	}

	/** Draws the whole source with its top-left at (x, y). */
	public void drawPixmapAt(Pixmap src, int x, int y) {
		drawPixmap(src, x, y);
	}

	/** Sets one pixel to an RGBA8888 colour. */
	public void setPixel(int x, int y, int color) {
		drawPixel(x, y, color);
	}
}
