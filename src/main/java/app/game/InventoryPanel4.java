/*
 * Dialog that shows nine numbered cells in a scrolling grid and, when the player picks a cell
 * other than the client's current level, sends that cell's index in a packet. The slots array
 * holds one value per cell that picks the label color, the grid supplies scrolling, selection and
 * visibility, and tick keeps the grid layout current between paints. The grid has to be built
 * after the slots, because initGrid derives its row count from slots.length, three cells per row.
 */
package app.game;

import java.util.Vector;

public final class InventoryPanel4 extends ActorBase {
    private GridSelector grid;
    public Tally[] slots;
    public int extraCount;
    private int hoverSlot = -1;

    public InventoryPanel4(ScreenManager manager) {
        this.parentScreen = manager;
        this.resize(180, 150);
        this.hasFooter = false;
        int count = 9;
        this.slots = new Tally[count];

        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i] = new Tally(0);
        }

        this.initGrid();
        UiManager.getInstance().restartSound1();
    }

    @Override
    public final Vector createItems() {
        Vector items = super.createItems();
        // Code 5001 ties the grid node to the matching branch in handleEvent below.
        items.addElement(this.grid.createNodeAt(5001, this));
        return items;
    }

    @Override
    public final void handleEvent(int code, Object payload, Callback source) {
    }

    @Override
    public final void handleEvent(ClickRegion item, int pressType, int holdTicks) {
        super.handleEvent(item, pressType, holdTicks);
        int i;
        switch (item.code) {
            case 5001:
                // A negative selection means no cell is picked and falls through to the empty
                // default case.
                i = item.anchor.selected;
                if (i >= 0) {
                    try {
                        // Picking the cell that already equals the current level sends nothing.
                        if (i == Client.getInstance().level) {
                            return;
                        }
                        Client.debugMode = true;
                        Packet packet = new Packet((byte)-7);
                        packet.writeByte(i);
                        packet.sendIfConnected();
                        return;
                    } catch (Exception e) {
                        Util.logError(e);
                        return;
                    }
                }
            default:
                break;
        }

    }

    @Override
    public final void tick() {
        this.grid.updateLayout();
    }

    @Override
    public final void paint(Graphics g) {
        drawDialog(g, this.x, this.y, this.width, this.height, Strings.lang.PickLabel, (byte)2, this.hasFooter);
        this.drawChild(g, this.grid);
        int index = 0;

        // Rows come from the outer loop and columns from the inner one, and index advances for
        // every cell, shown or not, so it stays the cell's reading-order position used by slots
        // and grid.selected.
        for (int i = 0; i < this.grid.itemCount; ++i) {
            for (int col = 0; col < this.grid.cellHeight; ++col) {
                if (this.grid.isNearPosition(i)) {
                    int x = col * this.grid.itemSize + 1;
                    int y = i * this.grid.itemSize + 1;
                    boolean isSelected = index == this.grid.selected;
                    int flags = this.slots[index].value;
                    // This tint only reaches the frame of the current level's cell, since
                    // resetDrawState clears it before the border and the label.
                    if (index == Client.getInstance().level) {
                        g.setColor(-9942667);
                    }

                    GfxUtil.drawScaledFrame(g, 53, 0, x, y, this.grid.itemSize - 2, this.grid.itemSize - 2);
                    g.resetDrawState();
                    if (isSelected) {
                        g.setFillColor(-1);
                        int size = this.grid.itemSize;
                        g.drawBorderRect(x, y, size - 2, size - 2);
                    }

                    int textColor = -1;
                    // A slot value of 1 or 2 picks one of two highlight colors for the number; any
                    // other value keeps the default.
                    if (flags == 1) {
                        textColor = -2560;
                    } else if (flags == 2) {
                        textColor = -65536;
                    }

                    TextRenderer.drawTextWithFont(TextRenderer.dialogFont, g, "" + index, x + this.grid.itemSize / 2 - 1, this.grid.itemSize / 2 + y - 2, 2, textColor, -16777216);
                    ++index;
                } else {
                    ++index;
                }
            }
        }

        this.drawFooter(g);
        this.grid.drawAt(g, 0, -10, 0);
        TextRenderer.drawTextNoFont(TextRenderer.shadowFont, g, Strings.lang.CloseLabel, this.width / 2, this.height - 12, 2, -1, -10275328);
    }

    public final void initGrid() {
        this.grid = new GridSelector((byte)1, 42, this.getItemHeight() + 4, 96, 96, 32, Util.ceilDiv(this.slots.length, 3), 3);
        // Scrolls to the row that holds the current level: with three cells per row, level 7 lands
        // on row 2.
        this.grid.scrollTo(Client.getInstance().level / 3);
    }
}
