/*
 * Shows a form with a choice list, a text input and a bar; the send button, code 1002, sends
 * packet -111 with the id picked from values and both texts. Entry 0 of the list is a none option
 * mapped to -1, followed by each name with a prefix, whose id comes from the same position in ids.
 */
package app.game;

import app.text.NameTranslations;

public final class OptionScreen extends ActorBase {
	private ScrollList selector;
	private int[] values;
	private String[] labels;
	private TextField nameField;
	private TextField valueField;
	private int topY;
	private int labelWidth;
	private ListData dataModel;

	public OptionScreen(ScreenManager manager, String[] names, int[] ids) {
		parentScreen = manager;
		this.setPanelSize(210, 190);
		// Index 0 is kept for the none entry, so ids[i] goes to values[i + 1]; ids needs at least
		// as many entries as names.
		this.values = new int[ids.length + 1];
		this.labels = new String[names.length + 1];
		this.values[0] = -1;
		this.labels[0] = NameTranslations.noneOption;

		int i;
		for (i = 0; i < names.length; ++i) {
			this.values[i + 1] = ids[i];
			this.labels[i + 1] = NameTranslations.optionPrefix + names[i];
		}

		this.labelWidth = 68;
		this.topY = 35;
		this.dataModel = new ListData(2000, this.labels);
		// Controls stack below topY: the list at 35, the input at 60 and the bar at 85.
		this.selector = super.newList(66, this.topY, 130, this.dataModel.labels.length, this.dataModel, this, 0);
		this.nameField = super.newInputField(66, this.topY + 10 + 15, 130, "", this, 0);
		this.valueField = super.newBar(66, this.topY + 35 + 15, 130, "", this, 4);
		this.nameField.setText("");
		this.valueField.setText("");
		this.addButton(NameTranslations.sendLabel, 1002);
	}

	@Override
	public final void handleEvent(int action, Object value, Callback source) {
	}

	@Override
	public final void handleEvent(ClickRegion button, int x, int y) {
		super.handleEvent(button, x, y);
		if (button.code == 1002) {
			try {
				// The list model's count picks the entry in values, and any error while sending is
				// ignored.
				Packet packet;
				(packet = Packet.createMovePacket((byte)-111)).writeInt(this.values[this.selector.model.count]);
				packet.writeString(this.nameField.getText());
				packet.writeString(this.valueField.getText());
				packet.sendIfConnected();
			} catch (Exception e) {
				;
			}
		}

	}

	@Override
	public final void paint(Graphics g) {
		this.drawDialog(g, this.x, this.y, this.width, this.height, NameTranslations.optionTitle, (byte)2, true);
		TextRenderer.drawTextTop(TextRenderer.titleFont, g, NameTranslations.targetLabel, 15, this.topY + 10, 0, -1);
		TextRenderer.drawTextTop(TextRenderer.titleFont, g, NameTranslations.messageLabel, 15, this.topY + 35 + 20, 0, -1);
		// The middle label follows model.count: subjectLabel at 0, otherwise the third field
		// label.
		if (this.selector.model.count == 0) {
			TextRenderer.drawTextTop(TextRenderer.titleFont, g, NameTranslations.subjectLabel, 15, this.topY + 35, 0, -1);
		} else {
			TextRenderer.drawTextTop(TextRenderer.titleFont, g, NameTranslations.fieldLabels[2], 15, this.topY + 35, 0, -1);
		}

	}

	@Override
	public final void tick() {
	
	}
}
