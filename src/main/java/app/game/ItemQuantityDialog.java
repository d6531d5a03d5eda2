/*
 * A small dialog that asks how many units of one item stack to act on and sends that quantity to
 * the server. The number field starts at 1, and its maximum is one less than the stack's count.
 * Three buttons decrement the value, increment it or jump to that maximum. The OK button closes
 * the dialog and sends the item's slot together with the chosen quantity.
 */
package app.game;

import java.util.Vector;

public final class ItemQuantityDialog extends ActorBase {

    private Item item;
    private TextField quantityField;

    public ItemQuantityDialog(ScreenManager sm, Item item) {
        this.phase = 2;
        this.parentScreen = sm;
        this.item = item;
        this.hasFooter = false;
        this.setSize(190, 120);
        this.quantityField = this.newInputField(54, 43, 60, "", this, 2);
        this.quantityField.minValue = 1;
        this.quantityField.setText("1");
        // Capping at count minus one means a stack of 5 allows quantities from 1 to 4.
        this.quantityField.maxValue = item.getCount() - 1;
        this.addWidget(this.quantityField);
        // Click codes 1001, 1002 and 1003 are the minus, plus and maximum buttons, handled in
        // handleEvent.
        this.newLabel(36 + 83, 41 + 5, "", this, 1001, 58);
        this.newLabel(36 + 104, 41 + 5, "", this, 1002, 57);
        this.newLabel(36 + 125, 41 + 5, "", this, 1003, 59);
        Button confirmBtn = this.createLeftAlignedText(NameTranslations.current.okText, 1004);
        confirmBtn.setOffset(-8);
        confirmBtn.moveTo(confirmBtn.x - 27, confirmBtn.y);
        Button cancelBtn = this.createRightAlignedText(NameTranslations.current.cancel, -7);
        cancelBtn.setOffset(-8);
        cancelBtn.moveTo(cancelBtn.x + 40, cancelBtn.y);
    }

    @Override
    public final void notifyEvent(int type, Object info) {
    }

    @Override
    public final void handleEvent(int type, Object info, Callback callback) {
    }

    @Override
    public final int getItemHeight() {
        return 5;
    }

    @Override
    public final void handleEvent(ClickRegion region, int a, int b) {
        super.handleEvent(region, a, b);
        int offset = 0;
        switch (region.code) {
            case 1001: {
                // The decrement never goes below 1: starting from 1, the result 0 is raised back
                // to 1.
                offset = this.quantityField.getIntValue() - 1;
                if (offset <= 0) {
                    offset = 1;
                }
                this.quantityField.setNumber(offset);
                break;
            }
            case 1002: {
                TextField pf = this.quantityField;
                // The increment adds one to the current value; this code does not compare the
                // result with maxValue.
                pf.setNumber(pf.getIntValue() + 1);
                break;
            }
            case 1003: {
                this.quantityField.setNumber(this.quantityField.maxValue);
                break;
            }
            // OK closes the dialog first, so it is gone even if building or sending the packet
            // throws. Opcode 118 carries the item's inventory slot as an int, followed by the
            // quantity.
            case 1004: {
                this.close();
                try {
                    Packet packet = new Packet((byte)118);
                    packet.writeInt(this.item.slot);
                    // The quantity is written as a short; one that does not fit a short is not sent.
                    packet.writeShort(this.quantityField.getShortValue());
                    packet.send();
                }
                catch (Exception e) {
                    Util.logError(e);
                }
            }

        }
    }

    @Override
    public final Vector createItems() {
        Vector items = super.createItems();
        // A code-0 click region covers the whole dialog.
        items.addElement(new ClickRegion(0, 0, 0, this.width, this.height, this.panelBackground, this));
        return items;
    }

    @Override
    public final void paint(Graphics g) {
        this.drawFrame(g);
        TextRenderer.drawTextWithFont(TextRenderer.dialogFont, g, NameTranslations.current.quantityTitle, 9, 20, 0, -1, -16777216);
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.current.quantityLabel, 9, 55, 0, -10831436, -16777216);
    }

    @Override
    public final void tick() {
    }
}
