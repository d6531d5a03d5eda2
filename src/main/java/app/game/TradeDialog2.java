/*
 * Shows a small dialog with two options sharing one ItemList, plus a toggle. On OK it sends one
 * byte with packet -58: the selected index, plus 2 when the toggle is checked. The constructor's
 * kind sets the initial state, and the dialog closes on OK and on cancel.
 */
package app.game;

import java.util.Vector;

// диалог выбора варианта с переключателем; выбор отправляется пакетом -58
public final class TradeDialog2 extends ActorBase
{

    public int count;
    private ToggleButton toggle;
    private ItemList amountPicker;

    public TradeDialog2(ScreenManager parent, int kind)
    {
        // The ItemList gets 1 for kind 1 or 3 and 0 otherwise, and the toggle starts checked for
        // kind 2 or 3, so each kind from 0 to 3 sets a different starting combination.
        phase = 2;
        parentScreen = parent;
        setSize(200, 140);
        setPosition(x, y + 20);
        int j = 0;
        if(kind == 1 || kind == 3)
            j = 1;
        amountPicker = new ItemList(1000, j);
        newChoice(20, 25, Resources.NameTranslations.firstChoiceLabel, this, amountPicker);
        newChoice(20, 45, Resources.NameTranslations.secondChoiceLabel, this, amountPicker);
        toggle = newCheckBox(20, 65, Resources.NameTranslations.toggleLabel, this, 1005);
        toggle.checked = kind > 1;
        showAt(width, height);
        createLeftAlignedText(Resources.NameTranslations.okLabel, 1006);//ok
        createRightAlignedText(Resources.NameTranslations.cancelLabel, 1007);//cancel
    }

    @Override
    public final void handleEvent(int id, Object obj, Callback caller)
    {
    }

    @Override
    public final void handleEvent(ClickRegion event, int state, int action)
    {
        super.handleEvent(event, state, action);
        switch(event.code)
        {
        default:
            break;
//OK btn
        case 1006:
            try{
            // The byte sent ranges from 0 to 3. For example, the second option with the toggle
            // checked sends 1 + 2 = 3.
            int k = amountPicker.selected;
            if(toggle.checked)
                k += 2;
            Packet packet = Packet.createMovePacket((byte) -58);
            packet.writeByte(k);
            packet.sendIfConnected();
            }catch(Exception ex){}
            close();
            return;
            
//CANCEL btn                
        case 1007:
            close();
            break;
        }
    }

    @Override
    public final Vector createItems()
    {
        // Sets the background's width to 0 before the base items are built. A region with code 0
        // covering the whole dialog is then appended after the base items.
        if(panelBackground != null)
            panelBackground.width = 0;
        Vector vector = super.createItems();
        vector.addElement(new ClickRegion(0, 0, 0, width, height, panelBackground, this));
        return vector;
    }

    @Override
    public final void paint(Graphics g)
    {
        drawFrame(g);
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Resources.NameTranslations.tradeTitle, 20, 12, 0, -1, 0xff000000);
        // A count of 0 or less shows the default text formatted with 10000 instead of the count.
        if(count > 0)
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.format(Resources.NameTranslations.countFormat, Util.toText(count)), 20, 92, 0, -6488, 0xff000000);
        else
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.format(Resources.NameTranslations.defaultCountFormat, Util.toText(10000)), 20, 92, 0, -6488, 0xff000000);
    }

    @Override
    public final void tick()
    {
    }

    @Override
    public final void notifyEvent(int id, Object obj)
    {
    }
}
