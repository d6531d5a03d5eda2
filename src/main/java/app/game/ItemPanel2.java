package app.game;

/**
 * A travel destination: a map and a point on it.
 */
public final class ItemPanel2
{
	public final int mapId;
	public final int x;
	public final int y;

	public ItemPanel2(int mapId, int x, int y)
	{
		this.mapId = mapId;
		this.x = x;
		this.y = y;
	}
}
