/*
 * Draws a faded marker at its own position for a target Entity. It picks the frame and vertical
 * offset by the target's type, and skips targets that are sleeping, controlled, locked, timed or
 * of kind4 48. Unless snapped is set, y moves onto the tile found under it before drawing. Its
 * bounds are all zero, and its name and description are null.
 */
package app.game;

// displays a marker identifying the target
public final class TargetMarker extends Entity {

	private Entity target;
	public boolean mirror;
	public boolean snapped;

	@Override
	public void paintBase(Graphics g) {
	}

	public TargetMarker(boolean flag, int i, int j, Entity entity) {
		setPosition(i, j);
		mirror = flag;
		target = entity;
	}

	@Override
	public void paintOverlay(Graphics g) {
		if (Util.isPaused()) {
			return;
		}
		if (target instanceof Unit) {
			Unit stuff = (Unit) target;
			// Units other than the local player that have flagI set never get a marker.
			if (stuff.isLocalPlayer() || !stuff.flagI) {
				if (stuff.isSleeping()) {
					return;
				}
				if (stuff.isControlled()) {
					return;
				}
			} else {
				return;
			}
		}
		if (!snapped) {
			// snap the marker onto the tile below it
			Rect rect = Unit.findTile(x, y);
			if (rect != null) {
				y = rect.y;
			}
		}
		// Opacity falls with distance below the target: the same y gives 100, 60 lower gives 50,
		// and 120 lower gives 0.
		float _a = (1.0F - ((float) y - target.y) / 120F) * 100F;
		g.setOpacity((int) _a);
		int frame = MarkerDefaults.frame;
		int _y = MarkerDefaults.offset;
		if (target instanceof Monster4) {
			Monster4 enemy = (Monster4) target;
			if (enemy.isTimedKind()) {
				return;
			}
			frame = ((Monster4) target).getSpriteData().g;
			_y = ((Monster4) target).getSpriteData().h;
			if (enemy.kind4 == 48) {
				return;
			}
		} else if (target instanceof Monster3) {
			Monster3 enemy = (Monster3) target;
			frame = enemy.getInfo().j;
			_y = enemy.getInfo().g;
		} else if (target instanceof Unit) {
			Unit stuff = (Unit) target;
			if (stuff.isLocked()) {
				return;
			}
			// A unit with an active target uses frame 207 at offset 79, and a ranged unit uses 208
			// at 92. Other units keep the MarkerDefaults values.
			if (stuff.activeTarget != null) {
				_y = 79;
				frame = 207;
			} else if (stuff.usesRanged()) {
				_y = 92;
				frame = 208;
			}
		}
		DrawUtil.drawFadedFrame(g, frame, 0, x, (y + 0), _y, Graphics.getFadeAmount(), 3);
		// Resets alpha so that later drawing is not faded.
		g.alpha = 1.0F;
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
	public int getLayer() {
		return 4;
	}

	@Override
	public int getLeft() {
		return 0;
	}

	@Override
	public int getTop() {
		return 0;
	}

	@Override
	public int getRight() {
		return 0;
	}

	@Override
	public int getBottom() {
		return 0;
	}
}
