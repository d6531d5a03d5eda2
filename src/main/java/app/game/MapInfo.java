package app.game;

/**
 * A map of the game's data: its id, name, title and kind; a world map also places other maps on
 * itself through its nodes.
 */
public class MapInfo {
	public int id;
	public String name;
	public String title;
	public int kind;
	public int mode;
	public int type;
	/** The map's size in world pixels. */
	public int width;
	public int height;
	public MapNode[] nodes = new MapNode[0];

	/** Where a map lies on a world map. */
	public static final class MapNode {
		public int mapId;
		public int x;
		public int y;
	}
}
