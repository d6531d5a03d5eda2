/*
 * Abstract base for the game's screens and widgets. Subclasses supply input handling, per-frame
 * update and tick, their own painting, and a Vector of ClickRegion objects from createItems.
 * refreshChildren copies those regions into the TouchTracker held in children, and hasFlag reads
 * long-press state from that tracker. The painting helpers share one rule: setOrigin always sets
 * an absolute origin on the Graphics. A list's rows are drawn between a drawChild-style call,
 * which applies the list's clip at this element's origin, and a restoreClip-style call, which
 * resets the clip to the full screen.
 */
package app.game;

import java.util.Vector;

abstract public class Callback extends UiPainter {

	public TouchTracker children;
	public KeyState clickState = new KeyState();

	abstract public void handleEvent(ClickRegion a, int x, int y);

	abstract public void update();

	abstract public void tick();

	abstract public Vector createItems();

	abstract public void paint(Graphics i);

	/**
	 * Rebuilds children.pointers from createItems, creating the tracker on first use. A null
	 * Vector gives an empty array. Any exception, such as an element that is not a ClickRegion, is
	 * logged and leaves the array partly filled.
	 */
	public final void refreshChildren() {
		try {
			if (children == null) {
				children = new TouchTracker();
			}

			Vector items1 = createItems();

			if (items1 == null) {
				children.pointers = new ClickRegion[0];
			} else {
				children.pointers = new ClickRegion[items1.size()];
				if ((this instanceof Widget) == false) {
					for (int i = 0; i < items1.size(); i++) {
						children.pointers[i] = (ClickRegion) items1.elementAt(i);
					}
					// Regions from a non-Widget keep the coordinates createItems gave them, and
					// returning here skips the offset loop below.
					return;
				}
				// nested widgets shift their touch regions by the parent's origin
				final Widget h = (Widget) this;
				for (int i = 0; i < items1.size(); i++) {
					children.pointers[i] = (ClickRegion) items1.elementAt(i);
					children.pointers[i].left += h.parent.x;
					children.pointers[i].right += h.parent.x;
					children.pointers[i].top += h.parent.y;
					children.pointers[i].bottom += h.parent.y;
				}
			}
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	public void onInit() {
	}

	@Override
	public final void setOrigin(Graphics graphics, int x, int y) {
		graphics.translate(-graphics.translateX, -graphics.translateY);
		graphics.translate(x, y);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/**
	 * Moves the origin to (0,0), clips to the whole screen from Game, then translates back to this
	 * element's position. Drawing after this call is therefore unclipped but still relative to the
	 * element.
	 */
	public void restoreClip(Graphics g) {
		setOrigin(g, 0, 0);
		g.setClip(0, 0, Game.get().screenWidth, Game.get().screenHeight);
		g.translate(getX(), getY());
	}

	/**
	 * Saves the caller's translation, paints with the origin at this element's getX/getY, then
	 * puts the saved translation back. Nested paints therefore do not leave their offset behind.
	 */
	public final void paintAt(Graphics graphics) {
		int x = graphics.translateX;
		int y = graphics.translateY;
		setOrigin(graphics, getX(), getY());

		paint(graphics);

		setOrigin(graphics, x, y);
	}

	/**
	 * Stays false until refreshChildren has created the tracker.
	 */
	public final boolean hasFlag(int key) {
		return children != null && children.isLongPressed(key);
	}

	/**
	 * Renders the slider at this element's origin with the slider's own width and height. The
	 * shown begin-style helpers all pass through here.
	 */
	public void drawChild(Graphics graphics, Slider drawChild) {
		drawChild.render(graphics, getX(), getY(), drawChild.width, drawChild.height);
	}

	// beginClip and endClip bracket the drawing of a list's rows: drawChild sets its clip, and
	// restoreClip puts the previous one back.
	public void beginClip(Graphics graphics, Slider list) {
		drawChild(graphics, list);
	}

	public void endClip(Graphics graphics) {
		restoreClip(graphics);
	}

	public void setClip(Graphics graphics, Slider list) {
		drawChild(graphics, list);
	}

	// Drawn last in a paint: the clip that drawChild set for a list is put back.
	public void drawOverlay(Graphics graphics) {
		restoreClip(graphics);
	}

	public void paintOverlay(Graphics graphics) {
		restoreClip(graphics);
	}

	public void translate(Graphics graphics, int x, int y) {
		setOrigin(graphics, x, y);
	}

	// The same bracket under the names callers use: these begin a list's rows like drawChild ...
	public final void drawGrid(Graphics graphics, Slider list) {
		drawChild(graphics, list);
	}

	public final void setPanelClip(Graphics graphics, Slider list) {
		drawChild(graphics, list);
	}

	public final void beginPanel(Graphics graphics, Slider list) {
		drawChild(graphics, list);
	}

	public final void beginList(Graphics graphics, Slider list) {
		drawChild(graphics, list);
	}

	public final void drawListFrame(Graphics graphics, Slider list) {
		drawChild(graphics, list);
	}

	public final void drawFrame(Graphics graphics, Slider list) {
		drawChild(graphics, list);
	}

	// ... and these end them like restoreClip.
	public final void endList(Graphics graphics) {
		restoreClip(graphics);
	}

	public final void endPanel(Graphics graphics) {
		restoreClip(graphics);
	}

	public final void endChild(Graphics graphics) {
		restoreClip(graphics);
	}

	public final void drawChildren(Graphics graphics) {
		restoreClip(graphics);
	}

	public final void drawOverlays(Graphics graphics) {
		restoreClip(graphics);
	}

	public final void drawWidgets(Graphics graphics) {
		restoreClip(graphics);
	}

	public final void drawExtras(Graphics graphics) {
		restoreClip(graphics);
	}

	public final void drawPopup(Graphics graphics) {
		restoreClip(graphics);
	}

	public final void drawInventory(Graphics graphics) {
		restoreClip(graphics);
	}

	public final void drawControls(Graphics graphics) {
		restoreClip(graphics);
	}

	public final void drawRows(Graphics graphics) {
		restoreClip(graphics);
	}

	public final void drawTitleBar(Graphics graphics) {
		restoreClip(graphics);
	}

	public final void drawFooter(Graphics graphics) {
		restoreClip(graphics);
	}

	public final void drawBorder(Graphics graphics) {
		restoreClip(graphics);
	}

	/**
	 * Same arguments as drawChild, but calls the slider's drawFrame instead of render.
	 */
	final public void drawChildAltered(Graphics graphics, Slider drawChild) {
		drawChild.drawFrame(graphics, getX(), getY(), drawChild.width, drawChild.height);
	}

	/**
	 * Orders Scene objects by ascending phase in place. For each position i, every later element
	 * with a smaller phase is swapped into i, so i ends with the minimum. Example: phases 3,1,2
	 * become 1,3,2 after i=0 and 1,2,3 after i=1. Any exception ends the sort silently, leaving a
	 * partly sorted Vector.
	 */
	static public void sortByPosition(final Vector items) {
		try {
			for (int i = 0; i < items.size() - 1; i++) {
				Scene a = (Scene) items.elementAt(i);
				int k = i;
				for (int j = i + 1; j < items.size(); j++) {
					Scene c = (Scene) items.elementAt(j);
					if (c.phase < a.phase) {
						items.setElementAt(c, k);
						items.setElementAt(a, j);
						a = c;
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
