package app.game;

import java.util.Vector;

/**
 * Push button. A positive style is the icon drawn for it, zero or a negative style a plain frame
 * with the text; a click posts actionId to the parent scene. A zero width or height is taken from
 * the icon or the text.
 */
public class Button extends Widget {

	public String text;
	public int actionId;
	public short style;
	public int frame;
	/** Icon transform: -360 draws the icon mirrored, as for a left arrow made from a right one. */
	public int rotation;
	public boolean active;
	public boolean selected;
	public boolean disabled;
	public boolean locked;
	public boolean pressed;

	public Button(int x, int y, int w, int h, String text, Scene parent, int actionId, int style) {
		this.text = text;
		this.parent = parent;
		this.actionId = actionId;
		this.style = (short) style;
		setPosition(x, y);
		if (w == 0 || h == 0) {
			if (style > 0 && (text == null || text.length() == 0)) {
				w = Icons.getIcon(style).width / Game.getInstance().scale;
				h = Icons.getIcon(style).height / Game.getInstance().scale;
				// Blank placeholder art has no size: the button keeps a small square to tap.
				if (w == 0 || h == 0) {
					w = h = 16;
				}
			} else {
				w = Math.max(74, TextRenderer.getTextWidth(TextRenderer.titleFont, text) + 16);
				h = 22;
			}
		}
		setSize(w, h);
	}

	public void setStyle(int style) {
		this.style = (short) style;
	}

	// Other spellings of setStyle used by the screens.
	public final void setIconId(int style) {
		setStyle(style);
	}

	public final void setOffset(int style) {
		setStyle(style);
	}

	public final void setVerticalOffset(int style) {
		setStyle(style);
	}

	/** A hidden button is neither drawn nor clickable. */
	public final void setHidden(boolean hidden) {
		this.enabled2 = hidden;
	}

	public final void setVisible(boolean visible) {
		this.enabled2 = !visible;
	}

	public final void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	/** True while the button is held down and can be clicked. */
	public final boolean isPressed() {
		return isActive() && (pressed || hasFlag(0));
	}

	public final boolean isFocused() {
		return isPressed();
	}

	/** True when the button takes clicks: shown, not greyed, disabled or locked. */
	public final boolean isActive() {
		return !enabled2 && !focused && !disabled && !locked;
	}

	public void reset() {
		pressed = false;
	}

	@Override
	public void handleEvent(ClickRegion region, int x, int y) {
		if (isActive()) {
			pressed = false;
			parent.notifyAction(region.code, null, this);
			UiManager.getInstance().playSound16();
		}
	}

	@Override
	public void tick() {
	}

	public Vector getInputs() {
		Vector items = new Vector();
		if (isActive()) {
			items.addElement(new ClickRegion(actionId, 0, 0, width, height, null, this));
		}
		return items;
	}

	@Override
	public final Vector createItems() {
		return getInputs();
	}

	@Override
	public void paint(Graphics g) {
		if (enabled2) {
			return;
		}
		// A held button is drawn one pixel right and down.
		int shift = isPressed() ? 1 : 0;
		if (!isActive()) {
			g.setAlpha(60);
		}
		// An icon button whose art is the blank placeholder is drawn as a plain square.
		if (style > 0 && (!Icons.isEmptyIcon(style) || text != null && text.length() > 0)) {
			Icons.drawIcon(g, style, rotation, shift, shift, 20);
		} else {
			g.setColor(active || selected || highlighted ? 0xff6a4a1c : 0xff3a2a14);
			g.fillRect(shift, shift, width - 1, height - 1);
			g.setColor(0xffd8b060);
			g.drawRect(shift, shift, width - 1, height - 1);
		}
		if (text != null && text.length() > 0) {
			int textX = (width - TextRenderer.getTextWidth(TextRenderer.titleFont, text)) / 2;
			TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, text, textX + shift, height / 2 - 1 + shift, 0, focused ? 0xffd0d9de : 0xffffffff, 0xff000000);
		}
		g.resetAlpha();
	}
}
