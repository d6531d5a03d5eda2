/*
 * Shows the current unit's equipment on tab 1, through a tab bar (ChoiceList, event 500) and a
 * grid of item cells for each tab. createItems() registers the cells as click nodes: 1010 and 1011
 * for the two columns on tab 0, and 1020 for the row on tab 1. handleEvent() maps the clicked row
 * to a fixed index in Unit.current().slots or bag, and records in mode4 which grid was clicked.
 * getSourceArray() later reads mode4 to choose that same array. paint() draws the same index
 * mapping and shades cells whose item is neither in cellList nor allowed by defaultUsed.
 */
package app.game;

import java.util.Vector;

//багаж: вкладки с сетками ячеек предметов

public class ItemTabPanel extends CityScreen
{

    private int cellSize = 32;
    public int mode4;

    protected ChoiceList listPanel;
    /**
     * First index is the tab: tab 0 has two columns of five cells, tab 1 has a single row. Entries
     * can be null, and selectCell(), createItems() and paint() skip them.
     */
    private GridSelector slots[][];

    public ItemTabPanel(ScreenManager screen, String title[])
    {
        super(screen, title);
        ListData menuevent = new ListData(500);
        menuevent.labels = Resources.NameTranslations.tabBarLabels;
        listPanel = new ChoiceList(menuevent, this);
        slots = new GridSelector[Resources.NameTranslations.TabNames.length][];
        
        slots[0] = new GridSelector[2];
        // The left column holds equipped items (slots) and the right column holds bag items; both
        // map their rows 0..4 to indices 2, 4, 6, 8 and 14.
        slots[0][0] = new GridSelector((byte)1, 49, getContentTop()+40, cellSize, cellSize*5, cellSize, 5, 1);
        slots[0][1] = new GridSelector((byte)1, 221, getContentTop()+40, cellSize, cellSize*5, cellSize, 5, 1);
        
        slots[1] = new GridSelector[1];
        slots[1][0] = new GridSelector((byte)1, 70, getContentTop()+40+cellSize*(5-1), cellSize*5, cellSize, cellSize, cellSize, 1, 5);
    }

    /**
     * Resets the selection on every non-null grid of every tab, so only the clicked cell stays
     * selected.
     */
    private void selectCell(Slider listview, int selected)
    {
        for(int i = 0; i < slots.length; i++)
        {
            if(slots[i] != null)
            {
                for(int j = 0; j < slots[i].length; j++)
                    if(slots[i][j] != null)
                        slots[i][j].selected = -1;

            }
        }

        listview.selected = selected;
    }

    @Override
    public void handleEvent(ClickRegion event, int state, int action)
    {
        try{
        super.handleEvent(event, state, action);
        // Everything below applies only on tab 1.
        if(items.count != 1)
            return;
        switch(event.code)
        {
            case 1010:
                // mode4 0 makes getSourceArray() use the slots array; any other value on tab 0
                // makes it use bag.
                mode4 = 0;
                {
                selectCell(event.anchor, event.anchor.selected);
                int i = event.anchor.selected;
                Item item5 = null;
                switch (i)
                {
                    case 0:
                        item5 = Unit.current().slots[2];
                        break;
                    case 1:
                        item5 = Unit.current().slots[4];
                        break;
                    case 2:
                        item5 = Unit.current().slots[6];
                        break;
                    case 3:
                        item5 = Unit.current().slots[8];
                        break;
                    case 4:
                        item5 = Unit.current().slots[14];
                        break;
                }
                // A focus widget is placed only when defaultUsed is set or the item is in
                // cellList. For other items the click only selects the cell. These are the same
                // cells that paint() shades.
                if(defaultUsed || cellList.contains(item5))
                    focusWidget = CellRenderer.placeInGridCell(event, this, item5);
                }
                break;

            case 1011:
                mode4 = 1;
                {
                selectCell(event.anchor, event.anchor.selected);
                int i = event.anchor.selected;
                Item item5 = null;
                switch (i)
                {
                    case 0:
                        item5 = Unit.current().bag[2];
                        break;
                    case 1:
                        item5 = Unit.current().bag[4];
                        break;
                    case 2:
                        item5 = Unit.current().bag[6];
                        break;
                    case 3:
                        item5 = Unit.current().bag[8];
                        break;
                    case 4:
                        item5 = Unit.current().bag[14];
                        break;
                }
                if(defaultUsed || cellList.contains(item5))
                    focusWidget = CellRenderer.placeInGridCell(event, this, item5);
                }
                break;

            case 1020:
                // mode4 3 falls into the slots branch of getSourceArray(), since that branch is
                // taken whenever the tab index is not 0.
                mode4 = 3;
                {
                selectCell(event.anchor, event.anchor.selected);
                int i = event.anchor.selected;
                Item item5 = null;
                // This row uses a different order of indices: 0, 3, 7, 5, 9.
                switch (i)
                {
                    case 0:
                        item5 = Unit.current().slots[0];
                        break;
                    case 1:
                        item5 = Unit.current().slots[3];
                        break;
                    case 2:
                        item5 = Unit.current().slots[7];
                        break;
                    case 3:
                        item5 = Unit.current().slots[5];
                        break;
                    case 4:
                        item5 = Unit.current().slots[9];
                        break;
                }
                if(defaultUsed || cellList.contains(item5))
                    focusWidget = CellRenderer.placeInGridCell(event, this, item5);
                }
                break;

            case 500:
                // A negative selection from the tab bar is ignored.
                int i1 = event.anchor.selected;
                if(i1 >= 0)
                    listPanel.setSelected(i1);
                break;

        }
        }catch(Exception ex){Util.logError(ex);}
    }

