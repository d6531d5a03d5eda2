/*
 * Dialog that asks how many units of one item to use. The number field starts at 1, with minimum 1
 * and maximum the item's quantity, and three buttons lower it, raise it or set it to the maximum.
 * Confirm checks that the number lies between 0 and the quantity, then closes the dialog and calls
 * GameScreen2.applyItem once per unit; otherwise it shows a message.
 */
package app.game;

import java.util.Vector;

public final class QuantityDialog2 extends ActorBase {
	private Item item;
	private TextField quantityField;

	@Override
	public final Vector createItems() {
		Vector regions = super.createItems();
		// A region over the whole dialog, added after the inherited ones.
		regions.addElement(new ClickRegion(0, 0, 0, this.width, this.height, this.panelBackground, this));
		return regions;
	}

	@Override
	public final void paint(Graphics graphics) {
		this.drawFrame(graphics);
		TextRenderer.drawText(TextRenderer.labelFont, graphics, Resources.NameTranslations.EventLabel, 9, 20, 0, -1, -16777216);
		TextRenderer.drawText(TextRenderer.titleFont, graphics, Resources.NameTranslations.descriptionLabel, 9, 55, 0, -10831436, -16777216);
	}

	@Override
	public final void tick() {
		// Hint pointer near the dialog's bottom, shown only when GameScreen2 has no items and is
		// on level 2.
		if (GameScreen2.getInstance().itemCount == 0 && GameScreen2.getInstance().currentLevel == 2) {
			Game.getInstance().hint.moveTo(this.x + 80, this.y + this.height - 18);
			Game.getInstance().hint.visible = true;
		}

	}

	@Override
	public final void handleEvent(ClickRegion region, int pointerX, int pointerY) {
		super.handleEvent(region, pointerX, pointerY);
		switch (region.code) {
			case 1001:
				int lowered = this.quantityField.getIntValue() - 1;
				// Lowering from 1 gives 0, which is replaced by 1.
				this.quantityField.setNumber(lowered > 0 ? lowered : 1);
				break;
			case 1002:
				this.quantityField.setNumber(this.quantityField.getIntValue() + 1);
				break;
			case 1003:
				this.quantityField.setNumber(this.quantityField.maxValue);
				break;
			case 1004:
				try {
					if (this.quantityField.getIntValue() >= 0 && this.quantityField.getIntValue() <= this.item.getQuantity()) {
						// The dialog closes first, and a value of 3 then runs applyItem three
						// times.
						this.close();

						for (int index = 0; index < this.quantityField.getIntValue(); ++index) {
							GameScreen2.getInstance().applyItem(this.item);
						}
					} else {
						GameScreen2.getInstance().showMessage(Resources.NameTranslations.OkLabel, -65536);
					}
				} catch (Exception e) {
					Util.logError(e);
				}
		}

	}

	public QuantityDialog2(ScreenManager manager, Item item) {
		super();
		this.phase = 2;
		this.parentScreen = manager;
		this.item = item;
		this.hasFooter = false;
		this.setSize(190, 120);
		this.quantityField = this.newInputField(54, 43, 60, "", this, 2);
		this.quantityField.minValue = 1;
		this.quantityField.setText("1");
		this.quantityField.maxValue = item.getQuantity();
		this.addWidget(this.quantityField);
		this.addButton(119, 46, "", this, 1001, 58);
		this.addButton(140, 46, "", this, 1002, 57);
		this.addButton(161, 46, "", this, 1003, 59);
		Button button = this.createLeftAlignedText(Resources.NameTranslations.confirmLabel, 1004);
		button.setStyle(-8);
		button.setPosition(button.x - 27, button.y);
		// The cancel button uses id -7, not one of the region codes handled here.
		button = this.createRightAlignedText(Resources.NameTranslations.CancelLabel, -7);
		button.setStyle(-8);
		button.setPosition(button.x + 40, button.y);
	}

	@Override
	public final void handleEvent(int id, Object value, Callback callback) {
	}

	@Override
	public final void notifyEvent(int id, Object value) {
	}

	@Override
	public final int getItemHeight() {
		// Fixed small top offset for this dialog's content.
		return 5;
	}
}
