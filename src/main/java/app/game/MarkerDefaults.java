package app.game;

/**
 * The target marker drawn over a target whose type sets none: its icon and its height above the
 * target.
 */
public class MarkerDefaults {

	public static int frame = 206;
	public static int offset = 79;
}
