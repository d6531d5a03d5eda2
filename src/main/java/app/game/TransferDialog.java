/*
 * Shows a small amount-entry dialog with the current amount passed to the constructor, a fixed 1%
 * line and a 12-character input field, and on a click with code 100 sends the entered value in a
 * move packet with code -94.
 */
package app.game;

import java.util.Vector;

public final class TransferDialog extends ActorBase {
	private TextField input;
	private int quantity;
	
	public TransferDialog(ScreenManager cr, int toId) {
		// The constructor argument is only stored, and paint shows it as the current amount.
		this.quantity = toId;
	    phase = 2;
		this.parentScreen = cr;
	    this.hasFooter = false;
		this.setSize(220, 125);
		input = new TextField(95, 50, 100, "", this, 0, 2, 0);
		input.maxLength = 12;
		addWidget(this.input);
		createCenteredText(Strings.TransferTitle, 100);
	}

	@Override
	public final void handleEvent(final int eventCode, final Object o, final Callback ca) {
	}

	@Override
	public final void handleEvent(final ClickRegion cr, final int x, final int y) {
		super.handleEvent(cr, x, y);
		try {
			// The inner catch turns failures in building or sending into a chat note; the outer
			// catch silently drops anything else thrown in this block.
			if (cr.code == 100) {
				try {
			    	final Packet npacket = Packet.createMovePacket((byte) -94);
					// The input is written as a short. If the value does not fit a short or sending
					// throws, the player gets a chat note instead.
					npacket.writeShort(input.getShortValue());
					npacket.sendIfConnected();
				} catch (final Exception e0) {
					Game.getState().session.sendChatMessage(Strings.TransferFailedNote, -1);
				}
			}
		} catch (final Exception e1) {
		}
	}

	@Override
	public final Vector createItems() {
		final Vector regions = super.createItems();
		// A region that covers the whole dialog, with code 0, is appended after the base class's
		// regions.
		regions.addElement(new ClickRegion(0, 0, 0, this.width, this.height, panelBackground, this));
		return regions;
	}

	@Override
	public final void paint(final Graphics g) {
		drawFrame(g);
		TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.CurrentAmountLabel, 90, 20, 1, -1, -16777216);
		TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, "" + Util.formatInt(quantity) + Strings.CountSuffix, 95, 20, 0, -1, -16777216);

		TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.ChancePrompt, 90, 38, 1, -1, -16777216);
		TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, "1%", 95, 38, 0, -3089954, -16777216);
		UiPainter.drawIconForType(g, 95, 38, "1%", (byte) 0);
		
		TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.AmountInputLabel, 90, 60, 1, -1, -16777216);
	}

	@Override
	public final void tick() {
	}
}
