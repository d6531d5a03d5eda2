/*
 * Runs a two-cell panel on tab 0 that shows a source item and a preview of the result of using it,
 * then sends a use request for it. tick() builds the preview: it copies pendingCells[0] into
 * selectedItem with a pushed-out expiry. paint() derives the unit count shown under the cells from
 * pendingCells[0].expiry. Clicks on the result cell or on control code 300 or 2001 go through
 * useSelected(), which sends packet -41. The busy flag stops sending and keeps the preview alive.
 * selectItem() and event 200 clear that state.
 */
package app.game;

import java.util.Vector;

public final class ItemShopPanel extends MountScreen
{

    /**
     * Counts down once per tick in tick(); useSelected() sets it to 50 while busy, and while it is
     * positive paint() blinks the busy label.
     */
    public int cooldown = 0;
    /**
     * Index 0 is the source cell, which createItems() registers as node 1001; index 1 is the
     * result cell, registered as node 1002.
     */
    private GridSelector buttons4[];//src и dst
    private Button closeButton;
    public Emitter effectPanel;
    /**
     * Preview of the result. tick() creates it as a copy of pendingCells[0], and tick(),
     * selectItem() and event 200 set it back to null.
     */
    public Item selectedItem;
    /**
     * While set, useSelected() sends nothing, paint() shows the busy label instead of the figures,
     * and tick() does not clear the preview when the source cell empties.
     */
    public boolean busy;

    public ItemShopPanel(ScreenManager displayable)
    {
        super(displayable, new String[] {
            Resources.NameTranslations.StatusHeaderLabel, Resources.NameTranslations.secondTabTitle
        });
        // inputSlots and pendingCells share one single-element array, so an item placed through
        // either name is the source item read everywhere else.
        inputSlots = pendingCells = new Item[1];
        buttons4 = new GridSelector[2];
        buttons4[0] = new GridSelector((byte)1, 14, getContentTop() + 20, 30, 30, 30, 1, 1);
        buttons4[1] = new GridSelector((byte)1, 104, getContentTop() + 20, 30, 30, 30, 1, 1);
        closeButton = newLabel(width - 70, height - 33, Resources.NameTranslations.RemoveLabel, this, 300, -8);
        addRowEntry(closeButton, 0);
    }

    /**
     * Clears the selection on both cells before selecting one, so at most one cell is highlighted
     * at a time.
     */
    private void selectCell(Slider listview, int selected)
    {
        for(int i = 0; i < buttons4.length; i++)
            buttons4[i].selected = -1;

        listview.selected = selected;
    }

    private void useSelected(boolean unuseParam)
    {
        try
        {
            // While busy, no packet is sent; the cooldown only makes paint() blink the busy label
            // for 50 ticks.
            if(busy)
            {
                cooldown = 50;
                return;
            }
            if(selectedItem == null) //если в dst ячейке пусто
            {
                Game2.instance().session.showMessage(Resources.NameTranslations.LetterLabel, 0xffff0000);
                return;
            }
            // The packet is built from the source cell, not from the preview: its source byte,
            // then its ownerId cut to an int.
            Packet packet = Packet.createMovePacket((byte)-41);//юзнуть предмет
            Item item = pendingCells[0];
            packet.writeByte(item.source);
            packet.writeInt((int) item.ownerId);
            packet.sendIfConnected();
        }
        catch(Exception exception)
        {
            Util.logError(exception);
        }
    }

    @Override
    public final void handleEvent(int id, Object obj, Callback caller)
    {
        try{
        super.handleEvent(id, obj, caller);
        switch(id)
        {
        case 200:
            selectedItem = null;
            break;
        }
        }catch(Exception ex){Util.logError(ex);}
    }

    @Override
    public final void handleEvent(ClickRegion event, int state, int action)
    {
        // On the last tab a click with code 0 calls onClosed() before the base class handles the
        // event.
        if(items.count == getItemCount() && event.code == 0)
            onClosed();
        //общий хандлер для all tabs
        super.handleEvent(event, state, action);
        
        // Slot and use codes are handled only on tab 0, which is where createItems() registers the
        // cells.
        if(items.count != 0)
            return;
        switch(event.code)
        {
        default:
            break;
//closeBtn 
        case 300:
            useSelected(false);
            return;
        case 2001:
            useSelected(false);
            return;
//src slot
        case 1001:
            // Clicking an empty source cell switches to tab 2 and shows the hint message in white.
            cellCount = 1;
            selectCell(event.anchor, event.anchor.selected);
            focusWidget = CellRenderer.placeInGridCell(event, this, pendingCells[0]);
            if(pendingCells[0] == null)
            {
                selectItem(2);
                Game2.instance().session.showMessage(Resources.NameTranslations.LetterLabel, 0xffffffff);
            }
            return;
//dst slot
        case 1002:
            // The result cell uses cellCount 10, while the source cell uses 1.
            cellCount = 10;
            selectCell(event.anchor, event.anchor.selected);
            focusWidget = CellRenderer.placeInGridCell(event, this, selectedItem);
            return;
        }
    }

