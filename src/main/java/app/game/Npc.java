package app.game;

/**
 * A non-player character on the map: a type, a name and a title shown under it.
 */
public class Npc extends Entity
{
	public short typeId;
	public String name = "";
	public String title = "";

	/** The NPC's shown data (name and title). */
	public final Npc getSpriteData()
	{
		return this;
	}

	public String getName()
	{
		return this.name;
	}

	public String getDescription()
	{
		return this.title;
	}

	public void paintBase(Graphics g)
	{
		Icons.drawIcon(g, this.typeId, 0, this.x, this.y, 33);
	}

	public void paintOverlay(Graphics g)
	{
	}

	public int getLeft()
	{
		return this.x - 12;
	}

	public int getTop()
	{
		return this.y - 48;
	}

	public int getRight()
	{
		return this.x + 12;
	}

	public int getBottom()
	{
		return this.y;
	}

	public int getLayer()
	{
		return this.y;
	}
}
