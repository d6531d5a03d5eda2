package app.game;

/**
 * A recipe choice: its name, a hint shown under it, and its weight.
 */
public final class ItemRecipe
{
	public String name;
	public String hint = "";
	public short weight;
}