    @Override
    public Vector createItems()
    {
        Vector vector = super.createItems();
        if(items.count != 1)
            return vector;
        // The tab bar hit area is added before the cell nodes. The nodes get code 1010 + column
        // index on tab 0 and 1020 + grid index on tab 1, which matches the cases in handleEvent().
        vector.addElement(listPanel.getHitArea());
        switch(listPanel.getCurrentIndex())
        {
            case 0:
                if(slots[listPanel.getCurrentIndex()] != null)
                {
                    for(int i = 0; i < slots[listPanel.getCurrentIndex()].length; i++)
                        if(slots[listPanel.getCurrentIndex()][i] != null)
                            vector.addElement(slots[listPanel.getCurrentIndex()][i].createNodeAt(1010 + i, this));
                }
                break;

            // вкладка 1 добавляет узлы 1020+
            case 1:
                if(slots[listPanel.getCurrentIndex()] != null)
                {
                    for(int j = 0; j < slots[listPanel.getCurrentIndex()].length; j++)
                        if(slots[listPanel.getCurrentIndex()][j] != null)
                            vector.addElement(slots[listPanel.getCurrentIndex()][j].createNodeAt(1020 + j, this));
                }

                break;
        }
        return vector;
    }

    @Override
    public void paint(Graphics g)
    {
        try{
        super.paint(g);
        if(items.count != 1)
            return;
        listPanel.paint(g);
        // Tab contents are drawn after the origin has been set from the panel position.
        listPanel.setOrigin(g, x, y);
        switch(listPanel.getCurrentIndex())
        {
            case 0:
            // item is declared outside both loops, and each row of both columns assigns it before
            // use.
            Item item = null;
            try{
            Unit game = Unit.current();
                for(int t = 0; t < slots[listPanel.getCurrentIndex()][0].itemCount; t++)
                {
                    String s = Resources.NameTranslations.slotLabels[t];
                    switch (t){
                        case 0: item = game.slots[2]; break;
                        // When game.tileIndex is 4, row 1 takes slotLabels[5] as its label.
                        case 1: if (game.tileIndex == 4) {s = Resources.NameTranslations.slotLabels[5];} item = game.slots[4]; break;
                        case 2: item = game.slots[6]; break;
                        case 3: item = game.slots[8]; break;
                        case 4: item = game.slots[14]; break;
                    }
                    int x = slots[listPanel.getCurrentIndex()][0].x;
                    int y = slots[listPanel.getCurrentIndex()][0].y;
                    CellRenderer.drawItemLabeled(g, x, y + (slots[listPanel.getCurrentIndex()][0].itemSize*t), item, t == slots[listPanel.getCurrentIndex()][0].selected, s);
                    // Cells that cannot be picked get a frame drawn over them, using the same test
                    // that handleEvent() uses to decide whether to place focus.
                    if (!(defaultUsed || cellList.contains(item))) {
                        DrawUtil.drawScaledFrame(g, -23, 0, x+1, y+(slots[listPanel.getCurrentIndex()][0].itemSize*t)+1, 27, 27);
                    }
                }

            for(int i = 0; i < slots[listPanel.getCurrentIndex()][1].itemCount; i++)
            {
                String s2 = Resources.NameTranslations.slotLabels[i];
                switch (i){
                    case 0: item = game.bag[2]; break;
                    case 1: if (game.tileIndex == 4) {s2 = Resources.NameTranslations.slotLabels[5];} item = game.bag[4]; break;
                    case 2: item = game.bag[6]; break;
                    case 3: item = game.bag[8]; break;
                    case 4: item = game.bag[14]; break;
                }
                int x = slots[listPanel.getCurrentIndex()][1].x;
                int y = slots[listPanel.getCurrentIndex()][1].y;
                CellRenderer.drawItemLabeled(g, x, y + (slots[listPanel.getCurrentIndex()][1].itemSize*i), item, i == slots[listPanel.getCurrentIndex()][1].selected, s2);
                if (!(defaultUsed || cellList.contains(item))) {
                    DrawUtil.drawScaledFrame(g, -23, 0, x+1, y+(slots[listPanel.getCurrentIndex()][1].itemSize*i)+1, 27, 27);
                }
            }
            // The figure is drawn with the look of the equipped slots, and its animation frame
            // changes every 4 ticks across 6 frames.
            Unit.current().drawCharacter(g, width / 2, 170, game.getEquipmentLook(game.slots), Game2.instance().ticks / 4 % 6, game.appearance, false, false);
            Unit.current().drawCharacterLabel(g, width / 2, 115);

            }catch(Exception ex){Util.logError(ex);}
            break;

            case 1:
            Unit game = Unit.current();
            item = null;

            // The loop runs cellHeight times. Each pass draws one cell further to the right by
            // itemSize, and the item index follows the row mapping in handleEvent().
            for(int i = 0; i < slots[listPanel.getCurrentIndex()][0].cellHeight; i++)
            {
                switch (i){
                    case 0: item = game.slots[0]; break;
                    case 1: item = game.slots[3]; break;
                    case 2: item = game.slots[7]; break;
                    case 3: item = game.slots[5]; break;
                    case 4: item = game.slots[9]; break;
                }
                int x = slots[listPanel.getCurrentIndex()][0].x;
                CellRenderer.drawItemLabeled(g, x + (slots[listPanel.getCurrentIndex()][0].itemSize*i), slots[listPanel.getCurrentIndex()][0].y, item, i == slots[listPanel.getCurrentIndex()][0].selected, Resources.NameTranslations.gridLabel);
                if(!(defaultUsed || cellList.contains(item)))
                    DrawUtil.drawScaledFrame(g, -23, 0, x+(slots[listPanel.getCurrentIndex()][0].itemSize*i)+1, slots[listPanel.getCurrentIndex()][0].y+1, 27, 27);
            }

            break;
        }
        }catch(Exception ex){Util.logError(ex);}
    }

    @Override
    public void tick()
    {
        super.tick();
    }

    @Override
    public final Item[] getSourceArray(Item item)
    {
        // When neither tab 1 nor the last tab is active, the unit's items array is returned and
        // item.source is left unchanged.
        Item aitem[] = Unit.current().items;
        if(items.count == 1)
        {
            // On tab 0, a click on the bag column (mode4 1) selects bag with source 3; every other
            // case selects slots with source 2.
            if(listPanel.getCurrentIndex() == 0 && mode4 != 0)
            {
                aitem = Unit.current().bag;
                item.source = 3;
            } else
            {
                aitem = Unit.current().slots;
                item.source = 2;
            }
            // Sets the ownerId of every non-null entry in the chosen array to the typeCode of the
            // item passed in.
            for(int i = 0; i < aitem.length; i++)
                if(aitem[i] != null)
                    aitem[i].ownerId = item.getData().typeCode;

        } else
        if(items.count == getItemCount())
            item.source = 0;
        return aitem;
    }

    @Override
    public final int getMode()
    {
        // Tab 1 always reports mode 0; every other tab reports the base class's mode.
        return items.count != 1 ? super.getMode() : 0;
    }

}
