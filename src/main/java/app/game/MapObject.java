/*
 * Animated map object drawn from the frame list in Game.objectDefs[type]. advanceFrame steps the
 * frame and, after each full pass, counts level down. At level 0 isFinished is true and drawFrame
 * draws nothing. drawFrame stores the drawn sprite's size in width and height, which the bounds
 * methods use around the centre point x,y.
 */
package app.game;

public class MapObject extends Entity {

	public short type;
	public boolean flipped;
	/**
	 * Starts at -1, so nothing is drawn until the first advanceFrame moves it to 0.
	 */
	protected byte frame = -1;
	protected byte timer = 0;
	public int alpha = 100;
	public boolean hidden2;
	public int extra;
	/**
	 * Passes left through the animation. The default of 1 plays it once before the object counts
	 * as finished.
	 */
	protected byte level = 1;

	public MapObject(int objId, int x, int y) {
		this.type = (short) objId;
		setPosition(x, y);
	}

	public MapObject(int objId, int x, int y, int level) {
		this.level = (byte) level;
		this.type = (short) objId;
		setPosition(x, y);
	}

	public boolean isFinished() {
		return level == 0;
	}

	final public boolean isSpecial() {
		return type == 441 || type == 591 || type == 592;
	}

	/**
	 * timer goes 0, 30, 60 and back to 0 on reaching 90. Example: with 4 frames and level 2, after
	 * 4 calls frame returns to 0 and level drops to 1, and after 8 calls level is 0.
	 */
	public void advanceFrame() {
		timer += 30;
		if (timer >= 90) {
			timer = 0;
		}
		frame++;
		if (getDef() != null && frame >= getDef().frames.length) {
			frame = 0;
			if (level > 0) level--;
		}
	}

	/**
	 * Copies type, position, level, timer, flipped, frame and extra. alpha and hidden2 take their
	 * defaults.
	 */
	public final MapObject duplicate() {
		MapObject copy = new MapObject(type, x, y, level);
		copy.timer = timer;
		copy.flipped = flipped;
		copy.frame = frame;
		copy.extra = extra;
		return copy;
	}

	public final MapObject copy() {
		return duplicate();
	}

	@Override
	public Object clone() {
		return duplicate();
	}

	@Override
	public final String getName() {
		return null;
	}

	@Override
	public final String getDescription() {
		return null;
	}

	@Override
	public final void paintBase(Graphics g) {
	}

	@Override
	public void paintOverlay(Graphics g) {

		// Special types are not drawn while the current SelectionScreen2 transition is unfinished.
		if (this.isSpecial() == true && Client.getInstance().current instanceof SelectionScreen2 && ((SelectionScreen2) Client.getInstance().current).transition.isFinished() == false) {
			return;
		}

		drawFrame(g, 0, 0);
		if (type == 560) {
			Bitmap bitmap = Icons.getBitmap(406);
			if (bitmap == null) return;

			// The angle advances one degree every 100 ms, a full turn in 36 seconds; type 566
			// below turns ten times faster.
			g.drawRotated(bitmap, (0), (0),
					(Game.get().scale * (6)), (Game.get().scale * (14)),
					(int) (System.currentTimeMillis() / 100 % 360),
					x - 4 + 1, y - 7 + 4,
					(Game.get().scale * (6)), (Game.get().scale * (14)),
					Game.get().scale * (3), Game.get().scale * (3), 0);

		} else if (type == 566) {
			Bitmap bitmap = Icons.getBitmap(999);
			if (bitmap == null) return;

			g.drawRotated(bitmap, (0), (0),
					(Game.get().scale * (4)), (Game.get().scale * (7)),
					(int) (System.currentTimeMillis() / 10 % 360),
					x - 2, y - 3 + 1,
					(Game.get().scale * (4)), (Game.get().scale * (7)),
					Game.get().scale * (2), Game.get().scale * (2), 0);

		}
	}

	public final void drawFrame(Graphics g, final int dx, final int dy) {

		try {
			// With config flag 11 set, only objects of the selected object's type are drawn. A
			// frame outside the definition's list, or a missing definition, also draws nothing.
			if ((ConfigStore.getInstance().isFlagSet(11) == false || (type == Client.getInstance().selectedObject.type)) &&
					isFinished() == false && getDef() != null && frame >= 0 && frame < getDef().frames.length) {
				g.smoothing = true;

				if (type == 464 || type == 465) {
					g.rotate(179.0F);
				}
				// Certain types are drawn 300 units lower, through this value added to y.
				int alpha2 = (type == 473 || type == 488 || type == 489 || type == 508 || type == 504) ? 300 : 0;

				if (type == 167) {
					Icons.drawAlpha(g, getDef().frames[frame].id, 0, x + dx, y + dy, alpha, Graphics.currentColor(), 33);
				} else {
					short[] info;
					// A nonzero extra rotates by that many units around the sprite and restores
					// after. Flipping negates offsetX and inverts the frame's own mirrored flag.
					if (extra != 0) {
						g.rotate(extra);
						info = Icons.drawSprite(g, getDef().frames[frame].id, Util.mirrorTransform(flipped != getDef().frames[frame].mirrored, getDef().frames[frame].transform), x + dx + (flipped ? -getDef().frames[frame].offsetX : getDef().frames[frame].offsetX), y + dy + getDef().frames[frame].offsetY + (alpha2), 3);
						g.restore();
					} else if (flipped == true) {
						info = Icons.drawSprite(g, getDef().frames[frame].id, Util.mirrorTransform(flipped != getDef().frames[frame].mirrored, getDef().frames[frame].transform), x + dx + (-getDef().frames[frame].offsetX), y + dy + getDef().frames[frame].offsetY + (alpha2), 3);
					} else {
						info = Icons.drawSprite(g, getDef().frames[frame].id, Util.mirrorTransform(flipped != getDef().frames[frame].mirrored, getDef().frames[frame].transform), x + dx + (getDef().frames[frame].offsetX), y + dy + getDef().frames[frame].offsetY + (alpha2), 3);
					}

					if (type == 464 || type == 465) {
						g.restore();
					}
					g.smoothing = false;
					// Only sprite-drawn types update the size, so type 167 keeps its previous
					// width and height.
					width = info[0];
					height = info[1];
				}
			}
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	/**
	 * Null when definitions are not loaded or type is past the end of the table.
	 */
	public final ItemGroup3 getDef() {
		return (Game.get().objectDefs != null && type < Game.get().objectDefs.length) ? Game.get().objectDefs[type] : null;
	}

	@Override
	public final int getLayer() {
		// hidden2 forces layer 3; otherwise the definition's kind is used.
		return hidden2 == true ? 3 : getDef().kind;
	}

	@Override
	public int getTop() {
		// Bounds are centred on x,y; for example, width 20 at x 100 spans 90 to 110.
		return y - height / 2;
	}

	@Override
	public int getRight() {
		return x + width / 2;
	}

	@Override
	public int getLeft() {
		return x - width / 2;
	}

	@Override
	public int getBottom() {
		return y + height / 2;
	}
}
