package app.game;

import java.util.Vector;

/** A block of wrapped text with a title and a type byte. */
public final class TextBlock
{
	public String title;
	public Vector lines; // wrapped text lines
	public byte kind;
	public Vector items;
	public EntryHolder owner;

	/** Plain text block; its kind is always 0. */
	public TextBlock(EntryHolder o, String content, byte type, String title) {
		owner = o;
		this.title = title;
		int w = Game.getInstance().screenWidth;
		// The wrap width is the screen width capped at 400, minus 72. A 480-wide screen wraps at
		// 328, a 320-wide one at 248.
		if (w > 400)
			w = 400;
		lines = TextRenderer.wrapText(TextRenderer.titleFont, content, w - 72);
		kind = 0;
	}

	/** Block that carries a list of items along with its text. */
	public TextBlock(Vector i, String content, byte type, String title) {
		// owner stays null here, as items does in the other constructor.
		this.title = title;
		items = i;
		int w = Game.getInstance().screenWidth;
		if (w > 400)
			w = 400;
		lines = TextRenderer.wrapText(TextRenderer.titleFont, content, w - 72);
		kind = type;
	}
}
