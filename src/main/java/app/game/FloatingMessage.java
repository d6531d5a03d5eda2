/*
 * Keeps one static list of short-lived text popups: addMessage fills it, update ages them on each
 * call, and drawAll paints them. The kind byte chooses font, color, position and lifetime.
 * World-anchored kinds rise above their anchor Rect as age grows, while kinds 7 through 10 are
 * drawn at a fixed spot above the bottom center of the viewport. The private constructor rewrites
 * the text per kind from NameTranslations.
 */
package app.game;

import java.util.Vector;

public final class FloatingMessage {

	/**
	 * Shared by all messages and kept at 81 entries or fewer by addMessage.
	 */
	private static Vector messages = new Vector();
	public String text;
	public int age;
	public Rect anchor;
	public int offsetX;
	public byte kind;
	private int colorA;
	private int colorB;
	private int fadeSteps;

	public static void clear() {
		messages.clear();
	}

	public static void drawAll(Graphics g) {
		for (int ii = 0; ii < messages.size(); ii++) {
			FloatingMessage message = (FloatingMessage) messages
					.elementAt(ii);

			// The font index shrinks as the message ages: at age 0 it is 25 + 40 = 65, and from
			// age 40 on it stays at 25.
			int alpha = 40 - message.age;
			if (alpha < 0)
				alpha = 0;

			switch (message.kind) {
			case 0:
			case 2:
			case 11:
				TextRenderer.drawText(Graphics.getFont(25 + alpha), g, message.text,
						message.anchor.x, message.anchor.y - message.offsetX - message.age, 2, 0xFFFADA04, 0);
				break;
			case 6:
				TextRenderer.drawText(Graphics.getFont(25 + alpha), g, message.text,
						message.anchor.x, message.anchor.y - message.offsetX - message.age + 5, 2, 0xFF01FC89, 0);
				break;
			case 3:
				TextRenderer.drawText(Graphics.getFont(25 + alpha), g, message.text,
						message.anchor.x, message.anchor.y - message.offsetX - message.age, 2, 0xFFFC3C3C, 0);
				break;
			case 13:
				TextRenderer.drawText(Graphics.getFont(25 + alpha), g, message.text,
						message.anchor.x, message.anchor.y - message.offsetX - message.age + 5, 2, 0xFF0088FF, 0);
				break;
			case 1:
				TextRenderer.drawText(Graphics.getBigFont(28 + alpha), g, message.text,
						message.anchor.x, message.anchor.y - message.offsetX - message.age, 2, 0xFFFFFFFF, 0);
				break;
			case 4:
				TextRenderer.drawText(Graphics.getBigFont(28 + alpha), g, message.text,
						message.anchor.x, message.anchor.y - message.offsetX - message.age, 2, 0xFFFADA04, 0);
				break;
			case 7:
			case 8:
			case 9:
			case 10:
			case 12:
				// Saves the current translation so these kinds can draw in screen coordinates and
				// then restore it.
				int oldOriginX = g.originX;
				int oldOriginY = g.originY;
				offsetCanvas(g, 0, 0);
				switch (message.kind) {
				case 7: {
					g.save();
					TextRenderer.drawText(Graphics.getFont(25 + alpha), g, message.text, Game2.getViewport().width / 2,
							Game2.getViewport().height - 90 - message.age, 2, 0, 0);
					g.restore();
					break;
				}
				case 8: {
					TextRenderer.drawText(Graphics.getFont(25 + alpha), g, message.text, Game2.getViewport().width / 2,
							Game2.getViewport().height - 90 - message.age, 2, 0xFFFFFFFF, 0);
					break;
				}
				case 10: {
					TextRenderer.drawText(Graphics.getFont(25 + alpha), g, message.text, Game2.getViewport().width / 2,
							Game2.getViewport().height - 90 - message.age, 2, 0xFFFED700, 0);
					break;
				}
				case 9: {
					TextRenderer.drawText(Graphics.getFont(25 + alpha), g, message.text, Game2.getViewport().width / 2,
							Game2.getViewport().height - 90 - message.age, 2, 0xFFFED700, 0);
					break;
				}
				}
				offsetCanvas(g, oldOriginX, oldOriginY);
				break;
			case 14:
				// Kind 14 blinks: tick remainders 6 to 9 use colorA, and 0 to 5 use colorB.
				int blinkTick = Game2.getViewport().tick % 10;
				if (blinkTick > 5) {
					TextRenderer.drawText(Graphics.getFont(25 + alpha), g, message.text,
							message.anchor.x, message.anchor.y - message.offsetX - message.age + 5, 2, message.colorA, 0);
				} else {
					TextRenderer.drawText(Graphics.getFont(25 + alpha), g, message.text,
							message.anchor.x, message.anchor.y - message.offsetX - message.age + 5, 2, message.colorB, 0);
				}
				break;
			}
		}
	}

