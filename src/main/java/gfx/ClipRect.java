package gfx;

import com.badlogic.gdx.math.Rectangle;

/**
 * A clip rectangle for the scissor stack.
 */
public class ClipRect extends Rectangle {

	public ClipRect() {
	}

	public ClipRect(int x, int y, int width, int height) {
		super(x, y, width, height);
	}
}
