package app.game;

import java.util.Comparator;

/**
 * A position in short coordinates: the root of everything placed on the screen or the map.
 */
public class Point {

	/** Draw order: top to bottom, then left to right, so nearer objects paint over farther ones. */
	public static final Comparator SORT_ORDER = new Comparator() {
		@Override
		public int compare(Object o, Object o1) {
			Point a = (Point) o;
			Point b = (Point) o1;
			return a.y != b.y ? a.y - b.y : a.x - b.x;
		}
	};
	public static final Comparator comparator = SORT_ORDER;

	public short x;
	public short y;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = (short) x;
		this.y = (short) y;
	}

	public static Point of(int x, int y) {
		return new Point(x, y);
	}

	public void set(int x, int y) {
		this.x = (short) x;
		this.y = (short) y;
	}

	public void setPosition(int x, int y) {
		set(x, y);
	}
}
