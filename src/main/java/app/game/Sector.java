package app.game;

/**
 * One prize sector of the WheelScreen: the arc from start to end, in degrees.
 */
public final class Sector
{
	public final WheelScreen owner;
	public final int start;
	public final int end;

	public Sector(WheelScreen owner, int start, int end)
	{
		this.owner = owner;
		this.start = start;
		this.end = end;
	}
}
