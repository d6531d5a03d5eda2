/*
 * Modal panel that asks for an amount and, on OK, moves that much gold from PlayerStats into the
 * given FormationPanel's pendingGold; Cancel just closes it.
 */
package app.game;

import app.text.NameTranslations;
import java.util.Vector;

public final class PurchaseScreen extends ActorBase {

	private FormationPanel player;
	private StatusLabel amountField;

	public PurchaseScreen(ScreenManager parent, FormationPanel player) {
		phase = 2;
		this.parentScreen = parent;
		this.player = player;
		hasFooter = false;
		setSize(180, 137);

		amountField = new StatusLabel(10, 45, 100, "", this, 0, 2, 0);
		// Nine digits cap the input at 999,999,999, below the int maximum of 2,147,483,647, so
		// getIntValue cannot overflow.
		amountField.maxLength = 9;
		addWidget(amountField);

		addButton(26, height - 35, NameTranslations.current.okLabel, this, 1001, -8);
		addButton(width - 86, height - 35, NameTranslations.current.cancelLabel, this, 1002, -8);
	}

	@Override
	public void handleEvent(int id, Object obj, Callback src) {
	}

	@Override
	public void handleEvent(ClickRegion item, int mx, int my) {
		super.handleEvent(item, mx, my);
		int btnCode = item.code;
		if (btnCode == 1001) {
			// confirm: move the amount over and close only if it was valid
			boolean purchased = false;
			// Zero, negative amounts and amounts above the current gold are rejected with a red
			// chat message and the panel stays open; an amount equal to the gold is allowed and
			// leaves 0.
			if (amountField.getIntValue() <= 0) {
				Game.getInstance().screenManager.sendChatMessage(
						NameTranslations.current.invalidAmountText, 0xFFFF0000);
			} else if (amountField.getIntValue() <= PlayerStats.getInstance().gold) {
				PlayerStats.getInstance().gold -= amountField.getIntValue();
				player.pendingGold += amountField.getIntValue();
				purchased = true;
			} else {
				Game.getInstance().screenManager.sendChatMessage(
						NameTranslations.current.notEnoughFundsText, 0xFFFF0000);
			}
			if (purchased)
				dismiss();
		} else if (btnCode == 1002) {
			// Cancel button
			dismiss();
		}
	}

	@Override
	public Vector createItems() {
		Vector r = super.createItems();
		// A region with code 0 covers the whole panel; the click handler tests for no such code,
		// so taps on the panel body do nothing here.
		r.addElement(new ClickRegion(0, 0, 0, width, height, panelBackground, this));
		return r;
	}

	@Override
	public void paint(Graphics g) {
		drawFrame(g);
		TextRenderer.drawTextWithFont(TextRenderer.titleFont, g,
				NameTranslations.current.amountPrompt,
				10, 30, 0, -1, 0xFF000000);
	}

	@Override
	public void tick() {
	}
}
