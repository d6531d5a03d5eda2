package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

import java.util.Hashtable;
import java.util.Stack;

/**
 * The game's drawing context over a libGDX SpriteBatch. Positions, translation and clip are in
 * game units; they are multiplied by the game scale when drawn, while bitmap and text sizes are in
 * device pixels. Anchors follow the usual flags: 1 horizontal centre, 2 vertical centre, 4 left,
 * 8 right, 16 top, 32 bottom (0 is top left). Colours are ARGB; a zero alpha byte means opaque.
 * The batch and the fonts are made on first use, so a context can be built and its clip,
 * translation and text widths used where no GL context exists.
 */
public class Graphics {

	/** The batch of a drawing context; finish ends a frame's drawing if it is still open. */
	public static class Batch extends SpriteBatch {
		public void finish() {
			if (isDrawing()) {
				end();
			}
		}
	}

	/** libGDX's built-in font, drawn with y growing downwards. */
	public static class Font extends BitmapFont {
		public Font(float scale) {
			super(true);
			getData().setScale(scale);
		}

		public Texture getTexture() {
			return getRegion().getTexture();
		}
	}

	private static final String FONT_FILE = "com/badlogic/gdx/utils/lsans-15.fnt";
	/** Keys below this are font slots; larger keys are sizes in game units. */
	private static final int FIRST_SIZE = 20;
	private static final int BASE_SIZE = 15;
	private static Graphics current;
	private static final Hashtable sizedFonts = new Hashtable();
	private static BitmapFont.BitmapFontData fontData;

	public GameScreen owner;
	/** The font of the font slots; dropped and made again when the screen reloads. */
	public Font font;
	private Batch batch;
	private Texture pixel;

	// The translation, under each name the callers read it by.
	public int translateX;
	public int translateY;
	public int originX;
	public int originY;
	public int offsetX;
	public int offsetY;
	public int x;
	public int y;
	public int d;
	public int e;

	// The clip in untranslated game units; clipping is set while it waits to reach the scissors.
	private int clipX;
	private int clipY;
	public int clipWidth;
	public int clipHeight;
	public boolean clipping;

	private int color = -1;
	public float alpha = 1.0f;
	private float mulR = 1.0f;
	private float mulG = 1.0f;
	private float mulB = 1.0f;
	private float add;
	private int blendMode;
	private float rotation;
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private final Stack states = new Stack();

	public boolean filtersEnabled;
	public float filterScale = 1.0f;
	/** Draws images lighter by adding their colour over the frame. */
	public boolean overlay;
	/** Draws images with linear filtering; smooth is the same flag under another name. */
	public boolean smoothing;
	public boolean smooth;
	/** Images are filtered smoothly, for turning ones. */
	public boolean transformEnabled;
	/** Images are mirrored left to right. */
	public boolean mirrored;
	/** Sprite parts keep their own transform: the draw state is not reset between them. */
	public boolean spriteMode;
	/** Several parts of one sprite are drawn in a row, so the batch is not flushed between them. */
	public boolean batching;

	public Graphics(GameScreen owner) {
		this.owner = owner;
		current = this;
		resetTranslation();
		setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
	}

	// ---- batch and frame ----

	public Batch batch() {
		if (batch == null) {
			batch = new Batch();
		}
		return batch;
	}

	public Batch getBatch() {
		return batch();
	}

	/** No frame is drawn while there is no GL context to draw to. */
	public static boolean isPaused() {
		return Gdx.gl == null;
	}

	/** Drops the fonts so they are made again at the current scale. */
	public static void refresh() {
		for (Object f : sizedFonts.values()) {
			((BitmapFont) f).dispose();
		}
		sizedFonts.clear();
		GameScreen.needsReload = true;
	}

	private static int scale() {
		return Math.max(1, Game.getInstance().scale);
	}

	private void begin() {
		applyClip();
		if (!batch().isDrawing()) {
			batch.begin();
		}
	}

