/*
 * Dialog for composing mail with a name, a second text, content, a cost and an optional attached
 * item. The constructor builds the widgets and loads cached names from storage under a key made
 * from the current player id, and initBoard writes them back in the same format. A code-1 click
 * checks the unit's ap against the cost plus 10 and required fields, then sends packet 87. Code 2
 * opens a Pathfinder screen over this one. onClosed puts any attached item back in the unit's
 * items at its slot.
 */
package app.game;

import app.text.NameTranslations;
import java.util.Vector;

public class MailNameScreen extends SealScreen
{
    public TextField nameField;
    public TextField secondField;
    public TextField thirdField;
    public StatusLabel costLabel;
    public final Button submitButton;
    private Slider infoButton;
    private boolean waiting;

    // Stores the cached mail names for the current player.
    public static void initBoard() {
        // The writer starts as null so the finally block closes it only if construction succeeded.
        ByteWriter writer = null;

        try {
            writer = new ByteWriter();
            // Format is a short count followed by one packed string per name. The constructor
            // reads back exactly this order.
            writer.writeShort(GameScreen2.getInstance().mailNames.size());

            for (int i = 0; i < GameScreen2.getInstance().mailNames.size(); ++i) {
                writer.writeString(Util.packName((String)GameScreen2.getInstance().mailNames.elementAt(i)));
            }

            // The key ends with the player id, so each player has a separate cache, and it matches
            // the key the constructor opens.
            writer.saveTo("mail_name_caches" + Unit.current().playerId);
        } catch (Exception e) {
            Util.logError(e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    public MailNameScreen(final ScreenManager manager, final String[] titles) {
        super(manager, titles);
        this.hasFooter = false;
        this.resize(299, 212);
        final ListData listData = new ListData(-1000);
        // Three list labels: the first title, the mail tab label and the back label.
        listData.labels = new String[3];

        for (int i = 0; i <= 0; ++i) {
            listData.labels[0] = titles[0];
        }

        listData.labels[1] = NameTranslations.mailTabLabel;
        listData.labels[2] = NameTranslations.backLabel;
        this.setItems(listData, 210, 88, 3);
        this.nameField = this.newInputField(65, this.contentTop() + 5, 204, "", this, 0);
        this.nameField.maxLength = 26;
        this.nameField.setHint(NameTranslations.ShopLabel);
        this.nameField.setSize(204, 21);
        // Rows attached at getItemCount() - 1 belong to the last list index. handleEvent, paint
        // and tick test the same index before acting.
        this.addRowEntry(this.nameField, this.getItemCount() - 1);
        this.secondField = this.newInputField(65, this.contentTop() + 30, 204, "", this, 0);
        this.secondField.maxLength = 26;
        this.secondField.setText("");
        this.secondField.setHint(NameTranslations.secondHint);
        this.secondField.setSize(204, 21);
        this.addRowEntry(this.secondField, this.getItemCount() - 1);
        // The third field is a bar with code 3. Its trimmed text is sent as the mail content.
        this.thirdField = this.newBar(65, this.contentTop() + 55, 204, NameTranslations.thirdHint, this, 3);
        this.addRowEntry(this.thirdField, this.getItemCount() - 1);
        // Footer and header are attached at getItemCount(), one index past the form rows.
        this.addRowEntry(this.footer, this.getItemCount());
        this.addRowEntry(this.header, this.getItemCount());
        // The cost label sits just below the content bar. handleEvent and paint read its integer
        // value as the mail cost.
        this.costLabel = new StatusLabel(65, this.thirdField.y + this.thirdField.height + 3, 92, "", this, 0, 2, 0);
        this.costLabel.setText("");
        this.addRowEntry(this.costLabel, this.getItemCount() - 1);
        this.addRowEntry(this.newLabel(this.width - 90, this.height - 33, NameTranslations.CancelLabel, this, 0, -8), this.getItemCount() - 1);
        this.addRowEntry(this.newLabel(this.width - 156, this.height - 33, NameTranslations.sendLabel, this, 1, -8), this.getItemCount() - 1);
        (this.submitButton = this.newLabel(this.secondField.x + this.secondField.width + 5, this.secondField.y + 1, NameTranslations.PickLabel, this, 2, -8)).setSize(34, 20);
        this.addRowEntry(this.submitButton, this.getItemCount() - 1);
        this.infoButton = new Slider((byte)1, 239, this.thirdField.y + this.thirdField.height + 3, 28, 28, 28, 1);
        // A fresh vector is installed before loading, so names from an earlier load are discarded
        // even if reading fails.
        GameScreen2.getInstance().mailNames = new Vector();
        DataReader reader = null;

        try {
            reader = Storage.open("mail_name_caches" + Unit.current().playerId);
            if (reader != null) {
                // Reads the count as a short, then that many strings, mirroring initBoard. A
                // missing store yields null and leaves the list empty.
                final short count = reader.input.readShort();

                for (int i = 0; i < count; ++i) {
                    GameScreen2.getInstance().mailNames.add(Util.unpackName(reader.readString()));
                }
            }
        } catch (Exception e) {
            Util.logError(e);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        // The code-2 button is enabled only when cached names were loaded.
        this.submitButton.setEnabled(!GameScreen2.getInstance().mailNames.isEmpty());
    }

    @Override
    public void handleEvent(final ClickRegion region, final int x, final int y) {
        // Every click clears waiting. Only code 2000 sets it again, and paint uses it to highlight
        // the attached item.
        this.waiting = false;
        if (this.items.count == this.getItemCount() && region.code == 0) {
            this.onClosed();
        }
        super.handleEvent(region, x, y);
        if (this.items.count == this.getItemCount() - 1) {
            switch (region.code) {
                case 0: {
                    this.closeScreen();
                    break;
                }
                case 1: {
                    try {
                        // The unit's ap must cover the cost plus a fixed 10, the "10" drawn in
                        // paint. Example: cost 5 needs ap of at least 15, and the message reports
                        // ap - 10 as the affordable amount.
                        final int cost = this.costLabel.getIntValue();
                        if (Unit.current().ap < cost + 10) {
                            Game.getInstance().display.sendChatMessage(Util.format(NameTranslations.notEnoughGoldText, Util.intToString(Unit.current().ap - 10)), -65536);
                            break;
                        }
                        String mailName = this.nameField.getText().trim();
                        // A blank name is replaced by the default name before the length checks.
                        if (mailName == null || mailName.equals("")) {
                            mailName = NameTranslations.defaultName;
                        }
                        final String secondText = this.secondField.getText().trim();
                        final String content = this.thirdField.getText().trim();

                        if (mailName.length() <= 0) {
                            Game.getInstance().display.sendChatMessage(NameTranslations.noNameText, -65536);
                            break;
                        }
                        if (secondText.length() <= 0) {
                            Game.getInstance().display.sendChatMessage(NameTranslations.noSecondText, -65536);
                            break;
                        }
                        // Field order: second text, name, content, cost as a short, then the
                        // attached item's slot or -1 when nothing is attached.
                        final Packet packet = new Packet((byte)87);
                        packet.writeString(secondText);
                        packet.writeString(mailName);
                        packet.writeString(content);
                        packet.writeShort(cost);
                        if (this.selectedItem == null) {
                            packet.writeInt(-1);
                        }
                        else {
                            packet.writeInt(this.selectedItem.slot);
                        }
                        packet.sendIfConnected();
                    }
                    catch (Exception e) {
                        Util.logError(e);
                    }
                    break;
                }
                case 2: {
                    parentScreen.pushScreen(new Pathfinder(parentScreen, this));
                    break;
                }
                case 2002: {
                    // Shows a hint built from the max-characters format with 10, placed next to
                    // the click point.
                    this.focusWidget = CellRenderer.placeTextWidget(Util.format(NameTranslations.maxCharsFormat, Util.intToString(10)), this, x + 10, y, 10);
                    break;
                }
                case 2000: {
                    this.waiting = true;
                    // With nothing attached it shows a select-item hint beside the info button.
                    // Otherwise it places the item's detail widget.
                    if (this.selectedItem == null) {
                        this.focusWidget = CellRenderer.placeTextWidget(NameTranslations.selectItemText, this, this.infoButton.x + 32, this.infoButton.y, 32);
                        break;
                    }
                    this.focusWidget = CellRenderer.placeNearItemOffset4(this, region, this.selectedItem);
                    break;
                }
            }
        }
    }

    @Override
    public Vector createItems() {
        final Vector items = super.createItems();
        // With no list entries the first inherited region is removed.
        if (this.getItemCount() <= 0) {
            items.removeElementAt(0);
        }
        if (this.items.count == this.getItemCount() - 1) {
            items.add(this.infoButton.createNodeAt(2000, this));
            items.addElement(new ClickRegion(2002, 35, 188, 95, 215, null, this));
            // Covers the area from the screen origin to well beyond the dialog. No case handles
            // 2001, but a click there still reaches handleEvent and clears waiting.
            items.add(new ClickRegion(2001, -this.x, -this.y, Game.getInstance().screenWidth * 2, Game.getInstance().screenHeight + this.y * 2, null, this));
        }
        return items;
    }

    @Override
    public void onClosed() {
        super.onClosed();
        // Returns the attached item to the unit's items at its own slot and drops the reference,
        // so closing does not lose it.
        if (this.selectedItem != null) {
            final Item[] items = Unit.current().items;
            final int slot = this.selectedItem.slot;
            final Item selectedItem = this.selectedItem;
            items[slot] = selectedItem;
            this.selectedItem = null;
        }
    }

    @Override
    public void paint(final Graphics g) {
        if (this.getItemCount() <= 0) {
            this.drawDialog(g, this.x, this.y, this.width, this.height, NameTranslations.dialogTitle, (byte)2, this.hasFooter);
        }
        else {
            super.paint(g);
        }
        if (this.items.count == this.getItemCount() - 1) {
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.ShopLabel, 60, this.contentTop() + 14, 1, -6488, -10275328);
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.secondLabel, 60, this.contentTop() + 39, 1, -6488, -10275328);
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.ContentLabel, 60, this.contentTop() + 63, 1, -6488, -10275328);
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.CostumeLabel, 60, this.contentTop() + 114, 1, -6488, -10275328);
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.itemLabel, 233, this.contentTop() + 114, 1, -6488, -10275328);
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.totalLabel, 60, this.contentTop() + 153, 1, -6488, -10275328);
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, "10", 65, this.contentTop() + 153, 0, -3089954, -16777216);
            CellRenderer.drawIconForType(g, 65, this.contentTop() + 153, "10", (byte)0);
            // The "1%" line appears only when the cost label holds a positive value.
            if (this.costLabel.getIntValue() > 0) {
                TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, "1%", 65, this.contentTop() + 170, 0, -3089954, -16777216);
                CellRenderer.drawIconForType(g, 65, this.contentTop() + 170, "1%", (byte)0);
            }
            CellRenderer.drawItemSelected(g, this.infoButton.x, this.infoButton.y, this.selectedItem, this.waiting);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // The info button animates only on the form's list index, matching where it is drawn.
        if (this.items.count == this.getItemCount() - 1) {
            this.infoButton.update();
        }
    }
}
