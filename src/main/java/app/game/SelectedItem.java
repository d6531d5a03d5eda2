package app.game;

/**
 * The item picked for use on a target: cost is the type id of what it applies to.
 */
public final class SelectedItem
{
	public int cost;
}
