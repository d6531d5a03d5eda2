package app.game;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Draws the game's icons (the client set) and sprite images (the char set) by id. An image not
 * yet loaded is asked of the image workers (UiPainter.requests, through CacheFile) and drawn as
 * EMPTY, the blank placeholder, until it arrives; missing art stays blank. Transforms are angles
 * as Bitmap.rotated takes them, positions are game units and anchors are those of Graphics.
 * Each draw returns the drawn size in device pixels as {width, height}.
 */
public class Icons {

	/** The blank placeholder: no pixels, no size. */
	public static final Bitmap EMPTY = new Bitmap();
	/** Translucent white laid over highlighted rows. */
	private static final int HIGHLIGHT = 0x50FFFFFF;
	private static final Hashtable clientIcons = new Hashtable();
	private static final Hashtable charIcons = new Hashtable();

	/**
	 * The image of an id in a set, asked of the workers on first use. The table keeps EMPTY while
	 * the request runs, which is also what lets the workers store the result.
	 */
	private static Bitmap fetch(Hashtable table, String set, int id) {
		Short key = (short) id;
		Bitmap bitmap = (Bitmap) table.get(key);
		if (bitmap == null) {
			table.put(key, EMPTY);
			CacheFile file = new CacheFile();
			file.index = key;
			file.fileName = set + id;
			file.path = GfxUtil.buildBinPath(set + "/" + id);
			file.loaded = true;
			file.attributes = table;
			UiPainter.requests.addElement(file);
			UiPainter.wakeWorker();
			return EMPTY;
		}
		return bitmap;
	}

	public static Bitmap getIcon(int id) {
		return fetch(clientIcons, "client", id);
	}

	public static Bitmap getImage(int id) {
		return getIcon(id);
	}

	public static Bitmap loadIcon(int id) {
		return getIcon(id);
	}

	/** The icon once loaded, else null. */
	public static Bitmap getBitmap(int id) {
		Bitmap bitmap = getIcon(id);
		return bitmap == EMPTY ? null : bitmap;
	}

	public static boolean isEmptyIcon(int id) {
		return getIcon(id) == EMPTY;
	}

	public static int widthOf(Bitmap bitmap) {
		return bitmap.width;
	}

	public static int heightOf(Bitmap bitmap) {
		return bitmap.height;
	}

	/** 0 for an image not loaded (null). */
	public static int imageWidth(Bitmap bitmap) {
		return bitmap == null ? 0 : bitmap.width;
	}

	/** 0 for an image not loaded (null). */
	public static int imageHeight(Bitmap bitmap) {
		return bitmap == null ? 0 : bitmap.height;
	}

	private static void releaseAll(Hashtable table) {
		for (Enumeration e = table.elements(); e.hasMoreElements();) {
			((Bitmap) e.nextElement()).release();
		}
		table.clear();
	}

	/** Drops the client icons, so they load again from newly downloaded data. */
	public static void reloadClientIcons() {
		releaseAll(clientIcons);
	}

	/** Drops the sprite images, so they load again from newly downloaded data. */
	public static void reloadCharIcons() {
		releaseAll(charIcons);
	}

	public static void load() {
		reloadClientIcons();
	}

	public static void clear() {
		reloadCharIcons();
	}

	/** Frees every image, at shutdown. */
	public static void release() {
		releaseAll(clientIcons);
		releaseAll(charIcons);
	}

	// ---- whole images ----

	private static short[] paint(Graphics g, Bitmap bitmap, int transform, int x, int y, int width, int height, int srcX, int srcY, int srcW, int srcH, int anchor) {
		if (srcW == 0 || srcH == 0) {
			srcW = bitmap.width;
			srcH = bitmap.height;
		}
		if (width == 0 || height == 0) {
			width = srcW;
			height = srcH;
		}
		g.drawBitmap(bitmap, x, y, width, height, srcX, srcY, srcW, srcH, transform, anchor);
		return new short[] { (short) width, (short) height };
	}

	public static short[] drawIcon(Graphics g, int id, int transform, int x, int y, int anchor) {
		return paint(g, getIcon(id), transform, x, y, 0, 0, 0, 0, 0, 0, anchor);
	}

	public static short[] draw(Graphics g, int id, int transform, int x, int y, int anchor) {
		return drawIcon(g, id, transform, x, y, anchor);
	}

	public static short[] drawRotated(Graphics g, int id, int angle, int x, int y, int anchor) {
		return drawIcon(g, id, angle, x, y, anchor);
	}

	public static short[] drawAnimated(Graphics g, int id, int transform, int x, int y, int anchor) {
		return drawIcon(g, id, transform, x, y, anchor);
	}

	public static short[] drawCursor(Graphics g, int id, int transform, int x, int y, int anchor) {
		return drawIcon(g, id, transform, x, y, anchor);
	}

	public static short[] drawEffect(Graphics g, int id, int transform, int x, int y, int anchor) {
		return drawIcon(g, id, transform, x, y, anchor);
	}

