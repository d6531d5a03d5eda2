/*
 * A collection screen where the player gathers accepted items into bag slots and confirms them to
 * the server. The slots array is the superclass's subSlots, so setCells, the grid, the confirm
 * packet and onClosed all work on the same storage. While items.count is 0, the screen shows hint
 * text, a scrolling slot grid and a confirm button. tick also moves the tutorial pointer at
 * certain tutorial stages, but only while this screen is on top of the parent's stack and the game
 * is not paused.
 */
package app.game;

import java.util.Vector;

public final class ItemBagScreen extends CollectionScreen {

    public Item[] slots;
    private Button confirmButton;
    private GridSelector slotGrid;

    /**
     * Puts the confirm button, click code 5002, near the bottom centre and builds a grid with four
     * visible rows. The row count rounds up, so 10 slots give divCeil(10, 4) = 3 rows.
     */
    public ItemBagScreen(ScreenManager sm) {
        super(sm, NameTranslations.current.title);
        this.slots = this.subSlots;
        this.confirmButton = newLabel(this.width / 2 - 35, this.height - 33, NameTranslations.current.confirmText, this, 5002, -8);
        this.addRowEntry(this.confirmButton, 0);
        int slotsTop = this.contentTop() + 3;
        byte shape = 1;
        int maxVisibleRows = 4;
        int totalRows = Util.divCeil(this.slots.length, maxVisibleRows);
        int scrollWindowHeight = 128;
        int scrollWindowWidth = 128;
        int contentHeight = 32;
        this.slotGrid = new GridSelector(shape, 7, slotsTop, scrollWindowWidth, scrollWindowHeight, contentHeight, totalRows, maxVisibleRows);
    }

    /**
     * Points the tutorial pointer at the next thing to click for one item type. With items.count
     * 0, it points at the confirm area if the bag already holds that type, and otherwise at panel
     * offset (160, 10). Otherwise, and only with no overlay open, it points at the centre of the
     * player's slot holding the item (15 px in, plus the 25 px header), or at (70, 10) if the
     * player has none.
     */
    private void positionTooltip(int itemTypeId) {
        if (items.count == 0) {
            if (this.countItemsOfType(itemTypeId) > 0) {
                Game2.getInstance().tutorialPointer.setPosition(this.x + this.width / 2, this.y + this.height - 20);
            } else {
                Game2.getInstance().tutorialPointer.setPosition(this.x + 160, this.y + 10);
            }
            Game2.getInstance().tutorialPointer.visible = true;
        } else if (this.overlay == null) {
            if (Unit.current().countItem(itemTypeId) > 0) {
                int[] slotPos = Unit.current().findItemSlot(itemTypeId);
                if (slotPos != null) {
                    Game2.getInstance().tutorialPointer.setPosition(this.x + slotPos[0] + 15, this.y + 25 + slotPos[1] + 15);
                }
            } else {
                Game2.getInstance().tutorialPointer.setPosition(this.x + 70, this.y + 10);
            }
            Game2.getInstance().tutorialPointer.visible = true;
        }
    }

    /**
     * Adds up stack counts instead of counting slots, so two slots of 3 give 6; empty slots are
     * skipped.
     */
    private int countItemsOfType(int typeId) {
        int total = 0;
        int i = 0;
        while (i < this.slots.length) {
            Item item = this.slots[i];
            if (item != null && item.id == typeId) {
                total += item.getCount();
            }
            ++i;
        }
        return total;
    }