	// ---- translation ----

	public void translate(int dx, int dy) {
		translateX += dx;
		translateY += dy;
		originX = offsetX = x = d = translateX;
		originY = offsetY = y = e = translateY;
	}

	public void offset(int dx, int dy) {
		translate(dx, dy);
	}

	public void setOrigin(int x, int y) {
		translate(x - translateX, y - translateY);
	}

	public void resetTranslation() {
		translate(-translateX, -translateY);
	}

	// ---- clip ----

	public void setClip(int x, int y, int width, int height) {
		clipX = translateX + x;
		clipY = translateY + y;
		clipWidth = width;
		clipHeight = height;
		clipping = true;
	}

	/** Narrows the clip to its overlap with the given rectangle. */
	public void clipRect(int x, int y, int width, int height) {
		int left = Math.max(clipX, translateX + x);
		int top = Math.max(clipY, translateY + y);
		int right = Math.min(clipX + clipWidth, translateX + x + width);
		int bottom = Math.min(clipY + clipHeight, translateY + y + height);
		setClip(left - translateX, top - translateY, Math.max(0, right - left), Math.max(0, bottom - top));
	}

	public void resetClip() {
		setClip(-translateX, -translateY, Game.getInstance().width, Game.getInstance().height);
	}

	public int getClipX() {
		return clipX - translateX;
	}

	public int getClipY() {
		return clipY - translateY;
	}

	public boolean isUnclipped() {
		return ScissorStack.peekScissors() == null;
	}

	/** Puts a changed clip on the scissor stack, in place of the one there. */
	private void applyClip() {
		if (!clipping || Gdx.gl == null) {
			return;
		}
		clipping = false;
		if (batch().isDrawing()) {
			batch.flush();
		}
		if (!isUnclipped()) {
			ScissorStack.popScissors();
		}
		int s = scale();
		Rectangle scissor = new Rectangle();
		ScissorStack.calculateScissors(owner.screenBuffer, batch.getTransformMatrix(),
				new Rectangle(clipX * s, clipY * s, clipWidth * s, clipHeight * s), scissor);
		ScissorStack.pushScissors(scissor);
	}

	// ---- colour, alpha and tint ----

	public void setColor(int color) {
		this.color = color;
	}

	public void setFillColor(int color) {
		setColor(color);
	}

	public void setBorderColor(int color) {
		setColor(color);
	}

	public void setOutlineColor(int color) {
		setColor(color);
	}

	public void setTextColor(int color) {
		setColor(color);
	}

	/** Takes the alpha of an ARGB colour for the text that follows. */
	public void setGlyphAlpha(int argb) {
		color = argb & 0xFF000000 | color & 0xFFFFFF;
	}

	public void resetColor() {
		color = -1;
	}

	public void restoreColor() {
		resetColor();
	}

	public static int currentColor() {
		return current.color;
	}

	/** Alpha as a percentage. */
	public void setAlpha(int percent) {
		alpha = percent / 100.0f;
	}

	public void setAlphaPercent(int percent) {
		setAlpha(percent);
	}

	public void setOpacity(int percent) {
		setAlpha(percent);
	}

	public void setOpacityPercent(int percent) {
		setAlpha(percent);
	}

	public void applyAlpha(int percent) {
		setAlpha(percent);
	}

	public void resetAlpha() {
		alpha = 1.0f;
		resetTint();
	}

	public static float getAlpha() {
		return current.alpha;
	}

	public static float getFadeAmount() {
		return current.alpha;
	}

	public static float defaultAlpha() {
		return 1.0f;
	}

	/**
	 * Multiplies the colour of images by an ARGB colour; a value without an alpha byte is a
	 * brightness percentage.
	 */
	public void setTint(int tint) {
		if (tint >>> 24 == 0) {
			mulR = mulG = mulB = tint / 100.0f;
		} else {
			mulR = (tint >> 16 & 0xFF) / 255.0f;
			mulG = (tint >> 8 & 0xFF) / 255.0f;
			mulB = (tint & 0xFF) / 255.0f;
		}
	}

