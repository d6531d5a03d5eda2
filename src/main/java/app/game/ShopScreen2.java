/*
 * Deposit-style screen that, while items.count is zero, shows a 16-slot grid of placed items
 * beside an OK button, and on OK sends one packet listing each placed item's container and slot.
 * The kind field picks both the packet opcode and the side panel: kind 78 totals per-stat bonuses,
 * and kind 106 shows a fixed title. tick, paint, createItems and handleEvent all gate the grid
 * behaviour on items.count being zero, so the grid is live, drawn and clickable only in that mode.
 * Closing writes every placed item back into its source array on the current unit and empties the
 * grid.
 */
package app.game;

import java.util.Vector;

public final class ShopScreen2 extends DepositScreen {
    private Button button;
    public Item[] items3;
    private GridSelector grid;
    public byte kind;

    public final void setCells(Item[] items) {
        // the bag tab lists the player's items, as the base screen does
        super.setCells(items);
    }

    public ShopScreen2(ScreenManager display, String[] items, byte kind) {
        super(display, items);
        // items3 and the inherited depositSlots are the same 16-element array, so items the base
        // class deposits appear directly in this grid.
        this.items3 = this.depositSlots = new Item[16];
        this.kind = kind;
        // The button is placed 35 px left of centre and 33 px above the bottom edge; its click
        // code 5002 triggers the send in handleEvent.
        this.button = createButton(width / 2 - 35, height - 33, Strings.current.okLabel, this, 5002, -8);
        addRowEntry(this.button, 0);
        // The row count is items3.length divided by the 4 columns, so the 16 slots give 4 rows of
        // 32 px cells.
        this.grid = new GridSelector((byte) 1, 7, getContentTop() + 3, 128, 128, 32, Util.divideUp(items3.length, 4), 4);
    }

    public final void tick() {
        super.tick();
        // Only the grid mode moves the selection; otherwise the inactive update runs instead.
        if (items.count == 0) {
            grid.update();
        } else {
            updateInactive();
        }

    }

    public final void paint(Graphics g) {
        super.paint(g);
        if (items.count == 0) {
            beginClip(g, grid);

            // itemCount serves as the row count and cellHeight as the column count; slot index is
            // row * cellHeight + col, so row 2, col 1 with 4 columns is slot 9, highlighted when
            // it equals grid.selected.
            for (int row = 0; row < grid.itemCount; ++row) {
                for (int col = 0; col < grid.cellHeight; ++col) {
                    if (grid.isRowVisible(row)) {
                        GridSelector grid = this.grid;
                        UiPainter.drawItem(g, col * grid.itemSize, row * grid.itemSize, items3[row * grid.cellHeight + col], row * grid.cellHeight + col == grid.selected);
                    }
                }
            }

            endClip(g);
            // The origin is moved to the content area so the text coordinates below are relative
            // to the panel's inner top-left.
            setOrigin(g, this.x + 4, this.y + getContentTop());
            if (this.kind == 78) {
                int bonus353 = 0;
                int bonus565 = 0;
                int bonus563 = 0;
                int bonus567 = 0;

                // Each placed item adds 400 for every stat flag it carries, e.g. three items
                // flagged for stat 353 give bonus353 = 1200.
                for (int i = 0; i < this.items3.length; ++i) {
                    if (this.items3[i] != null) {
                        if (this.items3[i].addsStat353()) {
                            bonus353 += 400;
                        }

                        if (this.items3[i].addsStat565()) {
                            bonus565 += 400;
                        }

                        if (this.items3[i].addsStat563()) {
                            bonus563 += 400;
                        }

                        if (this.items3[i].addsStat567()) {
                            bonus567 += 400;
                        }
                    }
                }

                // The title sits at y 11 and each non-zero bonus line is pushed 15 px lower, so
                // missing bonuses leave no gaps.
                int y = 11;
                TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.current.statBonusTitle, grid.width + 10, y, 0, -1, -16777216);
                if (bonus353 > 0) {
                    TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, "- " + Util.formatNumber(bonus353) + " " + Game.instance().statTypes[353].name + " " + Strings.current.statSuffix, grid.width + 10, y += 15, 0, -1, -16777216);
                }

                if (bonus565 > 0) {
                    TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, "- " + Util.formatNumber(bonus565) + " " + Game.instance().statTypes[565].name + " " + Strings.current.statSuffix, grid.width + 10, y += 15, 0, -1, -16777216);
                }

                if (bonus563 > 0) {
                    TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, "- " + Util.formatNumber(bonus563) + " " + Game.instance().statTypes[563].name + " " + Strings.current.statSuffix, grid.width + 10, y += 15, 0, -1, -16777216);
                }

                if (bonus567 > 0) {
                    TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, "- " + Util.formatNumber(bonus567) + " " + Game.instance().statTypes[567].name + " " + Strings.current.statSuffix, grid.width + 10, y += 15, 0, -1, -16777216);
                }
            } else if (this.kind == 106) {
                TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.current.otherKindTitle, grid.width + 10, 11, 0, -1, -16777216);
            }

        }
    }

    public final void handleEvent(ClickRegion region, int x, int y) {
        // When the base item count matches getItemCount and region code 0 is hit, onClosed runs
        // before the base handler so placed items are returned first.
        if (items.count == this.getItemCount() && region.code == 0) {
            this.onClosed();
        }

        super.handleEvent(region, x, y);
        if (items.count == 0) {
            int id = region.code;
            if (id != 5001) {
                if (id == 5002) {
                    try {
                        Packet packet;
                        if (this.kind == 78) {
                            packet = new Packet((byte) -20);
                        } else if (this.kind == 106) {
                            packet = new Packet((byte) -34);
                        } else {
                            packet = null;
                        }

                        // Items are counted first because the count byte must precede the entries
                        // in the packet.
                        int count = 0;
                        for (int i = 0; i < this.items3.length; ++i) {
                            if (this.items3[i] != null) {
                                ++count;
                            }
                        }

                        packet.writeByte(count);

                        // Each entry is a container byte followed by a slot int, in grid order,
                        // skipping empty cells.
                        for (int i = 0; i < this.items3.length; ++i) {
                            if (this.items3[i] != null) {
                                packet.writeByte(this.items3[i].container);
                                packet.writeInt(this.items3[i].slot);
                            }
                        }

                        packet.sendIfConnected();
                    } catch (Exception e) {
                        Util.logError(e);
                    }
                }
            } else {
                try {
                    // Code 5001 is the grid region; the item in the selected cell is placed as the
                    // focus widget, and any exception is swallowed, leaving focusWidget unchanged.
                    this.focusWidget = UiPainter.placeInGridCell(region, this, this.items3[region.anchor.selected]);
                } catch (Exception e) {
                }
            }
        }

    }

    public final Vector createItems() {
        Vector items = super.createItems();
        if (this.items.count == 0) {
            // The grid click region is registered only in grid mode, matching tick and paint.
            items.addElement(grid.createRegion(5001, this));
        }

        return items;
    }

    public final void onClosed() {
        super.onClosed();

        // return every placed item to its original slot
        for (int i = 0; i < this.items3.length; ++i) {
            if (this.items3[i] != null) {
                // The item goes back into the array looked up by its container, at its recorded
                // slot, and the grid cell is then cleared so it is not restored twice.
                Unit.current().findItemArray(this.items3[i].container)[this.items3[i].slot] = this.items3[i];
                this.items3[i] = null;
            }
        }
    }
}
