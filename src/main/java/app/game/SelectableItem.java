package app.game;

/**
 * A selectable shape of a level: its outline points and whether it starts selected.
 */
public class SelectableItem
{
	public Point[] points;
	public boolean selected;
}
