package app.game;

/**
 * Entity that only draws a single sprite in its overlay pass.
 */
public final class SpriteObject extends Entity {

	/**
	 * Passed as the alpha value in paintOverlay.
	 */
	public int offsetX;

	/** Sprite drawn in the overlay pass. */
	public int offsetY;

	/**
	 * Bounds are zero on every side; only x and y place the sprite.
	 */
	@Override
	public int getBottom() {
		return 0;
	}

	@Override
	public int getRight() {
		return 0;
	}

	@Override
	public int getTop() {
		return 0;
	}

	@Override
	public int getLeft() {
		return 0;
	}

	@Override
	public int getLayer() {
		return 4;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public void paintBase(Graphics g) { // no base layer
	}

	@Override
	public void paintOverlay(Graphics g) {
		int frameType = offsetY;
		g.applyAlpha(offsetX);
		Icons.drawSprite(g, frameType, 0, x, y, 3);
		// Reset so later drawing does not keep this sprite's alpha.
		g.alpha = 1.0f;
	}
}