	/** Shifts the brightness of images by a level in colour steps: below 0 darker, above lighter. */
	public void setTint(float level) {
		if (level < 0) {
			setTint(Math.max(0.0f, 1.0f + level / 255.0f), 0.0f);
		} else {
			setTint(1.0f, level / 255.0f);
		}
	}

	/** Multiplies the colour of images by brightness and then adds lighten to it. */
	public void setTint(float brightness, float lighten) {
		mulR = mulG = mulB = Math.min(1.0f, brightness);
		add = lighten;
	}

	public void setFlash(float brightness, float lighten) {
		setTint(brightness, lighten);
	}

	public void setColorFilter(int tint) {
		setTint(tint);
	}

	public void resetTint() {
		mulR = mulG = mulB = 1.0f;
		add = 0.0f;
	}

	public void clearTint() {
		resetTint();
	}

	public void clearColorFilter() {
		resetTint();
	}

	public void resetColorFilter() {
		resetTint();
	}

	/** With filters enabled, tints images towards the colour of a hue in degrees. */
	public void setHue(float hue) {
		if (filtersEnabled) {
			com.badlogic.gdx.graphics.Color c = new com.badlogic.gdx.graphics.Color().fromHsv(hue, 0.5f, 1.0f);
			mulR = c.r;
			mulG = c.g;
			mulB = c.b;
		}
	}

	public void clearFilters() {
		resetTint();
	}

	/** Sets the brightness of images to filterScale. */
	public void applyFilterScale() {
		mulR = mulG = mulB = Math.min(1.0f, filterScale);
		add = Math.max(0.0f, filterScale - 1.0f);
	}

	/** Darkens what follows by a percentage, until endFade. */
	public void beginFade(int percent) {
		mulR = mulG = mulB = Math.max(0.0f, 1.0f - percent / 100.0f);
	}

	public void endFade() {
		resetTint();
	}

	public void beginEffect(int percent) {
		beginFade(percent);
	}

	public void endEffect() {
		endFade();
	}

	/** 0 draws normally, 1 adds the colour over what is there. */
	public void setBlendMode(int mode) {
		blendMode = mode;
	}

	// ---- transform and saved states ----

	public void rotate(float degrees) {
		rotation += degrees;
	}

	public void resetRotation() {
		rotation = 0.0f;
	}

	public void scale(float sx, float sy) {
		scaleX *= sx;
		scaleY *= sy;
	}

	/** Saves the colour, alpha, tint and transform; restore and the pop methods put them back. */
	public void save() {
		states.push(new float[] { color >> 16, alpha, mulR, mulG, mulB, add, blendMode, rotation, scaleX, scaleY, color & 0xFFFF });
	}

	/** Puts back the last saved state, or the plain one when nothing was saved. */
	public void restore() {
		if (states.isEmpty()) {
			reset();
			return;
		}
		float[] s = (float[]) states.pop();
		color = (int) s[0] << 16 | (int) s[10];
		alpha = s[1];
		mulR = s[2];
		mulG = s[3];
		mulB = s[4];
		add = s[5];
		blendMode = (int) s[6];
		rotation = s[7];
		scaleX = s[8];
		scaleY = s[9];
	}

	/** Saves the state and draws what follows at an alpha percentage. */
	public void pushState(int percent) {
		save();
		setAlpha(percent);
	}

	/** Saves the state and draws what follows lighter, as a focused control. */
	public void pushFocusState() {
		save();
		add = 0.25f;
	}

	public void popState() {
		restore();
	}

	public void popFocusState() {
		restore();
	}

	public void restoreState() {
		restore();
	}

