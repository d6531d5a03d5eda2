package app.game;

/**
 * Punctuation of composed texts.
 */
public class Formatting {

	/** Between a label and its value. */
	public static String separator() {
		return ": ";
	}
}
