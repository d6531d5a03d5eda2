package app.game;

/**
 * A target tile on the current map.
 */
public final class MapTarget
{
	public short tileX;
	public short tileY;
}
