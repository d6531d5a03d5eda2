/*
 * Lets the player pick a wager amount and one of a fixed list of stake sizes, and shows their
 * balance and the resulting total. The typed amount and the list index together make the request
 * sent by the wager button, and paint recomputes the total from the same two values on every draw.
 */
package app.game;

import java.util.Vector;

public final class WagerPanel extends ActorBase
{
    /**
     * The stake sizes shown in the list. The list index picks one of these, so labels and values
     * share this order.
     */
    private int[] amounts;
    private TextField amountField;
    private ScrollList choiceList;

    public WagerPanel(final ScreenManager manager)
    {
        this.amounts = new int[]{10, 50, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000};
        this.phase = 2;
        this.parentScreen = manager;
        this.hasFooter = false;
        this.setPanelSize(260, 200);
        final String[] array = new String[this.amounts.length];
        for (int i = 0; i < array.length; ++i)
        {
            array[i] = this.amounts[i] + " " + NameTranslations.current.amountUnit;
        }
        final ListData list = new ListData(0, array);
        (this.amountField = new TextField(90, 25, 100, "", this, 0, 2, 0)).maxLength = 6;
        this.amountField.minValue = 1;
        this.amountField.maxValue = 999999;
        this.addWidget(this.amountField);
        this.choiceList = this.newList(90, 70, 100, 5, list, this, 0);
        this.addButton(NameTranslations.current.wagerButton, 100);
    }

    @Override
    public final void handleEvent(final int code, final Object data, final Callback callback)
    {
    }

    @Override
    public final void handleEvent(final ClickRegion clickRegion, final int pointerX, final int pointerY)
    {
        super.handleEvent(clickRegion, pointerX, pointerY);
        if (clickRegion.code == 100)
        {
            try
            {
                final Packet movePacket = Packet.createMovePacket((byte) -89);
                // The request carries the typed amount and the list index, not the stake value
                // itself.
                movePacket.writeShort(this.amountField.getShortValue());
                movePacket.writeShort(this.choiceList.model.count);
                movePacket.sendIfConnected();
            }
            catch (Exception ex)
            {
            }
        }
    }

    @Override
    public final Vector createItems()
    {
        final Vector vector = super.createItems();
        // A click region with code 0 covering the whole panel is added after the inherited
        // regions.
        vector.addElement(new ClickRegion(0, 0, 0, this.width, this.height, this.panelBackground, this));
        return vector;
    }

    @Override
    public final void paint(final Graphics graphics)
    {
        this.drawFrame(graphics);
        TextRenderer.drawTextWidth(TextRenderer.titleFont, graphics, NameTranslations.current.wagerTitle, 9, this.getItemHeight() - 15, 0, -1, -16777216);
        TextRenderer.drawTextWidth(TextRenderer.titleFont, graphics, NameTranslations.current.wagerAmountLabel, 84, this.getItemHeight() + 5, 1, -1, -16777216);
        TextRenderer.drawTextWidth(TextRenderer.titleFont, graphics, NameTranslations.current.wagerOptionLabel, 84, this.getItemHeight() + 50, 1, -1, -16777216);
        TextRenderer.drawTextWidth(TextRenderer.titleFont, graphics, NameTranslations.current.wagerInfoLabel, 84, this.getItemHeight() + 70, 1, -1, -16777216);
        TextRenderer.drawTextWidth(TextRenderer.titleFont, graphics, NameTranslations.current.wagerInfoText, 94, this.getItemHeight() + 70, 0, -1, -16777216);
        TextRenderer.drawTextWidth(TextRenderer.titleFont, graphics, NameTranslations.current.wagerBalanceLabel, 84, this.getItemHeight() + 90, 1, -1, -16777216);
        // The balance comes from the current Unit's ap field.
        TextRenderer.drawTextWidth(TextRenderer.titleFont, graphics, Util.formatInt(Unit.current().ap) + NameTranslations.current.currencySuffix, 94, this.getItemHeight() + 90, 0, -1, -16777216);
        TextRenderer.drawTextWidth(TextRenderer.titleFont, graphics, NameTranslations.current.wagerTotalLabel, 84, this.getItemHeight() + 110, 1, -1, -16777216);
        // The total is the typed amount times the chosen stake, computed as a long: amount 5 with
        // list index 2 (stake 100) shows 500.
        TextRenderer.drawTextWidth(TextRenderer.titleFont, graphics, NameTranslations.current.wagerTotalPrefix + Util.formatLong((long) this.amountField.getIntValue() * this.amounts[this.choiceList.model.count]) + NameTranslations.current.currencySuffix, 94, this.getItemHeight() + 110, 0, -1, -16777216);
        TextRenderer.drawTextWidth(TextRenderer.titleFont, graphics, NameTranslations.current.wagerUnitPrefix + Util.formatInt(this.amounts[this.choiceList.model.count]) + NameTranslations.current.wagerUnitSuffix, 94, this.getItemHeight() + 125, 0, -1, -16777216);
    }

    @Override
    public final void tick()
    {
    }
}
