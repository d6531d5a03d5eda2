/*
 * Inventory screen with two grids: slot 0 is a single cell showing selectedItem, and slot 1 is a
 * grid over the 16 pending cells. Clicks arrive as region codes. Codes 0 and 2001 submit the
 * pending items to the server. Codes 1001 and 1002 (slot index plus 1001, assigned in createItems)
 * select a cell and open a focus widget for its item. Most grid drawing, clicks and layout work
 * happens only while the inherited items.count is zero. Otherwise tick rebuilds the cells and
 * paint skips the grids. setCells feeds cellList with items of id 310.
 */
package app.game;

import java.util.Vector;

public final class InventoryScreen2 extends CityScreen {

    public InventoryScreen2(final ScreenManager screenManager) {
        super(screenManager, Strings.sectionNames[3]);
        // -1 means no item is chosen; paint then shows the amount and tip text instead of the
        // blinking price line.
        this.selectedIndex = -1;
        // pendingCells holds the 16 items drawn through slots[1]; slots[0] shows selectedItem.
        this.inputSlots = this.pendingCells = new Item[16];
        // inputSlots and pendingCells now refer to one array, so a write through either is seen by
        // both.
        this.pendingAlt = new Item[1];
        this.slots = new GridSelector[2];

        this.slots[0] = new GridSelector((byte) 1, 202, this.contentTop() + 20, 30, 30, 30, 1, 1);
        this.slots[1] = new GridSelector((byte) 0, 14, this.contentTop() + 20, 128, 128, 32, 4, 4);
        this.closeButton = newLabel(this.width - 70, this.height - 33, Strings.confirmLabel, this, 0, -8);

        this.addRowEntry(this.closeButton, 0);
    }

