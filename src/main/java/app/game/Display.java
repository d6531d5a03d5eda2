package app.game;

/**
 * The screen's map grid.
 */
public class Display {

	/** The width of a map tile in game units. */
	private static final int TILE_WIDTH = 32;
	private static final Display instance = new Display();

	public static Display getInstance() {
		return instance;
	}

	public int getTileWidth() {
		return TILE_WIDTH;
	}
}
