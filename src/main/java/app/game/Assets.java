package app.game;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * One of the game's font sets: measuring, wrapping and drawing text in a font slot. The game's
 * own glyph images are not part of the data here, so a set is never ready and text is drawn and
 * measured with libGDX's built-in font (Graphics.getFont). Widths are in device pixels. Text
 * anchors: 0 starts at x, 1 ends at x, 2 centres on x; y is the middle of the line.
 */
public class Assets {

	public int fontIndex;
	/** Widths of measured strings. */
	public Hashtable widthCache = new Hashtable();
	/** Rendered strings, by text. */
	public Hashtable textures = new Hashtable();
	/** Layouts of measured strings. */
	public Hashtable metricCache = new Hashtable();

	public Assets(int fontIndex) {
		this.fontIndex = fontIndex;
	}

	/** Whether the set's own glyph images are loaded. */
	public boolean isReady() {
		return false;
	}

	public int lineHeight() {
		return Graphics.lineHeight(fontIndex);
	}

	public int spaceWidth() {
		return glyphWidth(" ");
	}

	public int glyphWidth(String s) {
		return Graphics.measureString(fontIndex, s);
	}

	public int measureText(String s) {
		return glyphWidth(s);
	}

	public boolean hasTexture(String s) {
		return textures.containsKey(s);
	}

	/** The width of a string drawn in color with a one-unit outline in outlineColor on each side. */
	public int renderWidth(int glyphWidth, int color, int outlineColor, String s) {
		return glyphWidth + 2 * Game.getInstance().scale;
	}

	/** A bitmap to hold a rendered string; blank, as the glyph images are missing. */
	public Bitmap buildTexture(int glyphWidth, int color, int outlineColor, String s) {
		return Bitmap.create(renderWidth(glyphWidth, color, outlineColor, s), lineHeight() + 2 * Game.getInstance().scale);
	}

	/** Breaks a text into lines no wider than width game units, at spaces and line breaks. */
	public Vector wrapToLines(String s, int width) {
		Vector lines = new Vector();
		int max = width * Game.getInstance().scale;
		String[] paragraphs = s.split("\n", -1);
		for (int p = 0; p < paragraphs.length; p++) {
			String line = "";
			String[] words = paragraphs[p].split(" ", -1);
			for (int w = 0; w < words.length; w++) {
				String next = line.length() == 0 ? words[w] : line + " " + words[w];
				if (line.length() > 0 && glyphWidth(next) > max) {
					lines.addElement(line);
					line = words[w];
				} else {
					line = next;
				}
			}
			lines.addElement(line);
		}
		return lines;
	}

	public Vector wrapToVector(String s, int width) {
		return wrapToLines(s, width);
	}

	/** Draws a text in colour, over a shadow one unit down and right unless shadow is 0. */
	public void drawGlyphs(BitmapFont font, int color, int shadow, Graphics g, String s, int x, int y, int anchor) {
		if (font == null) {
			return;
		}
		if (shadow != 0) {
			g.drawString(fontIndex, font, s, x + 1, y + 1, anchor, shadow, 0.0f);
		}
		g.drawString(fontIndex, font, s, x, y, anchor, color, 0.0f);
	}

	/** The colour tags the code writes before a line (ListScreen, QuestPanel, CityScreen, ColorCodes); they are not drawn. */
	private static final Pattern COLOUR_TAGS = Pattern.compile("c#(yellow|white|cyan|item)");

	/** Draws a text and returns its width in game units; a markup tag draws its sprite, missing art here, in its place. */
	public int drawLine(TextRenderer renderer, BitmapFont font, int color, int shadow, Graphics g, String s, int x, int y, int anchor) {
		if (s.indexOf("c#") >= 0) {
			s = COLOUR_TAGS.matcher(s).replaceAll("");
		}
		for (int[] tag = findTag(s, 0); tag != null; tag = findTag(s, tag[0])) {
			s = s.substring(0, tag[0]) + s.substring(tag[0] + tag[1]);
		}
		drawGlyphs(font, color, shadow, g, s, x, y, anchor);
		return glyphWidth(s) / Game.getInstance().scale;
	}

	public void drawColored(int color, int shadow, Graphics g, String s, int x, int y, int anchor) {
		drawGlyphs(Graphics.getFont(fontIndex), color, shadow, g, s, x, y, anchor);
	}

	/** Draws one character of a text, the one at index, raised by lift units in its own colour. */
	public void drawOffset(int color, int highlight, int lift, int index, Graphics g, String s, int x, int y, int anchor) {
		if (index < 0 || index >= s.length()) {
			return;
		}
		int scale = Game.getInstance().scale;
		int left = anchor == 2 ? x - glyphWidth(s) / scale / 2 : anchor == 1 ? x - glyphWidth(s) / scale : x;
		drawGlyphs(Graphics.getFont(fontIndex), highlight, color, g, s.substring(index, index + 1), left + glyphWidth(s.substring(0, index)) / scale, y - lift, 0);
	}

	/** The first markup tag in a text, or null. */
	public static FontEntry lookup(String s) {
		String lower = s.toLowerCase();
		for (int i = 0; i < FontEntry.entries.length; i++) {
			if (lower.indexOf(FontEntry.entries[i].key) >= 0) {
				return FontEntry.entries[i];
			}
		}
		return null;
	}

	public static FontEntry findImage(String s) {
		return lookup(s);
	}

	/** The first markup tag at or after from: {start, length}, or null. */
	public static int[] findTag(String s, int from) {
		String lower = s.toLowerCase();
		int[] first = null;
		for (int i = 0; i < FontEntry.entries.length; i++) {
			int at = lower.indexOf(FontEntry.entries[i].key, from);
			if (at >= 0 && (first == null || at < first[0])) {
				first = new int[] { at, FontEntry.entries[i].key.length() };
			}
		}
		return first;
	}
}