    @Override
    public final Vector createItems()
    {
        Vector vector = super.createItems();
        if(items.count == 0)
        {
            for(int i = 0; i < buttons4.length; i++)
                vector.addElement(buttons4[i].createNodeAt(1001 + i, this));

        }
        return vector;
    }

//отрисовка окна
    @Override
    public final void paint(Graphics g)
    {
        int lmod2 = 0;
        // With no tabs, a plain titled dialog is drawn instead of the tabbed frame.
        if(getItemCount() <= lmod2)
        {
            drawDialog(g, x, y, width, height, Resources.NameTranslations.dialogTitle, (byte)2, highlighted);
        } else
        {
            super.paint(g);
        }
        if(items.count == 0)
        {
            int w2 = 1;
            int w1 = 0;
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Resources.NameTranslations.LetterLabel, 14, getContentTop() + 11, 0, 0xff5ab9b4, 0xff000000);
            if(!busy)
            {
                if(selectedItem != null)
                {
                    // The cap on the unit count depends on the item id: 650 for id 125, 750 for id
                    // 126, and 550 for any other id.
                    int storageLimit;
                    if(selectedItem.id == 125)
                    {
                        storageLimit = 650;
                    } else
                    if(selectedItem.id == 126)
                    {
                        storageLimit = 750;
                    } else
                    {
                        storageLimit = 550;
                    }
                    // An expiry already in the past is treated as now, so the count cannot go
                    // above the cap.
                    long expiresAt = pendingCells[0].expiry;
                    if(expiresAt < Util.now())
                        expiresAt = Util.now();
                    // Each unit is 864000000 divided by the cap, which is 1570909 for a cap of
                    // 550. An expiry equal to now gives 864000000 / 1570909 = 550. An expiry now +
                    // 432000000 gives 275. Results are clamped to the range 1..cap.
                    int filledUnits = (int)(((864000000L + Util.now()) - expiresAt) / (864000000 / storageLimit));
                    if(filledUnits <= 0)
                        filledUnits = 1;
                    if(filledUnits > storageLimit)
                        filledUnits = storageLimit;
                    TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.format(Resources.NameTranslations.priceFormat, Util.toText(200000)), buttons4[w1].x, buttons4[w1].y + 60, 0, 0xffffffff, 0xff000000);
                    TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.format(Resources.NameTranslations.unitsFormat, Util.toText(filledUnits)), buttons4[w1].x, buttons4[w1].y + 75, 0, 0xffffffff, 0xff000000);
                    TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.format(Resources.NameTranslations.ownedCountFormat, Util.toText(Unit.current().countItem(160))), buttons4[w1].x, buttons4[w1].y + 90, 0, 0xffffffff, 0xff000000);
                }
            } else
            if(cooldown > 0 && Game2.instance().ticks % 12 > 6 || cooldown == 0)
            {
                TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Resources.NameTranslations.busyLabel, buttons4[w1].x, buttons4[w1].y + 50, 0, 0xfffff600, 0xff000000);
            }
        //рисуем стрелку между ячейками src/dst
        IconRenderer.drawIcon(g, 95, 0, 65 - (Game2.instance().ticks / 3 % 3), getContentTop() + 25, 20);
            
            CellRenderer.drawItemLabeled(g, buttons4[w1].x, buttons4[w1].y, pendingCells[0], buttons4[w1].selected >= 0, Resources.NameTranslations.sourceLabel);
            CellRenderer.drawItemLabeled(g, buttons4[w2].x, buttons4[w2].y, selectedItem, buttons4[w2].selected >= 0, Resources.NameTranslations.resultLabel);
            // The effect is centred on the result cell.
            if(effectPanel != null)
            {
                GridSelector itembutton1 = buttons4[w2];
                int k2 = itembutton1.x + itembutton1.itemSize / 2;
                int i3 = itembutton1.y + itembutton1.itemSize / 2;
                effectPanel.paintChildrenAt(g, k2, i3);
            }
        }
    }

    @Override
    public final void tick()
    {
        super.tick();
        if(items.count == 0)
        {
            if(pendingCells[0] != null)
            {
                // The preview is made only once per source item. Its expiry is set 1864000000
                // after the current time, so the figures in paint() come from the source cell and
                // not from the preview.
                if(selectedItem == null)
                {
                    selectedItem = pendingCells[0].copy();
                    selectedItem.expiry = Util.now() + 1864000000L;
                }
            } else
            if(!busy)
                selectedItem = null;
            for(int i = 0; i < buttons4.length; i++)
                buttons4[i].updateLayout();
        } else
        {
            rebuildCells();
        }
        // The effect is dropped once isHeld() reports true after tickRemove().
        if(effectPanel != null)
        {
            effectPanel.tickRemove();
            if(effectPanel.isHeld())
                effectPanel = null;
        }
        if(cooldown > 0)
            cooldown--;
    }

    @Override
    public final void selectItem(int i)
    {
        super.selectItem(i);
        // Changing tabs while busy ends the busy state and discards the preview.
        if(busy)
        {
            busy = false;
            selectedItem = null;
        }
    }

    @Override
    public final void setCells(Item aitem[])
    {
        // Only items with typeCode 12 and an expiry other than -1 become selectable. Other items,
        // and null entries, are skipped.
        for(int i = 0; i < aitem.length; i++)
            if(aitem[i] != null && aitem[i].getData().typeCode == 12 && aitem[i].expiry != -1L)
                cellList.add(aitem[i]);

    }

}