    /**
     * Clears the selection in every grid first, so only the clicked grid keeps a highlighted cell.
     */
    private void selectCell(final Slider slider, final int selected) {
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i].selected = -1;
        }
        slider.selected = selected;
    }

    /**
     * Collects the non-null pending cells in order. If there are none, it posts a chat message and
     * sends nothing. Otherwise it writes a move packet of type -86 holding the count as one byte,
     * followed by each item's slot as an int; at most 16 cells keeps the count inside a byte.
     * Exceptions are logged, not thrown.
     */
    private void sendItems(final boolean b) {
        try {
            final Vector vector = new Vector();
            for (int i = 0; i < this.pendingCells.length; ++i) {
                if (this.pendingCells[i] != null) {
                    vector.add(this.pendingCells[i]);
                }
            }
            if (vector.size() == 0) {
                Game.getInstance().session.sendChatMessage(Strings.inventoryText, -65536);
                return;
            }
            final Packet createMovePacket = Packet.createMovePacket((byte) (-86));
            createMovePacket.writeByte(vector.size());
            for (int j = 0; j < vector.size(); ++j) {
                createMovePacket.writeInt(((Item) vector.get(j)).slot);
            }
            createMovePacket.sendIfConnected();
        }
        catch (Exception e) {
            Util.logException(e);
        }
    }

    @Override
    public final void handleEvent(final ClickRegion clickRegion, final int n, final int n2) {
        // onClosed runs before the superclass sees the event, and only for code 0 when items.count
        // equals getItemCount.
        if (items.count == this.getItemCount() && clickRegion.code == 0) {
            this.onClosed();
        }
        super.handleEvent(clickRegion, n, n2);
        // The grid handling below runs only while items.count is zero.
        if (items.count != 0) {
            return;
        }
        switch (clickRegion.code) {
            case 0:
            // Both codes submit the pending items.
            case 2001: {
                this.sendItems(false);
                break;
            }
            // Slot 0's node: selects its cell, sets cellCount to 10 and opens a focus widget for
            // selectedItem, which may be null.
            case 1001: {
                this.selectCell(clickRegion.anchor, clickRegion.anchor.selected);
                this.cellCount = 10;
                this.focusWidget = UiPainter.placeInGridCell(clickRegion, this, this.selectedItem);
                break;
            }
            // Slot 1's node. For selection 6 the index is 6 / 4 * 4 + 6 % 4 = 4 + 2 = 6, so it
            // reads that same pending cell. An exception leaves focusWidget unchanged, although
            // cellCount is already 1.
            case 1002: {
                try {
                    this.cellCount = 1;
                    this.selectCell(clickRegion.anchor, clickRegion.anchor.selected);
                    // selection index is split into row (/ 4) and column (% 4) of the cell list
                    this.focusWidget = UiPainter.placeInventoryItem(clickRegion, this, this.pendingCells[clickRegion.anchor.selected / 4 * 4 + clickRegion.anchor.selected % 4]);
                }
                catch (Exception ex) {}
                break;
            }
        }
    }

    @Override
    public final Vector createItems() {
        final Vector vector2;
        // Both names refer to the same list, so either return gives the superclass nodes, with
        // grid nodes appended only when items.count is zero.
        final Vector vector = vector2 = super.createItems();
        if (items.count == 0) {
            for (int i = 0; i < this.slots.length; ++i) {
                // Codes 1001 and 1002 are the values handleEvent switches on.
                vector2.addElement(this.slots[i].createNodeAt(i + 1001, this));
            }
            return vector2;
        }
        return vector;
    }

    @Override
    public final void paint(final Graphics ba) {
        // A plain dialog frame is drawn when getItemCount is zero or below; otherwise the
        // superclass paints.
        if (this.getItemCount() <= 0) {
            drawDialog(ba, this.x, this.y, this.width, this.height, Strings.dialogTitle, (byte) 2, this.hasFooter);
        }
        else {
            super.paint(ba);
        }
        if (items.count == 0) {
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, ba, Strings.inventoryText, 14, this.contentTop() + 11, 0, -10831436, -16777216);
            // The fourth argument steps through 164, 163 and 162 as frameCounter / 3 % 3 goes 0,
            // 1, 2, changing every three frames.
            Icons.drawIcon(ba, 95, 0, 164 - Game.getInstance().frameCounter / 3 % 3, this.contentTop() + 25, 20);
            if (this.selectedIndex >= 0) {
                // The price line blinks: it is drawn only when frameCounter % 20 is 13 to 19,
                // which is 7 of every 20 frames.
                if (Game.getInstance().frameCounter % 20 > 12) {
                    TextRenderer.drawTextWithFont(TextRenderer.titleFont, ba, new StringBuffer().append(Strings.priceLabel).append(" ").append(this.selectedItem.getDefinition().name).toString(), this.slots[0].x - 50, this.contentTop() + 90, 0, -2560, -16777216);
                }
            }
            else {
                TextRenderer.drawTextWithFont(TextRenderer.titleFont, ba, Util.format(Strings.amountFormat, Util.shortNumber(100000)), this.slots[0].x - 40, this.contentTop() + 60, 0, -1, -16777216);
                TextRenderer.drawTextWithFont(TextRenderer.titleFont, ba, Strings.tipText, this.slots[0].x - 40, this.contentTop() + 75, 0, -1, -16777216);
            }
            final GridSelector gridSelector = this.slots[0];
            UiPainter.drawItemLabeled(ba, gridSelector.x, gridSelector.y, this.selectedItem, gridSelector.selected >= 0, Strings.itemLabel);
            this.drawChild(ba, this.slots[1]);
            // Cell (i, j) reads pendingCells[i * cellHeight + j] and is highlighted when i *
            // itemCount + j equals the grid's selection.
            for (int i = 0; i < this.slots[1].itemCount; ++i) {
                for (int j = 0; j < this.slots[1].cellHeight; ++j) {
                    UiPainter.drawItemWithLabel(ba, j * this.slots[1].itemSize, i * this.slots[1].itemSize, this.pendingCells[i * this.slots[1].cellHeight + j], i * this.slots[1].itemCount + j == this.slots[1].selected, "");
                }
            }
            this.drawOverlay(ba);
            // The emitter is centred on slot 0 by adding half its itemSize to the cell's x and y.
            if (this.overlay4 != null) {
                final GridSelector gridSelector2 = this.slots[0];
                this.overlay4.paintChildrenAt(ba, gridSelector2.x + gridSelector2.itemSize / 2, gridSelector2.y + gridSelector2.itemSize / 2);
            }
        }
    }

    @Override
    public final void tick() {
        super.tick();
        // Grid layouts update only while items.count is zero; otherwise the cells are rebuilt each
        // tick.
        if (items.count == 0) {
            for (int i = 0; i < this.slots.length; ++i) {
                this.slots[i].updateLayout();
            }
        }
        else {
            this.rebuildCells();
        }
        if (this.overlay4 != null) {
            // The emitter is advanced every tick and dropped once isHeld reports true.
            this.overlay4.tickRemove();
            if (this.overlay4.isHeld()) {
                this.overlay4 = null;
            }
        }
    }

    @Override
    public final void selectItem(final int n) {
        // After the superclass handles the choice, the slot-0 selection is reset, so paint falls
        // back to the tip text.
        super.selectItem(n);
        this.selectedIndex = -1;
        this.selectedItem = null;
    }

    @Override
    public final void setCells(final Item[] array) {
        // Only non-null items with id 310 are appended. cellList is not cleared here, so repeated
        // calls accumulate.
        for (int i = 0; i < array.length; ++i) {
            if (array[i] != null && array[i].id == 310) {
                this.cellList.add(array[i]);
            }
        }
    }

    /**
     * Emitter painted over the centre of slot 0 while set; tick clears it.
     */
    public Emitter overlay4;
    public Item selectedItem;
    public int selectedIndex;
    private GridSelector[] slots;
    private Button closeButton;
}
