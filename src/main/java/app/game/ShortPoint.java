package app.game;

/** Another spelling of Point. */
public class ShortPoint extends Point {

	public ShortPoint(int x, int y) {
		super(x, y);
	}
}
