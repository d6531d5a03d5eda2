package app.game;

/**
 * One markup tag of chat and label text: the tag, and the sprite drawn in its place or the font
 * the text after it switches to. The table holds the tags the code itself writes: ":-chat" before
 * a menu row with no image of its own (MenuScreen2) and ":-space" (ScrollList).
 */
public class FontEntry {

	public static FontEntry[] entries = { tag(":-chat"), tag(":-space") };

	private static FontEntry tag(String key) {
		FontEntry entry = new FontEntry();
		entry.key = entry.sourceText = key;
		return entry;
	}

	/** The tag as written, lower case. */
	public String key;
	/** The tag's text as it stands in a string. */
	public String sourceText;
	public int iconId;
	/** The text a picked entry puts in a message. */
	public String value;
	/** The sprite drawn for the tag, 0 for none. */
	public int spriteId;
	/** The width of that sprite in game units. */
	public int sprite;
	/** The font id for the text after a tag without a sprite. */
	public int fontIdOverride;

	/** The entry whose tag is exactly the given lower-case text, or null. */
	public static FontEntry find(String tag) {
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].key.equals(tag)) {
				return entries[i];
			}
		}
		return null;
	}
}
