/*
 * Shows an inventory received from the server as a grid of item slots, with a confirm button, a
 * reset button and a popup for a clicked item. The constructor reads the slot list from a packet.
 * Clicks on the grid open a window beside the clicked cell. selectItem marks one item by id and
 * level so that paint blinks its slot, and reset clears that mark again.
 */
package app.game;

import java.util.Vector;

public final class InventoryPanel2 extends ActorBase
{
    /**
     * Together with selectedIndex, the id and level of the item marked by selectItem; -1 and 0
     * mean nothing is marked.
     */
    private int selectedLevel;
    private Button mainButton;
    public Item[] slots;
    private int selectedIndex;
    private GridSelector grid;
    private Button dropButton;

    public InventoryPanel2(final ScreenManager manager, final Packet packet)
    {
        this.selectedIndex = -1;
        this.selectedLevel = 0;
        // Read failures are swallowed, and the panel then shows an empty grid.
        try
        {
            this.parentScreen = manager;
            this.setPanelSize(208, 200);
            this.hasFooter = false;
            this.mainButton = this.createLeftAlignedText(NameTranslations.current.inventoryConfirmButton, 100);
            (this.dropButton = this.createRightAlignedText(NameTranslations.current.inventoryResetButton, 101)).setDisabled(true);
            // The packet holds a short count followed by that many items, and each item's slot is
            // set to its position in this array.
            this.slots = new Item[packet.readShort()];
            for (int i = 0; i < this.slots.length; ++i)
            {
                final Item slot = new Item();
                slot.readFrom(packet);
                slot.slot = i;
                this.slots[i] = slot;
            }
            this.grid = new GridSelector((byte) 1, 9, this.getItemHeight() + 5, 192, 128, 32, 6, 4);
        }
        catch (Exception ex)
        {
            // On a read failure any partly read slots are discarded.
            this.slots = new Item[0];
            this.grid = new GridSelector((byte) 1, 9, this.getItemHeight() + 5, 192, 128, 32, 6, 4);
        }
    }

    @Override
    public final void handleEvent(final int code, final Object data, final Callback callback)
    {
    }

    @Override
    public final void handleEvent(final ClickRegion clickRegion, final int pointerX, final int pointerY)
    {
        super.handleEvent(clickRegion, pointerX, pointerY);
        final int code = clickRegion.code;
        ContextMenu popup = null;
        if (code != 100)
        {
            if (code != 101)
            {
                if (code == 5001)
                {
                    // The panel grid's selection is cleared first, and then the clicked selector
                    // gets the clicked cell back.
                    final Slider anchor = clickRegion.anchor;
                    final int selected = anchor.selected;
                    this.grid.selected = -1;
                    anchor.selected = selected;
                    if (selected >= 0)
                    {
                        final Item item = (selected < this.slots.length) ? this.slots[selected] : null;
                        if (item != null)
                        {
                            final GridSelector gridSelector = (GridSelector) anchor;
                            // Only cells inside the grid's cell count open a popup.
                            if (gridSelector.selected >= 0 && gridSelector.selected < gridSelector.itemCount * gridSelector.cellHeight)
                            {
                                gridSelector.clampPosition();
                                final int cell = gridSelector.selected;
                                final int itemCount = gridSelector.itemCount;
                                // The cell is split into a column and a row, and the scroll
                                // position is taken off the row, or off the column when
                                // orientation is 0. Cell 14 with 6 per row and position 0 gives
                                // column 2, row 2.
                                int column = cell % itemCount;
                                int row = cell / itemCount;
                                final int position = gridSelector.position;
                                row -= ((position >= 0) ? position : 0);
                                if (gridSelector.orientation == 0)
                                {
                                    column = cell % gridSelector.itemCount - ((gridSelector.position >= 0) ? gridSelector.position : 0);
                                    row = cell / gridSelector.itemCount;
                                }
                                final int itemSize = gridSelector.itemSize;
                                // The popup sits one cell to the right of the clicked cell. With
                                // itemSize 32, column 2 and row 2 put it 96 right of the grid and
                                // 64 down.
                                popup = UiPainter.placeWindow(this, gridSelector.x + itemSize + column * itemSize, gridSelector.y + itemSize * row, itemSize, item);
                            }
                        }
                        // An empty or out-of-range cell sets the focus to null, which leaves no
                        // popup.
                        this.focusWidget = popup;
                    }
                }
            } else
            {
                // Reset clears the mark and swaps which button is enabled back.
                this.selectedIndex = -1;
                this.selectedLevel = 0;
                this.mainButton.setDisabled(false);
                this.dropButton.setDisabled(true);
            }
        } else
        {
            try
            {
                // Confirm sends request -85; send failures are ignored.
                Packet.createMovePacket((byte) -85).sendIfConnected();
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
        // The grid's click region carries code 5001, the case handled in handleEvent.
        vector.addElement(this.grid.createNodeAt(5001, this));
        return vector;
    }

    @Override
    public final void paint(final Graphics graphics)
    {
        this.drawDialog(graphics, this.x, this.y, this.width, this.height, NameTranslations.current.shopLabels[8], (byte) 2, this.hasFooter);
        this.drawChild(graphics, this.grid);
        boolean b = false;
        int n = 0;
        // Cells are numbered row by row. Cells past the last slot are drawn empty, and slots past
        // the last cell are not drawn.
        for (int i = 0; i < this.grid.cellHeight; ++i)
        {
            for (int j = 0; j < this.grid.itemCount; ++j)
            {
                Item item;
                boolean isSelected;
                int slotX;
                int slotY;
                if (n < this.slots.length)
                {
                    final GridSelector grid = this.grid;
                    final int itemSize = grid.itemSize;
                    slotX = j * itemSize;
                    slotY = itemSize * i;
                    item = this.slots[n];
                    isSelected = (grid.itemCount * i + j == grid.selected);
                } else
                {
                    final GridSelector grid2 = this.grid;
                    final int itemSize2 = grid2.itemSize;
                    slotX = j * itemSize2;
                    slotY = itemSize2 * i;
                    item = null;
                    isSelected = (grid2.itemCount * i + j == grid2.selected);
                }
                UiPainter.drawItemAtSlot(graphics, slotX, slotY, item, isSelected, 0);
                // blink the slot holding the chosen item
                if (!b && n < this.slots.length)
                {
                    final Item item2 = this.slots[n];
                    // Only the first matching slot blinks, shown while frameCounter % 10 is 6 to
                    // 9, four ticks in ten.
                    if (item2.id == this.selectedIndex && item2.getLevel() == this.selectedLevel && Game.getInstance().frameCounter % 10 > 5)
                    {
                        graphics.setColor(-2560);
                        final int itemSize3 = this.grid.itemSize;
                        graphics.drawRect(j * itemSize3, itemSize3 * i, 28, 28);
                        b = true;
                    }
                }
                ++n;
            }
        }
        this.drawControls(graphics);
    }

    @Override
    public final void tick()
    {
    }

    /**
     * Marks an item by id and level for the blink in paint, and enables reset in place of confirm.
     */
    public final void selectItem(final int selectedIndex, final int selectedLevel)
    {
        this.selectedIndex = selectedIndex;
        this.selectedLevel = selectedLevel;
        this.mainButton.setDisabled(true);
        this.dropButton.setDisabled(false);
    }
}
