package app.game;

/**
 * A named row of a chat log panel.
 */
public final class NamedEntry
{
	public String name;
}
