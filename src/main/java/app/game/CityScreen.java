/*
 * Shows a list screen whose grid tab lays out the current unit's items, with a header button, a
 * footer button, three stat panels and a capacity readout. The constructor reports item name sizes
 * to the server and builds the labels from the given names plus a back label. It then creates the
 * buttons, calls refreshBoard and adds the sliders, so board[0] exists before any grid code reads
 * it. The grid logic in handleEvent, createItems, paint and tick runs only while items.count
 * equals getItemCount(). Event codes of 30000 and up send a selection packet, and closing writes
 * pending items back to their slots.
 */
package app.game;

import java.util.Vector;

public class CityScreen extends OptionList {

    /**
     * Set to 0 when a cell of the items grid (region 5001) is clicked and to 1 for a storage cell
     * (region 5002); getMode returns it.
     */
    protected int mode2;
    public Button header;
    public Button footer;
    /**
     * Items the board draws; setCells adopts the unit's own items array, otherwise rebuildCells
     * fills a fresh array of the same length from cellList.
     */
    public Item[] cells;
    /**
     * Only one grid, built by initBoard; selectCell still clears every entry so only one selection
     * stays across grids.
     */
    public GridSelector[] board = new GridSelector[1];
    /**
     * Three panels that paint draws with ap, goldLeft and mp; createItems gives them regions 5003
     * to 5005.
     */
    private Slider[] actionButtons = new Slider[3];
    /**
     * Items held aside while the screen is open; onClosed puts each non-null one back at its
     * container and slot, then clears the entry.
     */
    public Item[] pendingCells;
    /**
     * Only index 0 is restored on close, and only on ForgeScreen and InventoryScreen4.
     */
    public Item[] pendingAlt;
    /**
     * Cleared by rebuildCells and copied into cells, index by index, when setCells did not adopt
     * the unit's array.
     */
    public Vector cellList = new Vector();
    public int cellCount;
    private String[] extraNames;
    /**
     * True only after setCells was handed the very array of Unit.current().items.
     */
    public boolean defaultUsed;
    // The work step that the item-work screens show; ItemActionPanel offers Remove by it.
    public int state;
    // Slots of the item-work screens that take their items through ItemActionPanel's actions 163
    // and 164; null on screens that have none.
    public Item[] inputSlots;
    public Item[] extraSlots;

    /**
     * Clears the selection of every grid before setting the new one, so the given slider ends up
     * with the only selected cell.
     */
    private void selectCell(Slider slider, int i) {
        for( int e = 0; e < board.length; e++ ) {
            board[e].selected = -1;
        }
        slider.selected = i;
    }

    private void initBoard() {
        // The row count comes from Util.divideCeil of cells.length by 9, so cells must already be
        // set; refreshBoard calls rebuildCells first for that reason.
        board[0] = new GridSelector((byte) 1, 7, getItemHeight() + 24, 288, 160, 32, Util.divideCeil(cells.length, 9), 9);
    }

    public CityScreen(ScreenManager ui, String[] names) {
        super(ui);
        extraNames = names;
        // Any exception in construction is swallowed, leaving the screen with whatever was set up
        // before it.
        try {
            int totalSize = 0;
            try {
                // reports the summed name lengths of all items in the three containers
                for( int e = 0; e < Unit.current().items.length; e++ ) {
                    if( Unit.current().items[e] != null ) {
                        // Each non-null item adds 1 plus its name length, so two items named "ab"
                        // and "xyz" give 3 + 4 = 7.
                        totalSize++;
                        totalSize += Unit.current().items[e].name.length();
                    }
                }
                for( int d = 0; d < Unit.current().slots.length; d++ ) {
                    if( Unit.current().slots[d] != null ) {
                        totalSize++;
                        totalSize += Unit.current().slots[d].name.length();
                    }
                }
                for( int d = 0; d < Unit.current().bag.length; d++ ) {
                    if( Unit.current().bag[d] != null ) {
                        totalSize++;
                        totalSize += Unit.current().bag[d].name.length();
                    }
                }
                // Sending is best-effort: a failure here is dropped by the inner catch and the
                // rest of the constructor still runs.
                Packet packets = new Packet((byte) -56);
                packets.writeInt(totalSize);
                packets.sendIfConnected();
            } catch( Exception exception ) {
            }
            cells = Unit.current().items;
            hasFooter = false;
            layoutAndPlace(299);
            ListData data = new ListData(-1000);
            if( names == null ) {
                data.labels = new String[]{ Strings.Strings.backLabel };
            } else {
                // The back label always comes last: names {"A","B"} yield {"A","B",back}, and a
                // null names array yields only the back label.
                data.labels = new String[names.length + 1];
                for( int d = 0; d < names.length; d++ ) {
                    data.labels[d] = names[d];
                }
                data.labels[names.length] = Strings.Strings.backLabel;
            }
            String[] labels = data.labels;
            // Up to three labels use 92 as the third argument of setItems, more labels use 66.
            if( labels.length <= 3 ) {
                setItems(data, 170, 92, labels.length);
            } else {
                setItems(data, 170, 66, labels.length);
            }
            // Header and footer are created only once. Each one's row entry sits at the index that
            // the grid-tab checks compare with items.count.
            if( header == null ) {
                header = createButton(width - 52, height - 28, Strings.Strings.headerButtonLabel, this, 0, -8);
                header.setSize(45, header.height);
                addRowEntry(header, getItemCount());
            }
            if( footer == null ) {
                // Built after header because its size reuses header.height.
                footer = createButton(width - 100, height - 28, Strings.Strings.footerButtonLabel, this, 5000, -8 - 20);
                footer.setSize(45, header.height);
                addRowEntry(footer, getItemCount());
            }
            // Rebuilds cells and the grid; it must precede the sliders and any paint, since paint
            // and tick read board[0].
            refreshBoard();
            actionButtons[0] = new Slider((byte) 0, 103, getItemHeight() + 3, 93, 18, 93, 1);
            actionButtons[1] = new Slider((byte) 0, 7, getItemHeight() + 3, 93, 18, 93, 1);
            actionButtons[2] = new Slider((byte) 0, 199, getItemHeight() + 3, 93, 18, 93, 1);
            // ShopScreen3 and ShopDialog skip this initial selectItem call.
            if( !(this instanceof ShopScreen3) && !(this instanceof ShopDialog) ) {
                selectItem(data.count);
            }
        } catch( Exception exception ) {
        }
    }

