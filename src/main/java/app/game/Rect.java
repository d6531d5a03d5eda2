package app.game;

/**
 * A tile of the walkable map under a point: its position and the y of its top edge, which
 * moving objects snap to.
 */
public class Rect {

	public short x;
	public short y;
	public short top;
}