    @Override
    public final void handleEvent(ClickRegion region, int a, int b) {
        // A code-0 click while items.count equals getMode returns the bag contents to the
        // inventory through onClosed before the superclass handles the event.
        if (items.count == this.getMode() && region.code == 0) {
            this.onClosed();
        }
        super.handleEvent(region, a, b);
        if (items.count == 0) {
            switch (region.code) {
                case 5001: {
                    // Code 5001 is a click in the slot grid. The item in the grid's selected slot,
                    // null for an empty slot, is passed to placeInGridCell.
                    this.overlay = CellRenderer.placeInGridCell(region, this, this.slots[region.anchor.selected]);
                    break;
                }
                case 5002: {
                    try {
                        // The confirm message is opcode -53, then the number of filled slots as a
                        // byte, then each filled slot's inventory slot index as an int in bag
                        // order. For example, slots [A(slot 4), null, B(slot 9)] send 2, 4, 9. The
                        // count comes before the indices, so it is computed in a separate first
                        // pass.
                        Packet packet = Packet.createMovePacket((byte)-53);
                        int nonNull = 0;
                        int i = 0;
                        while (i < this.slots.length) {
                            if (this.slots[i] != null) {
                                ++nonNull;
                            }
                            ++i;
                        }
                        packet.writeByte(nonNull);
                        int j = 0;
                        while (j < this.slots.length) {
                            Item item2 = this.slots[j];
                            if (item2 != null) {
                                packet.writeInt(item2.slot);
                            }
                            ++j;
                        }
                        packet.send();
                        break;
                    }
                    catch (Exception e) {
                        // A failed send is only logged, and the bag keeps its items.
                        Util.logError(e);
                    }
                }
            }
        }
    }

    @Override
    public final Vector createItems() {
        Vector items = super.createItems();
        if (this.items.count == 0) {
            // The slot grid's click node (code 5001) exists only while items.count is 0, which is
            // also when paint draws the grid.
            items.addElement(this.slotGrid.createNodeAt(5001, this));
        }
        return items;
    }

    /**
     * super.onClosed runs first. Then each non-null item is written back into the unit's items
     * array at item.slot and its bag slot is cleared, so a second close copies nothing again.
     */
    @Override
    public final void onClosed() {
        super.onClosed();
        int i = 0;
        while (i < this.slots.length) {
            Item item = this.slots[i];
            if (item != null) {
                Unit.current().items[item.slot] = this.slots[i];
                this.slots[i] = null;
            }
            ++i;
        }
    }

