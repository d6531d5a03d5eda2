/*
 * Shows queued TextItems one at a time in a box that slides open and scrolls the wrapped lines
 * upward. update drives it: it starts the head of pending through start3, moves offsetY by 40 per
 * call toward width or zero, advances scrollY, and drops the item once tick reaches wrapWidth.
 * render draws the frame at the current offsetY, but draws the text only when offsetY equals
 * width. getInstance lazily creates one shared instance.
 */
package app.game;

import java.util.Vector;

/**
 * Scrolling item text display.
 *
 */
public final class ScrollText extends CellRenderer {

	private static ScrollText instance;

	public static ScrollText getInstance() {
		if (instance == null) {
			instance = new ScrollText();
		}
		return instance;
	}

	public Vector pending; //TextItem
	public TextItem current;
	private String[] lines;
	private int scrollY;
	private int tick;
	private boolean[] lineSeen;
	public int offsetY;

	public ScrollText() {
		pending = new Vector();
	}

	public static String replaceAll(String s, String s1, String s2) {
		StringBuffer stringbuffer = new StringBuffer();
		int i;
		// Replaces each non-overlapping occurrence from left to right. For example, "a-b-c" with
		// "-" replaced by "+" gives "a+b+c".
		for (; (i = s.indexOf(s1)) != -1; s = s.substring(i + s1.length())) {
			stringbuffer.append(s.substring(0, i) + s2);
		}
		stringbuffer.append(s);
		return stringbuffer.toString();
	}

	public void render(Graphics g) {
		int oldOriginX = g.originX;
		int oldOriginY = g.originY;
		int originX;
		int originY;

		// On the Client or MenuScreen3 screens the box sits at its own position. Otherwise it is
		// pinned to the bottom of the viewport.
		if ((Client.getInstance().current instanceof Client)
				|| (Client.getInstance().current instanceof MenuScreen3)) {
			originX = this.x;
			originY = this.y - 10;
		} else {
			originX = this.x;
			originY = Game2.getViewport().height - height;
		}

		setOrigin(g, originX, originY);
		if (offsetY != 0) {
			DrawUtil.drawScaledFrame(g, 18, 0, -2, -2, offsetY, height + 6);
		}

		// The text waits until the box has fully slid open.
		if (current == null || offsetY != width) {
			setOrigin(g, oldOriginX, oldOriginY);
			return;
		}

		g.clipRect(0, 0, width, height);
		for (int ii = 0; ii < lines.length; ii++) {
			// Line ii is placed at ii*(lineHeight+2), plus half a line, minus scrollY, plus 2.
			// Lines more than 20 pixels outside the box are skipped.
			int y = TextRenderer.getLineHeight(current.font) + 2;
			y *= ii;
			y += TextRenderer.getLineHeight(current.font) / 2;
			y -= scrollY;
			y += 2;

			if (-20 > y || y > height + 20) {
				continue;
			}

			TextRenderer.drawTextWidth(current.font, g, lines[ii], width / 2, y, 2, current.maxLength, 0xFF000000);
		}
		setOrigin(g, 0, 0);
		g.clipRect(0, 0, Game2.getViewport().width, Game2.getViewport().height);
		setOrigin(g, oldOriginX, oldOriginY);
	}

	public final void reset() {
		current = null;
		pending.clear();
	}

	public void start3() {
		scrollY = 0;
		tick = 0;
		current = (TextItem) pending.firstElement();
		// The box is 230 narrower than the viewport, and the text wraps 20 narrower than the box
		// to leave margins.
		width = (short) (Game2.getViewport().width - 230);
		Vector wrapped = TextRenderer.wrapText(current.font, current.text, width - 10 - 10);

		lines = new String[wrapped.size()];
		lineSeen = new boolean[wrapped.size()];
		for (int ii = 0; ii < wrapped.size(); ii++) {
			lines[ii] = (String) wrapped.elementAt(ii);
			if (Assets.lookup(lines[ii]) != null) {
				lineSeen[ii] = true;
			}
		}

		// Display time is 150 ticks per line, with a minimum of 80. For example, 3 lines give 450.
		current.wrapWidth = lines.length * 150;
		if (current.wrapWidth < 80) {
			current.wrapWidth = 80;
		}
		height = (short) (TextRenderer.getLineHeight(current.font) + 3);
		setPosition((Game2.getViewport().width - width) / 2, 55);
	}

	public void update() {
		try {
			if (current == null && pending.size() > 0) {
				start3();
			}

			if (current == null || pending.size() == 0) {
				if ((offsetY -= 40) <= 0) {
					offsetY = 0;
				}
			} else {
				if ((offsetY += 40) < width) {
					return;
				}
				offsetY = width;
			}

			if (current == null) {
				return;
			}

			tick++;
			// scrollY steps once each time tick reaches a multiple of wrapWidth / lines.length,
			// then keeps stepping on every tick until it lands on a line boundary. For example,
			// with 3 lines and 450 ticks, a new line starts scrolling every 150 ticks.
			if ((lines.length > 0 && (tick % (current.wrapWidth / lines.length)) == 0) || scrollY % (TextRenderer.getLineHeight(current.font) + 2) != 0) {
				scrollY++;
			}

			// Clamping keeps the last line in view rather than scrolling past it.
			if (scrollY >= (lines.length - 1) * (TextRenderer.getLineHeight(current.font) + 2)) {
				scrollY = (lines.length - 1) * (TextRenderer.getLineHeight(current.font) + 2);
			}

			// When the time is up, the item is released, and the next update starts the next
			// queued one.
			if (tick == current.wrapWidth) {
				current = null;
				pending.removeElementAt(0);
			}
		} catch (Exception e) {
		}
	}
}