	/** The plain state: white, opaque, untinted, unrotated and unscaled. */
	public void reset() {
		color = -1;
		alpha = 1.0f;
		resetTint();
		blendMode = 0;
		rotation = 0.0f;
		scaleX = scaleY = 1.0f;
	}

	public void resetState() {
		reset();
	}

	public void resetDrawState() {
		reset();
	}

	// ---- rectangles ----

	private Texture pixel() {
		if (pixel == null) {
			Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			p.setColor(-1);
			p.fill();
			pixel = new Texture(p);
			p.dispose();
		}
		return pixel;
	}

	private void setBatchColor(int argb) {
		float a = argb >>> 24 == 0 ? 1.0f : (argb >>> 24) / 255.0f;
		batch.setColor((argb >> 16 & 0xFF) / 255.0f, (argb >> 8 & 0xFF) / 255.0f, (argb & 0xFF) / 255.0f, a * alpha);
	}

	/** Fills a rectangle given in device units at a position in game units. */
	private void fill(float left, float top, float width, float height) {
		if (Gdx.gl == null) {
			return;
		}
		begin();
		setBatchColor(color);
		batch.draw(pixel(), left, top, width, height);
	}

	public void fillRect(int x, int y, int width, int height) {
		int s = scale();
		fill((translateX + x) * s, (translateY + y) * s, width * s, height * s);
	}

	/** Outlines a rectangle one unit wide, width + 1 by height + 1 in all. */
	public void drawRect(int x, int y, int width, int height) {
		fillRect(x, y, width, 1);
		fillRect(x, y + height, width + 1, 1);
		fillRect(x, y, 1, height);
		fillRect(x + width, y, 1, height);
	}

	/** Outlines a rectangle with a border two units wide inside it. */
	public void drawBorderRect(int x, int y, int width, int height) {
		fillRect(x, y, width, 2);
		fillRect(x, y + height - 2, width, 2);
		fillRect(x, y, 2, height);
		fillRect(x + width - 2, y, 2, height);
	}

	// ---- images ----

	public void drawImage(Bitmap bitmap, int x, int y) {
		drawBitmap(bitmap, x, y, bitmap.width, bitmap.height, 0, 0, bitmap.width, bitmap.height, 0, 0);
	}

	/** Draws a region of a bitmap at its own size. */
	public void drawRegion(Bitmap bitmap, int srcX, int srcY, int srcW, int srcH, int transform, int x, int y, int anchor) {
		drawBitmap(bitmap, x, y, srcW, srcH, srcX, srcY, srcW, srcH, transform, anchor);
	}

	public void drawBitmap(Bitmap bitmap, int srcX, int srcY, int srcW, int srcH, int transform, int x, int y, int anchor) {
		drawRegion(bitmap, srcX, srcY, srcW, srcH, transform, x, y, anchor);
	}

	/** Draws a region of a bitmap stretched to width by height device pixels. */
	public void drawRegion(Bitmap bitmap, int srcX, int srcY, int srcW, int srcH, int transform, int x, int y, int width, int height, int anchor) {
		drawBitmap(bitmap, x, y, width, height, srcX, srcY, srcW, srcH, transform, anchor);
	}

	/**
	 * Draws a region of a bitmap at (x, y) in game units, width by height device pixels. The
	 * transform is an angle as Bitmap.rotated takes it: -360 mirrors left to right, -180 top to
	 * bottom, -90 and -270 mirror and turn a quarter, and any other value turns clockwise by that
	 * many degrees. A bitmap with no pixels left (missing art) draws nothing.
	 */
	public void drawBitmap(Bitmap bitmap, int x, int y, int width, int height, int srcX, int srcY, int srcW, int srcH, int transform, int anchor) {
		boolean flipY = transform == -180;
		boolean flip = mirrored ^ (transform == -360 || transform == -90 || transform == -270);
		float turn = transform == -90 ? 270 : transform == -270 ? 90 : transform < -90 ? 0 : transform;
		draw(bitmap, x, y, width, height, srcX, srcY, srcW, srcH, turn, flip, flipY, anchor, 0.5f, 0.5f);
	}