    @Override
    public final void paint(Graphics g) {
        super.paint(g);
        if (items.count == 0) {
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.current.hintLine1, 144, this.contentTop() + 20, 0, -1, -16777216);
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.current.hintLine2, 144, this.contentTop() + 36, 0, -1, -16777216);
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.current.hintLine3, 144, this.contentTop() + 52, 0, -1, -16777216);
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.current.hintLine4, 144, this.contentTop() + 68, 0, -1, -16777216);
            this.drawChild(g, this.slotGrid);
            // Walks the grid by row i and column dx. The slot index is row times
            // slotGrid.cellHeight plus column, so with a cellHeight of 4, row 2 column 1 is slot
            // 9, drawn at (itemSize, 2 × itemSize). Only rows the grid reports as near its scroll
            // position are drawn.
            int i = 0;
            while (i < this.slotGrid.itemCount) {
                int dx = 0;
                while (dx < this.slotGrid.cellHeight) {
                    if (this.slotGrid.isNearPosition(i)) {
                        int step = this.slotGrid.itemSize;
                        Item item = this.slots[i * this.slotGrid.cellHeight + dx];
                        int highlighted = i * this.slotGrid.cellHeight + dx;
                        boolean isSelected = highlighted == this.slotGrid.selected;
                        CellRenderer.drawItem(g, dx * step, i * step, item, isSelected);
                    }
                    ++dx;
                }
                ++i;
            }
            this.drawTitleBar(g);
            this.setOrigin(g, this.x + 4, this.y + this.contentTop());
        }
    }

    @Override
    public final void tick() {
        super.tick();
        // On the grid page the scroll layout is updated every tick; on other pages the cells are
        // rebuilt every tick.
        if (items.count == 0) {
            this.slotGrid.updateLayout();
        } else {
            this.rebuildCells();
        }
        // The tutorial pointer moves only when this screen is the last element of the parent's
        // screen stack and the game is not paused.
        if (Game2.getInstance().isPaused() || !this.parentScreen.screenStack.lastElement().equals(this)) {
            return;
        }
        // tutorial steps point at the item the player has to use next
        if (Client.getInstance().itemCount == 1 && Client.getInstance().currentLevel == 1) {
            this.positionTooltip(378);
        } else if (Client.getInstance().itemCount == 2 && Client.getInstance().currentLevel == 1) {
            this.positionTooltip(194);
        } else if (Client.getInstance().itemCount == 3 && Client.getInstance().currentLevel == 4) {
            this.positionTooltip(379);
        } else if (Client.getInstance().itemCount == 6 && Client.getInstance().currentLevel == 3) {
            this.positionTooltip(201);
        } else if (Client.getInstance().itemCount == 7 && Client.getInstance().currentLevel == 3) {
            // This stage accepts either item type 207 or 208. In the inventory it checks 207
            // before 208 and points at the first one the player holds.
            if (items.count == 0) {
                if (this.countItemsOfType(207) > 0 || this.countItemsOfType(208) > 0) {
                    Game2.getInstance().tutorialPointer.setPosition(this.x + this.width / 2, this.y + this.height - 20);
                } else {
                    Game2.getInstance().tutorialPointer.setPosition(this.x + 160, this.y + 10);
                }
                Game2.getInstance().tutorialPointer.visible = true;
            } else if (this.overlay == null) {
                if (Unit.current().countItem(207) > 0) {
                    int[] slotPos = Unit.current().findItemSlot(207);
                    if (slotPos != null) {
                        Game2.getInstance().tutorialPointer.setPosition(this.x + slotPos[0] + 15, this.y + 25 + slotPos[1] + 15);
                    }
                } else if (Unit.current().countItem(208) > 0) {
                    int[] slotPos = Unit.current().findItemSlot(208);
                    if (slotPos != null) {
                        Game2.getInstance().tutorialPointer.setPosition(this.x + slotPos[0] + 15, this.y + 25 + slotPos[1] + 15);
                    }
                } else {
                    Game2.getInstance().tutorialPointer.setPosition(this.x + 70, this.y + 10);
                }
                Game2.getInstance().tutorialPointer.visible = true;
            }
        } else if (Client.getInstance().itemCount == 10 && Client.getInstance().currentLevel == 5) {
            this.positionTooltip(381);
        } else if (Client.getInstance().itemCount == 11 && Client.getInstance().currentLevel == 5) {
            // At this stage, a bag without item 382 sends the pointer to the lower-left corner,
            // and a bag that has it sends the pointer to the confirm area. On other pages the
            // pointer always goes to (70, 10), whether or not an overlay is open.
            if (items.count == 0) {
                if (this.countItemsOfType(382) == 0) {
                    Game2.getInstance().tutorialPointer.setPosition(this.x + 40, this.y + this.height - 35);
                } else {
                    Game2.getInstance().tutorialPointer.setPosition(this.x + this.width / 2, this.y + this.height - 20);
                }
                Game2.getInstance().tutorialPointer.visible = true;
            } else {
                Game2.getInstance().tutorialPointer.setPosition(this.x + 70, this.y + 10);
                Game2.getInstance().tutorialPointer.visible = true;
            }
        }
    }

    /**
     * Appends every non-null item whose id is in the list below to cellList without clearing it
     * first; other ids and nulls are skipped.
     */
    @Override
    public final void setCells(Item[] items) {
        int i = 0;
        while (i < items.length) {
            Item item = items[i];
            if (item != null) {
                int id = item.id;
                // only these item types are accepted into the bag
                if (id == 171 || id == 172 || id == 173 || id == 355 || id == 356 || id == 357 || id == 358 || id == 359 || id == 360 || id == 361 || id == 362 || id == 363) {
                    this.cellList.add(item);
                }
            }
            ++i;
        }
    }
}
