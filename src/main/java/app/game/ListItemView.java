package app.game;

/**
 * Row slider bound to an owner. When the owner is a list, a drag that starts on the row scrolls
 * that list, and a tap selects the row only while the list did not move. Any other owner (a
 * joystick) has its knob follow the drag inside the owner's bounds until the press ends.
 */
public class ListItemView extends Slider {

	public UiPainter owner;

	public ListItemView(byte orientation, int x, int y, int w, int h, int itemSize, int itemCount, UiPainter owner) {
		super(orientation, x, y, w, h, itemSize, itemCount);
		this.owner = owner;
	}

	@Override
	public void beginDrag(int x, int y) {
		super.beginDrag(x, y);
		if (owner instanceof Slider) {
			Slider list = (Slider) owner;
			list.selected = -1;
			// the position the list's per-frame updateLayout keeps, so that a still press is no scroll
			list.updateLayout();
			list.savedPosition = list.position;
		}
	}

	@Override
	public void scrollBy(int dx, int dy) {
		if (owner instanceof Slider) {
			((Slider) owner).scrollBy(dx, dy);
		} else {
			this.x = (short) Math.max(0, Math.min(owner.width, owner.width / 2 + dx));
			this.y = (short) Math.max(0, Math.min(owner.height, owner.height / 2 + dy));
		}
	}

	@Override
	public void handleRelease(int x, int y) {
		if (owner instanceof Slider && ((Slider) owner).savedPosition != ((Slider) owner).position) {
			// The list was scrolled: the press is no tap on this row.
			selected = -1;
			pending = -1;
			return;
		}
		super.handleRelease(x, y);
	}

	@Override
	public boolean endDrag() {
		boolean moved = super.endDrag();
		if (owner instanceof Slider) {
			moved |= ((Slider) owner).endDrag();
		} else {
			updateBounds();
		}
		return moved;
	}

	/** Centres the knob in the owner and takes the owner's size, after the owner was resized. */
	public final void updateBounds() {
		this.x = (short) (owner.width / 2);
		this.y = (short) (owner.height / 2);
		setSize(owner.width, owner.height);
	}
}
