/*
 * Acts as one radio-style choice in an ItemList, and each button adds itself to menu.items when
 * built. Clicking a button clears selected on every item, stores its index in menu.selected, marks
 * itself selected and notifies the parent scene. createItems supplies a click region only while
 * the button is neither focused nor enabled2.
 */
package app.game;

import java.util.Vector;

// Menu item for multi-choice menu.
public final class OptionButton extends Widget {

	private String label;
	public boolean selected;
	public boolean highlighted2;
	private ItemList menu;
	private short iconId = 10;

	public OptionButton(int x, int y, String label, Scene parent, ItemList menu) {
		this.label = label;
		this.parent = parent;
		this.menu = menu;

		// The button starts selected when its index, the list size before it is added, equals
		// menu.selected. This means menu.selected must be set before the buttons are built.
		if (menu.items.size() == menu.selected) {
			selected = true;
		}
		menu.items.addElement(this);

		setPosition(x, y);
		// The width is the label width plus 18, making room for the icon to the left of the text,
		// which is drawn at x 20.
		setSize(TextRenderer.getTextWidth(TextRenderer.titleFont, label) + 18, 16);
	}

	@Override
	public void tick() {
	}

	@Override
	public void handleEvent(ClickRegion region, int x, int y) {
		if (!focused && !enabled2) {
			for (int ii = 0; ii < menu.items.size(); ii++) {
				// menu.items must hold only OptionButtons, because each entry is cast here.
				OptionButton button = (OptionButton) menu.items.elementAt(ii);
				button.selected = false;
				if (button.equals(this)) {
					menu.selected = ii;
				}
			}
			selected = true;
			parent.notifyAction(region.code, menu, this);
			UiManager.getInstance().playSound16();
		}
	}

	@Override
	public Vector createItems() {
		Vector items = new Vector();
		if (!focused && !enabled2) {
			// The region code is menu.maxItems, and handleEvent passes it back to notifyAction
			// through region.code.
			items.addElement(new ClickRegion(menu.maxItems, 0, 0, width, height, null, this));
		}
		return items;
	}

	@Override
	public void paint(Graphics g) {
		if (enabled2) {
			return;
		}
		short icon = iconId;
		if (!focused && hasFlag(0)) {
			g.setAlpha(30);
		}
		IconRenderer.drawIcon(g, icon, 0, 0, 0, 20);
		g.resetAlpha();
		// When highlighted or flagged, the text is drawn one pixel lower and to the right, at 21,8
		// instead of 20,7.
		if (focused || enabled2 || (!highlighted2 && !hasFlag(0))) {
			TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, label, 20, 7, 0, focused ? 0xffd0d9de : 0xffffffff, 0xff000000);
		} else {
			TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, label, 21, 8, 0, 0xffffffff, 0xff000000);
		}
		if (selected) {
			// Icon 11 overlays the base icon to mark the chosen option.
			IconRenderer.drawIcon(g, 11, 0, 4, 4, 20);
		}
	}

	public void setLabel(String s) {
		label = s;
		setSize(TextRenderer.getTextWidth(TextRenderer.titleFont, label) + 18, 16);
	}

	public void setText(String s) {
		setLabel(s);
	}
}