	public static short[] drawFixedIcon(Graphics g, int id, int transform, int x, int y, int anchor) {
		return drawIcon(g, id, transform, x, y, anchor);
	}

	public static short[] drawArrow(Graphics g, int id, int transform, int x, int y, int anchor) {
		return drawIcon(g, id, transform, x, y, anchor);
	}

	/** Draws an icon raised by lift units at an alpha of 0 to 1. */
	public static short[] drawFaded(Graphics g, int id, int transform, int x, int y, int lift, float alpha, int anchor) {
		float old = g.alpha;
		g.alpha = alpha;
		short[] size = drawIcon(g, id, transform, x, y - lift, anchor);
		g.alpha = old;
		return size;
	}

	/** Draws frame number frame of a strip of square frames side by side. */
	public static short[] drawFrame(Graphics g, int id, int transform, int x, int y, int frame, int anchor) {
		Bitmap bitmap = getIcon(id);
		int side = bitmap.height;
		if (side == 0 || bitmap.width < side * (frame + 1)) {
			return paint(g, bitmap, transform, x, y, 0, 0, 0, 0, 0, 0, anchor);
		}
		return paint(g, bitmap, transform, x, y, side, side, side * frame, 0, side, side, anchor);
	}

	// ---- sprite images ----

	/** Sprites take only the turns and mirrors; other values pick palettes or frames of missing art. */
	private static int spriteTransform(int value) {
		return value % 90 == 0 && value >= -360 && value <= 270 ? value : 0;
	}

	public static short[] drawSprite(Graphics g, int id, int transform, int x, int y, int anchor) {
		return paint(g, fetch(charIcons, "char", id), spriteTransform(transform), x, y, 0, 0, 0, 0, 0, 0, anchor);
	}

	/** Draws a sprite stretched to width by height units. */
	public static short[] drawSprite(Graphics g, int id, int transform, int x, int y, int width, int height, int anchor) {
		int s = Game.getInstance().scale;
		return paint(g, fetch(charIcons, "char", id), spriteTransform(transform), x, y, width * s, height * s, 0, 0, 0, 0, anchor);
	}

	public static short[] drawSprite(Graphics g, int id, int transform, int x, int y, int width, int height) {
		return drawSprite(g, id, transform, x, y, width, height, 20);
	}

	/** Draws a sprite at a percentage of its size. */
	public static short[] drawSpriteScaled(Graphics g, int id, int transform, int x, int y, int percent, int anchor) {
		Bitmap bitmap = fetch(charIcons, "char", id);
		return paint(g, bitmap, spriteTransform(transform), x, y, bitmap.width * percent / 100, bitmap.height * percent / 100, 0, 0, 0, 0, anchor);
	}

	public static short[] drawIconScaled(Graphics g, int id, int transform, int x, int y, int width, int height, int anchor) {
		return drawSprite(g, id, transform, x, y, width, height, anchor);
	}

	public static short[] drawImage(Graphics g, int id, int transform, int x, int y, int anchor) {
		return drawSprite(g, id, transform, x, y, anchor);
	}

	/** Draws a sprite at an alpha percentage, tinted by an ARGB colour. */
	public static short[] drawAlpha(Graphics g, int id, int transform, int x, int y, int percent, int tint, int anchor) {
		g.save();
		g.setAlpha(percent);
		g.setTint(tint);
		short[] size = drawSprite(g, id, transform, x, y, anchor);
		g.restore();
		return size;
	}

	// ---- regions ----

	/**
	 * Draws a region of an icon (all of it when srcW or srcH is 0) stretched to width by height
	 * device pixels (its own size when 0).
	 */
	public static short[] drawRegion(Graphics g, int id, int transform, int x, int y, int width, int height, int srcX, int srcY, int srcW, int srcH, int anchor) {
		return paint(g, getIcon(id), transform, x, y, width, height, srcX, srcY, srcW, srcH, anchor);
	}

	public static short[] drawIcon(Graphics g, int id, int transform, int x, int y, int width, int height, int srcX, int srcY, int srcW, int srcH, int anchor) {
		return drawRegion(g, id, transform, x, y, width, height, srcX, srcY, srcW, srcH, anchor);
	}

	public static short[] drawScaled(Graphics g, int id, int transform, int x, int y, int width, int height, int srcX, int srcY, int srcW, int srcH, int anchor) {
		return drawRegion(g, id, transform, x, y, width, height, srcX, srcY, srcW, srcH, anchor);
	}

	public static short[] drawPartial(Graphics g, int id, int transform, int x, int y, int width, int height, int srcX, int srcY, int srcW, int srcH, int anchor) {
		return drawRegion(g, id, transform, x, y, width, height, srcX, srcY, srcW, srcH, anchor);
	}

	public static short[] drawStretched(Graphics g, int id, int transform, int x, int y, int width, int height, int srcX, int srcY, int srcW, int srcH, int anchor) {
		return drawRegion(g, id, transform, x, y, width, height, srcX, srcY, srcW, srcH, anchor);
	}