	private static void offsetCanvas(Graphics g, int targetX, int targetY) {
		// Undoes the current origin by translating by its negation, then applies the target
		// offset.
		g.translate(-g.originX, -g.originY);
		g.translate(targetX, targetY);
	}

	/**
	 * These default colors only show for kind 14, the only kind that draws with colorA and colorB.
	 */
	public static void add(String text, Rect anchor, int offsetX, int kind) {
		addMessage(text, anchor, offsetX, kind, 0xFFFFF600, 0xFFFF4400);
	}

	public static void addMessage(String text, Rect anchor, int offsetX, int kind, int colorA, int colorB) {
		// A popup is dropped when its anchor is more than 300 from the current unit in Chebyshev
		// distance.
		if (Util.chebyshevDistance(anchor.x, anchor.y,
				Unit.current().x, Unit.current().y) > 300) {
			return;
		}

		// Gathers kinds 0 and 3 in list order, oldest first, and removes the oldest above ten. For
		// example, 13 such messages lose the first 3, leaving 10 before the new one is added.
		Vector v2 = new Vector();
		for (int ii = 0; ii < messages.size(); ii++) {
			FloatingMessage message = (FloatingMessage) messages
					.elementAt(ii);
			if (message.kind == 0 || message.kind == 3) {
				v2.add(message);
			}
		}

		int excess = v2.size() - 10;
		if (excess > 0) {
			for (int ii = 0; ii < excess; ii++) {
				FloatingMessage message = (FloatingMessage) v2
						.elementAt(ii);
				messages.removeElement(message);
			}
		}

		// Overall cap: one oldest entry is removed before adding, so the size never passes 81.
		if (messages.size() > 80) {
			messages.removeElementAt(0);
		}

		messages.addElement(new FloatingMessage(text, anchor, offsetX, kind, colorA, colorB));
	}

	public static void update() {
		for (int ii = 0; ii < messages.size(); ii++) {
			FloatingMessage message = (FloatingMessage) messages
					.elementAt(ii);
			// These kinds age by fadeSteps. It starts at 3 and drops by one on every fifth
			// viewport tick, but never below 1, so the text rises fast and then slows. The message
			// is removed once its age passes 40.
			if (message.kind == 0 || message.kind == 1 || message.kind == 2 || message.kind == 3
					|| message.kind == 4 || message.kind == 5 || message.kind == 6 || message.kind == 14) {
				message.age += message.fadeSteps;
				if (Game2.getViewport().tick % 5 == 0) {
					message.fadeSteps--;
				}
				if (message.fadeSteps <= 0) {
					message.fadeSteps = 1;
				}
				if (message.age > 40) {
					// Decrementing ii makes sure the element that shifts into the freed slot is
					// not skipped.
					messages.removeElementAt(ii--);
				}
			} else if (++message.age > 20) {
				messages.removeElementAt(ii--);
			}
		}
	}

	private FloatingMessage(String text, Rect anchor, int offsetX, int kind, int colorA, int colorB) {
		// Kinds 2 and 5 replace the text entirely with kind2Text. Kinds 6 to 10 and 12 append
		// their suffix, and other kinds keep the text as given.
		if (kind != 2 && kind != 12) {
			switch (kind) {
			case 5:
				text = NameTranslations.kind2Text;
				break;
			case 6:
				text = text + NameTranslations.suffix6;
				break;
			case 7:
				text = text + NameTranslations.suffix7;
				break;
			case 8:
				text = text + NameTranslations.suffix8;
				break;
			case 9:
				text = text + NameTranslations.suffix9;
				break;
			case 10:
				text = text + NameTranslations.suffix10;
				break;
			}
		} else if (kind == 12) {
			text = text + NameTranslations.suffix12;
		}

		if (kind == 2) {
			text = NameTranslations.kind2Text;
		}

		this.text = text;
		this.anchor = anchor;
		this.offsetX = offsetX;
		this.kind = (byte) kind;
		this.colorA = colorA;
		this.colorB = colorB;
		// The initial rise speed, which update spends down.
		fadeSteps = 3;
	}
}
