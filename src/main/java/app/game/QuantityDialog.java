/*
 * Lets the user choose how many units of a sale entry to offer, using minus, plus and max buttons
 * next to a numeric field. paint shows the entry's name, amount, unit price and the gold balance,
 * the chosen total and the proceeds after a 2% fee. OK sends the entry name with the chosen
 * quantity.
 */
package app.game;

import java.util.Vector;

/**
 * Asks how many whole units of a sale entry to offer, from 1 up to amount / rate.
 */
public final class QuantityDialog extends ActorBase {

    private GridSelector itemGrid;
    /**
     * Source of the name, amount and rate that the constructor and paint read.
     */
    private RosterEntry entry;
    private TextField quantityField;

    public QuantityDialog(ScreenManager ui, RosterEntry list) {
        phase = 2;
        parentScreen = ui;
        entry = list;
        hasFooter = false;
        showAt(240, 200);
        quantityField = newInputField(69, 90, 60, "", this, 2);
        // With amount 250 and rate 100, count is 2 and the field takes one digit. A
        // rate of 0 throws ArithmeticException here and in paint.
        int count = list.amount / list.rate;
        // maxLength is the digit count of the maximum, so a maximum of 150 allows three digits.
        quantityField.maxLength = ("" + count).length();
        quantityField.minValue = 1;
        quantityField.maxValue = count;
        quantityField.setText("1");
        setFocus(quantityField);
        Widget dd = quantityField;
        // Minus, plus and max buttons sit 65, 86 and 107 pixels right of the field, with codes
        // 1001, 1002 and 1004.
        createButton(dd.x + 65, dd.y + 3, "", this, 1001, 58);
        Widget dd2 = quantityField;
        createButton(dd2.x + 86, dd2.y + 3, "", this, 1002, 57);
        Widget dd3 = quantityField;
        createButton(dd3.x + 107, dd3.y + 3, "", this, 1004, 59);
        Button dd5 = createLeftAlignedText(Strings.Strings.okLabel, 1003);
        dd5.setIconId(-8);
        dd5.setPosition(dd5.x - 26, dd5.y);
        Button dd6 = createRightAlignedText(Strings.Strings.cancelLabel, -7);
        dd6.setIconId(-8);
        dd6.setPosition(dd6.x + 40, dd6.y);
        itemGrid = new GridSelector((byte) 1, 9, 9, 30, 30, 30, 1, 1);
    }

    @Override
    public final void handleEvent(int i, Object obj, Callback k) {
    }

    @Override
    public final int getItemHeight() {
        // Returns 5, the content offset used by this dialog's layout.
        return 5;
    }

    @Override
    public final void handleEvent(ClickRegion region, int i, int i2) {
        super.handleEvent(region, i, i2);
        switch( region.code ) {
            case 1001: {
                // Decrements and clamps: from 1 it goes to 0, then back up to minValue 1.
                quantityField.setNumber(quantityField.getIntValue() - 1);
                if( quantityField.getIntValue() < quantityField.minValue ) {
                    quantityField.setNumber(quantityField.minValue);
                }
                break;
            }
            case 1002: {
                quantityField.setNumber(quantityField.getIntValue() + 1);
                break;
            }
            case 1004: {
                // Jumps straight to amount / rate.
                quantityField.setNumber(quantityField.maxValue);
                break;
            }
            case 1003: {
                try {
                    // The quantity is written as a short after the entry name; a send failure is
                    // swallowed and the dialog stays open.
                    Packet p = Packet.createMovePacket((byte) -88);
                    p.writeString(entry.name);
                    p.writeShort(quantityField.getIntValue());
                    p.sendIfConnected();
                    break;
                } catch( Exception exception ) {
                }
            }
        }
    }

    @Override
    public final Vector createItems() {
        Vector v = super.createItems();
        v.addElement(new ClickRegion(0, 0, 0, width, height, panelBackground, this));
        return v;
    }

    @Override
    public final void paint(Graphics g) {
        drawFrame(g);
        String text = Strings.Strings.nameLabel + ":";
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, text, 79 - 15, 20, 1, -1, 0xFF000000);
        text = Strings.Strings.amountLabel + ":";
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, text, 79 - 15, 40, 1, -1, 0xFF000000);
        text = Strings.Strings.unitPriceLabel;
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, text, 79 - 15, 60, 1, -1, 0xFF000000);
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.Strings.balanceLabel, 79 - 15, 80, 1, -1, 0xFF000000);
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.Strings.quantityLabel, 79 - 15, 100, 1, -1, 0xFF000000);
        text = Strings.Strings.totalLabel;
        TextRenderer.drawTextWidth(TextRenderer.titleFont, g, text, 79 - 15, 120, 1, -1, 0xFF000000);
        text = entry.name;
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, text, 79 - 10, 20, 0, -1, 0xFF000000);
        // Shows the amount with the whole units it holds: amount 250 at rate 100 shows a stack of
        // 2.
        text = Util.formatNumber(entry.amount) + Strings.Strings.unitSuffix + Util.format(Strings.Strings.stackFormat, Util.formatNumber(entry.amount / entry.rate));
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, text, 79 - 10, 40, 0, -1, 0xFF000000);
        text = Util.format(Strings.Strings.priceFormat, Util.formatNumber(entry.rate));
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, text, 79 - 10, 60, 0, -1, 0xFF000000);
        text = Util.formatNumber(Unit.current().goldLeft) + Strings.Strings.valueSuffix;
        TextRenderer.drawTextWidth(TextRenderer.titleFont, g, text, 79 - 10, 80, 0, -1, 0xFF000000);
        text = Strings.Strings.totalPrefix + Util.formatNumber(quantityField.getIntValue()) + Strings.Strings.valueSuffix;
        TextRenderer.drawTextWidth(TextRenderer.titleFont, g, text, 79 - 10, 120, 0, -1, 0xFF000000);
        // Computed as long so quantity times rate cannot overflow int, e.g. 30000 units at rate
        // 100000.
        long sell = (quantityField.getIntValue() * ((long) entry.rate));
        // 2% fee is deducted from the proceeds
        text = Strings.Strings.proceedsPrefix + Util.formatLargeNumber(98 * sell / 100) + Strings.Strings.unitSuffix;
        TextRenderer.drawTextWidth(TextRenderer.titleFont, g, text, 79 - 10, 120 + 15, 0, -1, 0xFF000000);
        text = "- " + Strings.Strings.feeLabel + " 2%";
        TextRenderer.drawTextWidth(TextRenderer.titleFont, g, text, 79 - 10, 120 + 15 + 15, 0, -1, 0xFF000000);
    }

    @Override
    public final void tick() {
    }

    @Override
    public final void notifyEvent(int i, Object obj) {
    }

}