	/** Draws a region of a bitmap turned by angle degrees about (pivotX, pivotY) device pixels into it. */
	public void drawRotated(Bitmap bitmap, int srcX, int srcY, int srcW, int srcH, int angle, int x, int y, int width, int height, int pivotX, int pivotY, int anchor) {
		draw(bitmap, x, y, width, height, srcX, srcY, srcW, srcH, angle, mirrored, false, anchor, pivotX / (float) width, pivotY / (float) height);
	}

	public void drawScaled(Bitmap bitmap, int srcX, int srcY, int srcW, int srcH, int transform, int x, int y, int width, int height, int anchor) {
		drawBitmap(bitmap, x, y, width, height, srcX, srcY, srcW, srcH, transform, anchor);
	}

	private void draw(Bitmap bitmap, int x, int y, int width, int height, int srcX, int srcY, int srcW, int srcH, float turn, boolean flipX, boolean flipY,
			int anchor, float pivotX, float pivotY) {
		if (bitmap == null || Gdx.gl == null) {
			return;
		}
		Texture texture = bitmap.getTexture();
		if (texture == null) {
			return;
		}
		turn += rotation;
		// A turn about the centre keeps the centre where the turned box is anchored; a turn about
		// another pivot keeps the unturned box where it is anchored.
		boolean centred = pivotX == 0.5f && pivotY == 0.5f;
		boolean sideways = centred && Math.abs(Math.round(turn) % 180) == 90;
		float boxW = (sideways ? height : width) * scaleX;
		float boxH = (sideways ? width : height) * scaleY;
		int s = scale();
		float left = (translateX + x) * s - anchorX(anchor, boxW);
		float top = (translateY + y) * s - anchorY(anchor, boxH);
		float ox = width * pivotX;
		float oy = height * pivotY;
		float dx = centred ? left + boxW / 2 - ox : left;
		float dy = centred ? top + boxH / 2 - oy : top;
		Texture.TextureFilter filter = smoothing || smooth || transformEnabled ? Texture.TextureFilter.Linear : Texture.TextureFilter.Nearest;
		begin();
		if (texture.getMinFilter() != filter || texture.getMagFilter() != filter) {
			batch.flush();
			texture.setFilter(filter, filter);
		}
		if (overlay || blendMode == 1) {
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
		}
		batch.setColor(mulR, mulG, mulB, alpha);
		batch.draw(texture, dx, dy, ox, oy, width, height, scaleX, scaleY, turn, srcX, srcY, srcW, srcH, flipX, !flipY);
		if (add > 0) {
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			batch.setColor(add, add, add, alpha);
			batch.draw(texture, dx, dy, ox, oy, width, height, scaleX, scaleY, turn, srcX, srcY, srcW, srcH, flipX, !flipY);
		}
		batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	}

	/** A line one unit wide between two points in game units. */
	public void drawLine(int x1, int y1, int x2, int y2) {
		if (Gdx.gl == null) {
			return;
		}
		int s = scale();
		float ax = (translateX + x1) * s;
		float ay = (translateY + y1) * s;
		float length = (float) Math.hypot(x2 - x1, y2 - y1) * s;
		float angle = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
		begin();
		setBatchColor(color);
		batch.draw(pixel(), ax, ay, 0, 0, Math.max(length, s), s, 1, 1, angle, 0, 0, 1, 1, false, false);
	}

	private static float anchorX(int anchor, float width) {
		return (anchor & 1) != 0 ? width / 2 : (anchor & 8) != 0 ? width : 0;
	}

	private static float anchorY(int anchor, float height) {
		return (anchor & 2) != 0 ? height / 2 : (anchor & 32) != 0 || (anchor & 64) != 0 ? height : 0;
	}

	// ---- text ----

