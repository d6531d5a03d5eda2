package app.game;

/**
 * One line of an item's description: its text, colour and shadow colour.
 */
public final class InfoLine
{
	public String text;
	public int color;
	public int shadowColor;
	public boolean bold;

	public InfoLine(String text, int color, int shadowColor)
	{
		this.text = text;
		this.color = color;
		this.shadowColor = shadowColor;
	}
}
