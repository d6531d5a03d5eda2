package app.game;

/**
 * One message of a MessageBox2: it waits ticks frames at its start height, then rises (y shrinks)
 * and fades out over the top third of the box.
 */
public final class ChatLine
{
	/** Frames a new line stays still before it rises. */
	private static final int HOLD_TICKS = 60;

	public final MessageBox2 owner;
	public final String text;
	public final TextRenderer font;
	public final int color;
	public int y;
	public int lineY;
	public int ticks = HOLD_TICKS;
	public int alpha = 100;

	public ChatLine(MessageBox2 owner, String text, TextRenderer font, int color)
	{
		this(owner, text, font, color, owner.height);
	}

	public ChatLine(MessageBox2 owner, String text, TextRenderer font, int color, int lineY)
	{
		this.owner = owner;
		this.text = text;
		this.font = font;
		this.color = color;
		this.y = lineY;
		this.lineY = lineY;
	}
}