	/**
	 * The font of a key: a font slot (below 20, -1 included) or a size in game units. Null where
	 * there is no GL context, and callers then use the game's own glyph sets.
	 */
	public static BitmapFont getFont(int key) {
		if (Gdx.gl == null) {
			return null;
		}
		if (key < FIRST_SIZE) {
			if (current.font == null) {
				current.font = new Font(fontScale(key));
			}
			return current.font;
		}
		BitmapFont f = (BitmapFont) sizedFonts.get(key);
		if (f == null) {
			f = new Font(fontScale(key));
			sizedFonts.put(key, f);
		}
		return f;
	}

	public static BitmapFont getFont(float size) {
		return getFont(Math.max(FIRST_SIZE, Math.round(size)));
	}

	public static BitmapFont getBigFont(int size) {
		return getFont(size);
	}

	public static BitmapFont fontByIndex(int index) {
		return getFont(index);
	}

	/** The font of a text style; all styles share the slot font. */
	public static BitmapFont fontByStyle(int style) {
		return getFont(0);
	}

	public static BitmapFont loadFont(int id) {
		return getFont(0);
	}

	private static float fontScale(int key) {
		return (key < FIRST_SIZE ? 1.0f : key / (float) BASE_SIZE) * scale();
	}

	private static BitmapFont.BitmapFontData fontData() {
		if (fontData == null) {
			fontData = new BitmapFont.BitmapFontData(Gdx.files.classpath(FONT_FILE), true);
		}
		return fontData;
	}

	/** The width in device pixels of a text in the font of a key; works without a GL context. */
	public static int measureString(int key, String s) {
		BitmapFont.BitmapFontData fontData = fontData();
		float width = 0;
		BitmapFont.Glyph last = null;
		for (int i = 0; i < s.length(); i++) {
			BitmapFont.Glyph glyph = fontData.getGlyph(s.charAt(i));
			if (glyph == null) {
				continue;
			}
			if (last != null) {
				width += last.getKerning(s.charAt(i));
			}
			width += glyph.xadvance;
			last = glyph;
		}
		return Math.round(width * fontScale(key));
	}

	public static int getStringWidth(int key, String s) {
		return measureString(key, s);
	}

	/** The layout of a text: its width and height in device pixels. */
	public static GlyphLayout measure(int key, BitmapFont font, String s) {
		GlyphLayout layout = new GlyphLayout();
		if (font != null) {
			layout.setText(font, s);
		} else {
			layout.width = measureString(key, s);
		}
		return layout;
	}

	/** The height of a line of text in device pixels; works without a GL context. */
	public static int lineHeight(int key) {
		return Math.round(Math.abs(fontData().lineHeight) * fontScale(key));
	}

	/**
	 * Draws a text with the middle of its line at y in game units, moved right by shift device
	 * pixels; anchor 1 ends it at x and 2 centres it there. The colour's alpha is multiplied by the alpha of the context's
	 * colour (setGlyphAlpha) and by its alpha.
	 */
	public void drawString(int key, BitmapFont font, String s, int x, int y, int anchor, int color, float shift) {
		// No text (as the second of two lines split from one word) draws nothing.
		if (font == null || s == null || Gdx.gl == null) {
			return;
		}
		int s0 = scale();
		float left = (translateX + x) * s0 + shift;
		if (anchor == 1 || anchor == 2) {
			float width = measureString(key, s);
			left -= anchor == 2 ? width / 2 : width;
		}
		float a = color >>> 24 == 0 ? 1.0f : (color >>> 24) / 255.0f;
		float own = this.color >>> 24 == 0 ? 1.0f : (this.color >>> 24) / 255.0f;
		begin();
		font.setColor((color >> 16 & 0xFF) / 255.0f, (color >> 8 & 0xFF) / 255.0f, (color & 0xFF) / 255.0f, a * own * alpha);
		font.draw(batch, s, left, (translateY + y) * s0 - Math.abs(font.getCapHeight()) / 2);
	}
}