    public CityScreen(ScreenManager ui, String name) {
        this(ui, new String[]{ name });
    }

    @Override
    public void handleEvent(int i, Object obj, Callback k) {
        // Codes from 30000 up carry the chosen value as i - 30000, so 30002 writes the byte 2
        // after the entry type and before its selection.
        if( i >= 30000 ) {
            try {
                ListData dataSetting = (ListData) obj;
                Packet p = new Packet((byte) -25);
                p.writeInt(dataSetting.type);
                p.writeByte(i - 30000);
                p.writeByte(dataSetting.selection);
                p.sendIfConnected();
                // If the addressed item is active, the unit's target and the game screen's target
                // are both cleared.
                if( Unit.current().items[dataSetting.type] != null && Unit.current().items[dataSetting.type].isActive() ) {
                    Unit.current().clearTarget();
                    GameScreen2.getInstance().target = null;
                }
            } catch( Exception exception ) {
                Util.logError(exception);
            }
        }
    }

    @Override
    public void handleEvent(ClickRegion region, int i, int i2) {
        super.handleEvent(region, i, i2);
        // Nothing below runs unless the grid tab is the one selected.
        if( items.count != getItemCount() ) {
            return;
        }
        switch( region.code ) {
            // Code 0 and 5000 are the codes given to the header and footer buttons in the
            // constructor.
            case 0: {
                GameScreen2.getInstance();
                GameScreen2.sendUseSkill(0);
                return;
            }
            case 5000: {
                GameScreen2.getInstance();
                GameScreen2.sendSetTarget(97);
                return;
            }
            case 5001: {
                mode2 = 0;
                Slider slider = region.anchor;
                selectCell(slider, slider.selected);
                // A click outside cells leaves only the selection change and shows no item widget.
                if( slider.selected >= 0 && cells.length > slider.selected ) {
                    Item item = cells[slider.selected];
                    focusWidget = UiPainter.placeInGridCell(region, this, item);
                }
                return;
            }
            case 5002: {
                mode2 = 1;
                Slider slider = region.anchor;
                selectCell(slider, slider.selected);
                if( slider.selected >= 0 ) {
                    // Reads the unit's storage array instead of cells, at the slider's selected
                    // index.
                    Item item = Unit.current().storage[slider.selected];
                    focusWidget = UiPainter.placeInGridCell(region, this, item);
                }
                return;
            }
            case 5003:
            case 5004:
            case 5005:
            case 5006: {
                Slider slider = region.anchor;
                selectCell(slider, slider.selected);
                switch( region.code ) {
                    case 5003: {
                        if( slider.selected < 0 ) {
                            return;
                        }
                        focusWidget = UiPainter.placeTextWidget(Strings.Strings.statTitles[0], this, slider.x + 30, slider.y, 30);
                        break;
                    }
                    case 5004: {
                        String s = "c#yellow" + Strings.Strings.statDescriptions[0];
                        focusWidget = UiPainter.placeTextWidget(s, this, slider.x + 30, slider.y, 30);
                        break;
                    }
                    case 5005: {
                        focusWidget = UiPainter.placeTextWidget(Strings.Strings.statTitles[1], this, slider.x + 30, slider.y, 30);
                        break;
                    }
                    case 5006: {
                        String s = "c#yellow" + Strings.Strings.statDescriptions[1];
                        focusWidget = UiPainter.placeTextWidget(s, this, slider.x + 30, slider.y, 30);
                        break;
                    }
                }
                // Each of the four text widgets is narrowed to 60 after it is placed.
                focusWidget.width = 60;
                return;
            }
        }
    }