	public static int[] drawPixels(Graphics g, int id, int transform, int x, int y, int width, int height, int srcX, int srcY, int srcW, int srcH, int anchor) {
		short[] size = drawRegion(g, id, transform, x, y, width, height, srcX, srcY, srcW, srcH, anchor);
		return new int[] { size[0], size[1] };
	}

	/** Like drawRegion, with the size in game units after the source region. */
	public static short[] drawIconPart(Graphics g, int id, int transform, int x, int y, int srcX, int srcY, int srcW, int srcH, int width, int height, int anchor) {
		int s = Game.getInstance().scale;
		return drawRegion(g, id, transform, x, y, width * s, height * s, srcX, srcY, srcW, srcH, anchor);
	}

	/** Covers a rectangle in game units with an icon stretched over it. */
	public static short[] fillBackground(Graphics g, int id, int transform, int x, int y, int width, int height) {
		return drawIconPart(g, id, transform, x, y, 0, 0, 0, 0, width, height, 20);
	}

	// ---- bars: a fill icon between two end caps ----

	private static void bar(Graphics g, int fill, int cap, int x, int y, int width, int height, boolean left, boolean right) {
		int capWidth = getIcon(cap).width / Game.getInstance().scale;
		int from = left ? x + capWidth : x;
		int to = right ? x + width - capWidth : x + width;
		fillBackground(g, fill, 0, from, y, to - from, height);
		if (left) {
			drawIconPart(g, cap, 0, x, y, 0, 0, 0, 0, capWidth, height, 20);
		}
		if (right) {
			drawIconPart(g, cap, -360, x + width - capWidth, y, 0, 0, 0, 0, capWidth, height, 20);
		}
	}

	public static void drawBar(Graphics g, int fill, int cap, int x, int y, int width, int height) {
		bar(g, fill, cap, x, y, width, height, true, true);
	}

	public static void drawBarStart(Graphics g, int fill, int cap, int x, int y, int width, int height) {
		bar(g, fill, cap, x, y, width, height, true, false);
	}

	public static void drawBarEnd(Graphics g, int fill, int cap, int x, int y, int width, int height) {
		bar(g, fill, cap, x, y, width, height, false, true);
	}

	public static void drawBarMiddle(Graphics g, int fill, int cap, int x, int y, int width, int height) {
		bar(g, fill, cap, x, y, width, height, false, false);
	}

	// ---- frames and highlights ----

	/** A rectangle filled with an ARGB colour at an alpha percentage, the corner icon at its corners. */
	public static void fillFrame(Graphics g, int x, int y, int width, int height, int color, int corner, int edge, int edgeWidth, int edgeHeight, int percent) {
		g.save();
		g.setAlpha(percent);
		g.setColor(color);
		g.fillRect(x, y, width, height);
		drawIconPart(g, edge, 0, x, y, 0, 0, 0, 0, width, edgeHeight, 20);
		drawIconPart(g, edge, -180, x, y + height, 0, 0, 0, 0, width, edgeHeight, 36);
		drawIconPart(g, edge, 0, x, y, 0, 0, 0, 0, edgeWidth, height, 20);
		drawIconPart(g, edge, -360, x + width, y, 0, 0, 0, 0, edgeWidth, height, 24);
		drawIcon(g, corner, 0, x, y, 20);
		drawIcon(g, corner, -360, x + width, y, 24);
		drawIcon(g, corner, -180, x, y + height, 36);
		drawIcon(g, corner, 180, x + width, y + height, 40);
		g.restore();
	}

	public static void drawIconPanel(Graphics g, int x, int y, int width, int height, int color, int corner, int edge, int edgeWidth, int edgeHeight, int percent) {
		fillFrame(g, x, y, width, height, color, corner, edge, edgeWidth, edgeHeight, percent);
	}

	/** Lays the highlight over a selected row. */
	public static void drawHighlight(Graphics g, int x, int y, int width, int height) {
		g.save();
		g.setColor(HIGHLIGHT);
		g.fillRect(x, y, width, height);
		g.restore();
	}

	public static void drawIcon(Graphics g, int x, int y, int width, int height) {
		drawHighlight(g, x, y, width, height);
	}

	public static void fillSelection(Graphics g, int x, int y, int width, int height) {
		drawHighlight(g, x, y, width, height);
	}

	public static void drawIconBox(Graphics g, int x, int y, int width, int height) {
		drawHighlight(g, x, y, width, height);
	}

	/** Outlines a selected row in the highlight colour. */
	public static void drawSelectFrame(Graphics g, int x, int y, int width, int height) {
		g.save();
		g.setColor(HIGHLIGHT | 0xFF000000);
		g.drawRect(x, y, width, height);
		g.restore();
	}

	/** Outlines a field in the current colour. */
	public static void drawFrame(Graphics g, int x, int y, int width, int height) {
		g.drawRect(x, y, width, height);
	}
}
