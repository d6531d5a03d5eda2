/*
 * Holds a sprite's position, cell size and a move toward a target. Each start call raises phase by
 * one and zeroes the step counters, so isPhaseOne and isPhaseTwo report how many moves have begun.
 */
package app.game;

public final class AnimatedSprite extends Point {

	public boolean visible;
	public byte kind;
	public short cellWidth;
	public short cellHeight;
	public int startY;
	public int phase;
	public int subStep;
	public boolean flipped;
	public int targetX;
	public int targetY;
	public int stepCount;

	public AnimatedSprite(short x, short y, int size)
	{
		this.x = x;
		this.y = y;
		cellWidth = cellHeight = (short) size;
		kind = (byte) size;
	}

	public final boolean isPhaseOne()
	{
		return phase == 1;
	}

	public final boolean isPhaseTwo()
	{
		return phase == 2;
	}

	public final void start(int x , int y)
	{
		// The current y is saved as startY before the move, so the start height is known.
		startY = this.y;
		phase++;
		subStep = stepCount = 0;
		targetX = x;
		targetY = y;
	}

	public AnimatedSprite(short x, short y, short w, short h)
	{
		kind = 1;
		this.x = x;
		this.y = y;
		cellWidth = w;
		cellHeight = h;
		// The kind set just above is overwritten with the current unit's speed, narrowed to a
		// byte.
		kind = (byte) Unit.current().speed;
	}
}