    @Override
    public Vector createItems() {
        Vector v = super.createItems();
        // With no list entries the first element from super is dropped.
        if( getItemCount() <= 0 ) {
            v.removeElementAt(0);
        }
        // The board and the three stat regions exist only on the grid tab; the sliders get codes
        // 5003, 5004 and 5005 in array order.
        if( items.count == getItemCount() ) {
            v.addElement(board[0].createNodeAt(5001, this));
            for( int e = 0; e < actionButtons.length; e++ ) {
                v.addElement(actionButtons[e].createNodeAt(5003 + e, this));
            }
        }
        return v;
    }

    @Override
    public void onClosed() {
        super.onClosed();
        if( pendingCells != null ) {
            for( int e = 0; e < pendingCells.length; e++ ) {
                if( pendingCells[e] != null ) {
                    Item[] itemArray = Unit.current().findItemArray(pendingCells[e].container);
                    itemArray[pendingCells[e].slot] = pendingCells[e];
                    pendingCells[e] = null;
                }
            }
        }
        // Only index 0 of pendingAlt is checked and restored.
        if( pendingAlt != null && pendingAlt[0] != null ) {
            if( this instanceof ForgeScreen || this instanceof InventoryScreen4 ) {
                Item[] itemArray = Unit.current().findItemArray(pendingAlt[0].container);
                itemArray[pendingAlt[0].slot] = pendingAlt[0];
                pendingAlt[0] = null;
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // Inside this block the locals cells and items shadow the fields; this.cells is the board
        // array and items is a list of the unit's items.
        if( items.count == getItemCount() ) {
            int _x = g.translateX;
            int _y = g.translateY;
            beginClip(g, board[0]);
            Vector cells = new Vector();
            Vector<Item> items = new Vector();
            Vector emptys = new Vector();
            Vector sprites = new Vector();
            for( int e = 0; e < board[0].itemCount; e++ ) {
                // Index e * cellHeight + d walks rows e and columns d, stopping at the end of
                // this.cells on a short last row.
                for( int d = 0; d < board[0].cellHeight && e * board[0].cellHeight + d < this.cells.length; d++ ) {
                    Item cell = this.cells[e * board[0].cellHeight + d];
                    if( cell != null ) {
                        cells.add(cell);
                    }
                    Item invCell = Unit.current().items[e * board[0].cellHeight + d];
                    if( invCell != null ) {
                        items.add(invCell);
                    } else {
                        // Adds a null, which records one empty unit slot for the balancing step
                        // below.
                        emptys.add(invCell);
                    }
                    if( board[0].isRowVisible(e) ) {
                        if( cell != null && cell.effect != null ) {
                            // Finished effects are dropped from the item; running ones advance a
                            // frame and are queued to draw after the grid.
                            if( cell.effect.isFinished() ) {
                                cell.effect = null;
                            } else {
                                cell.effect.advanceFrame();
                                cell.effect.setPosition(d * board[0].itemSize, e * board[0].itemSize);
                                sprites.add(cell.effect);
                            }
                        }
                        UiPainter.drawItem(g, d * board[0].itemSize, e * board[0].itemSize, cell, e * board[0].cellHeight + d == board[0].selected);
                        // Slots at or past the unit's capacity get an extra frame; with capacity
                        // 20, index 20 onward is framed.
                        if( e * board[0].cellHeight + d >= Unit.current().capacity ) {
                            DrawUtil.drawScaledFrame(g, -23, 0, d * board[0].itemSize + 1, e * board[0].itemSize + 1, 27, 27);
                        }
                    }
                }
            }
            // Example: shown cells A,B and unit items A,C give equal sizes, so no nulls are
            // appended; removeAll then leaves [C].
            if( items.size() != cells.size() ) {
                items.addAll(emptys);
            }
            items.removeAll(cells);
            for( int e = 0; e < board[0].itemCount; e++ ) {
                for( int d = 0; d < board[0].cellHeight && e * board[0].cellHeight + d < this.cells.length; d++ ) {
                    // Leftover unit items fill the empty board cells in order, so C from the
                    // example above is drawn in the first null cell, with a frame.
                    if( this.cells[e * board[0].cellHeight + d] == null && items.size() > 0 ) {
                        Item itemx = items.remove(0);
                        if( board[0].isRowVisible(e) ) {
                            if( itemx != null && itemx.effect != null ) {
                                if( itemx.effect.isFinished() ) {
                                    itemx.effect = null;
                                } else {
                                    itemx.effect.advanceFrame();
                                    itemx.effect.setPosition(d * board[0].itemSize, e * board[0].itemSize);
                                    sprites.add(itemx.effect);
                                }
                            }
                            UiPainter.drawItem(g, d * board[0].itemSize, e * board[0].itemSize, itemx, e * board[0].cellHeight + d == board[0].selected);
                            DrawUtil.drawScaledFrame(g, -23, 0, d * board[0].itemSize + 1, e * board[0].itemSize + 1, 27, 27);
                        }
                    }
                }
            }
            // Effect sprites are drawn last so they sit above every cell.
            for( int e = 0; e < sprites.size(); e++ ) {
                ((MapObject) sprites.get(e)).drawFrame(g, 14, 14);
            }
            endClip(g);
            board[0].drawOverlay(g, this);
            setOrigin(g, x + 4, y + getItemHeight());
            g.setColor(5014425);
            // Counts non-null unit items for the "count/capacity" readout, e.g. 12 items and
            // capacity 20 show 12/20.
            int count = 0;
            for( int d = 0; d < Unit.current().items.length; d++ ) {
                if( Unit.current().items[d] != null ) {
                    count++;
                }
            }
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.Strings.capacityLabel + " " + count + "/" + Unit.current().capacity, 6, header.y - 19, 0, -1, 0xFF000000);
            for( int d = 0; d < actionButtons.length; d++ ) {
                setOrigin(g, x + actionButtons[d].x, y + actionButtons[d].y);
                g.setBorderColor(-2965602);
                drawPanelStyled(g, 0, 0, actionButtons[d].width, actionButtons[d].height, 61, 55, 56, 1, 1);
                g.resetColor();
                // Panel 0 shows ap, panel 1 goldLeft and panel 2 mp.
                switch( d ) {
                    case 0: {
                        UiPainter.drawIconForType(g, 0, 10, "", (byte) 0);
                        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.formatNumber(Unit.current().ap), 30, 9, 20, -3089954, 0xFF000000);
                        break;
                    }
                    case 1: {
                        UiPainter.drawIconForType(g, 0, 8, "", (byte) 2);
                        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.formatNumber(Unit.current().goldLeft), 30, 9, 20, -2560, 0xFF000000);
                        break;
                    }
                    case 2: {
                        UiPainter.drawIconForType(g, 0, 10, "", (byte) 1);
                        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.formatNumber(Unit.current().mp), 30, 9, 20, -3089954, 0xFF000000);
                        break;
                    }
                    case 3: {
                        UiPainter.drawIconForType(g, 0, 8, "", (byte) 3);
                        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.formatNumber(Unit.current().gold), 30, 9, 20, -2560, 0xFF000000);
                        break;
                    }
                }
            }
            // Restores the translation saved on entry, since setOrigin moved it several times.
            setOrigin(g, _x, _y);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Rebuilds whenever rows times columns no longer matches the unit's items length, e.g.
        // after it grows from 27 to 36; this runs even off the grid tab.
        if( board[0].itemCount * board[0].cellHeight != Unit.current().items.length ) {
            refreshBoard();
        }
        if( items.count != getItemCount() ) {
            return;
        }
        for( int e = 0; e < board.length; e++ ) {
            board[e].update();
        }
    }

    public void setCells(Item[] list) {
        // Arrays use identity for equals, so only the very same array object is adopted, never a
        // copy.
        if( list.equals(Unit.current().items) ) {
            cells = list;
            defaultUsed = true;
        }
    }

    /**
     * Returns the unit's items array whatever item is passed.
     */
    public Item[] getSourceArray(Item item) {
        return Unit.current().items;
    }

    /**
     * Selects a cell of board[0] and clears the other grids.
     */
    public final void selectFirst(int pos) {
        selectCell(board[0], pos);
    }

    public int getMode() {
        return mode2;
    }

    /**
     * The selected tab: 0 is the work tab, getPhaseCount() the bag grid.
     */
    public int getPhase() {
        return items.count;
    }

    public int getPhaseCount() {
        return getItemCount();
    }

    public final void refreshBoard() {
        rebuildCells();
        initBoard();
    }

    /**
     * After adopting or rebuilding cells from the unit's items, setCells is also offered slots,
     * bag and buffer, which replace cells only if one of them is that same items array.
     */
    public final void rebuildCells() {
        cellList.clear();
        defaultUsed = false;
        setCells(Unit.current().items);
        if( !defaultUsed ) {
            cells = new Item[Unit.current().items.length];
            for( int e = 0; e < cellList.size(); e++ ) {
                cells[e] = (Item) cellList.get(e);
            }
        }
        setCells(Unit.current().slots);
        setCells(Unit.current().bag);
        setCells(Unit.current().buffer);
    }

}
