/*
 * Shows a word-wrapped message above one input field and a centered OK label, and sends the
 * field's contents to the server on a click. Codes 100, 101 and 102 each build one packet, send it
 * and close the dialog. Code 300 also writes the public index field and leaves the dialog open, so
 * index must be set before that click.
 */
package app.game;

import java.util.Vector;

public final class MessageDialog3 extends ActorBase {
	public int index;
	private String[] messageLines;
	private TextField inputField;

	public MessageDialog3(ScreenManager o, String s, int i, int localizedLabel) {
		phase = 2;
		parentScreen = o;
		closing = false;
		showAt(180, 120);
		inputField = newSizedInputField(20, 52, 120, "", this, 0, i);
		addWidget(inputField);
		// Wraps to the frame width minus 20.
		messageLines = TextRenderer.wrapTextToArray(TextRenderer.titleFont, s, this.width - 20);
		createCenteredText(Strings.NameTranslations.okLabel, localizedLabel);
	}

	public final void handleEvent(int i, Object o, Callback callback) {}

	public final void paint(Graphics g) {
		drawFrame(g);
		for (int line = 0; line < messageLines.length; line++) {
			// Lines are 12 pixels apart, and the block is raised by 6 per line to center it; for
			// example, with three lines and a bottom of 100 they land at y 32, 44 and 56.
			TextRenderer.drawTextWidth(TextRenderer.titleFont, g, messageLines[line],
					(this.width - 8) / 2,
					this.getBottomY()/2 + (line * 12) - (6 * messageLines.length), 2, -1, -16777216);
		}
	}

	public final void handleEvent(ClickRegion s, int i, int j) {
		super.handleEvent(s, i, j);
		Packet packet;
		switch (s.code) {
			case 300:
				try {
					packet = new Packet((byte) -33);
					packet.writeString(this.inputField.getText());
					packet.writeInt(this.index);
					packet.sendIfConnected();
				} catch (Exception ex) {}
				break;
			case 100:
				try {
					packet = new Packet((byte) -93);
					packet.writeString(this.inputField.getText());
					packet.sendIfConnected();
					// Closes only after a successful send; on an exception it returns and the
					// dialog stays open.
					close();
				} catch (Exception ex) {
					return;
				}
				break;
			case 101:
				try {
					packet = new Packet((byte) -92);
					packet.writeShort(this.inputField.getShortValue());
					packet.sendIfConnected();
					close();
				} catch (Exception ex) {
					return;
				}
				break;
			case 102:
				try {
					packet = Packet.createMovePacket((byte) -92);
					packet.writeString(this.inputField.getText());
					packet.sendIfConnected();
					close();
				} catch (Exception ex) {
					return;
				}
				break;
		}
	}

	public final Vector createItems() {
		Vector v = super.createItems();
		// A region with code 0 covers the whole dialog.
		v.addElement(new ClickRegion(0, 0, 0, this.width, this.height, null, this));
		return v;
	}

	public final void tick() {}
}
