/*
 * Moves the current unit's items onto a 20-slot board and sends the board to the server as one
 * packet. initBoard takes each item matching the selected mode (defensive or not) and the level
 * limit out of Unit.current().items and puts it on the board. onClosed returns every board item to
 * the unit entry indexed by its slot. tick sums the board's level costs to find the reachable
 * level, and paint shows that progress along with blinking warnings driven by the cooldowns.
 * Region codes 1001 and 1002 from the two grid panels open item details, 2002 reloads the board,
 * and 0 or a confirmed dialog 2001 sends it.
 */
package app.game;

import java.util.Vector;

public final class PlayScreen2 extends CityScreen {
    /**
     * Shown in panel 0. selectItem(1) and initBoard reselect its slot through selectFirst before
     * clearing it.
     */
    public Item heldItem;
    /**
     * Drawn at the center of panel 0; tick drops it once isHeld returns true.
     */
    public Emitter overlay;
    /**
     * The board, where null means an empty slot. paint reads it row by row as row * cellHeight +
     * column.
     */
    public Item[] inventory = new Item[20];
    private GridSelector[] panels = new GridSelector[2];
    /**
     * totalCost, levelIndex and itemCount are recomputed by tick from the board whenever
     * items.count is 0.
     */
    private long totalCost = 0;
    private int levelIndex = 0;
    private int itemCount = 0;
    private OptionButton[] modeButtons = new OptionButton[2];
    /**
     * Frame counters set to 50 when sending is refused: index 1 for too few items, index 0 for
     * being at the last level. Each tick lowers them, and paint blinks the matching text while
     * they are nonzero.
     */
    public int[] cooldowns = new int[2];
    private Button backButton;
    private Button startButton;
    public ScrollList levelSelector;
    private ItemList modeGroup;

    public PlayScreen2(ScreenManager manager) {
        super(manager, new String[]{Strings.Strings.playScreenTitles[0]});
        // Panel 0 holds the held item and panel 1 the board. Their array indices become region
        // codes 1001 and 1002 in createItems.
        this.panels[0] = new GridSelector((byte) 1, 193, this.contentTop() + 19, 30, 30, 30, 1, 1);
        this.panels[1] = new GridSelector((byte) 1, 14, this.contentTop() + 19, 128, 160, 32, 5, 4);

        this.backButton = this.newLabel(width - 70, height - 33, Strings.Strings.confirmLabel, this, 0, -8);
        this.addRowEntry(this.backButton, 0);

        this.startButton = this.newLabel(109, height - 33, Strings.Strings.reloadLabel, this, 2002, -8);
        this.addRowEntry(this.startButton, 0);

        ListData model = new ListData(2000, Strings.Strings.levelOptions);
        int count = model.labels.length;
        // The model's count is the level limit that initBoard uses. On event 2000 it is saved as
        // config byte 7, the byte restored just below.
        this.levelSelector = this.newList(14, height - 32, 90, count, model, this, 1);

        this.levelSelector.setSelected(ConfigStore.getInstance().getByte(7));
        this.addRowEntry(this.levelSelector, 0);

        this.modeGroup = new ItemList(0, 1);
        this.modeButtons[0] = this.newChoice(149, this.contentTop() + 58, Strings.Strings.firstModeLabel, this, this.modeGroup);
        this.modeButtons[1] = this.newChoice(149, this.contentTop() + 78, Strings.Strings.secondModeLabel, this, this.modeGroup);
        this.addRowEntry(this.modeButtons[0], 0);
        this.addRowEntry(this.modeButtons[1], 0);
        // Consumed once, so only the first screen built after the flag is set fills its board
        // automatically.
        if (OptionsScreen3.pendingFlagB) {
            OptionsScreen3.pendingFlagB = false;
            this.initBoard();
        }
    }

    /**
     * Clears the selection in both panels first, so at most one cell across the screen is
     * selected.
     */
    private void selectCell(Slider view, int index) {
        int i = 0;

        while (i < this.panels.length) {
            this.panels[i].selected = -1;
            ++i;
        }

        view.selected = index;
    }

    /**
     * Scans the unit's items in order and adds each non-null, available item whose defensive flag
     * matches the mode and whose requiredLevel is at most the limit. It stops after 20 matches,
     * then calls tick so the totals update at once.
     */
    private void initBoard() {
        if (this.heldItem != null) {
            this.selectFirst(this.heldItem.slot);
        }

        this.heldItem = null;
        int levelLimit = this.levelSelector.model.count;
        boolean defense = this.modeGroup.selected != 0;
        int count = 0;

        for (int i = 0; i < Unit.current().items.length && count < this.inventory.length; i++) {
            if (Unit.current().items[i] != null && Unit.current().items[i].defensive == defense && Unit.current().items[i].isAvailable() && Unit.current().items[i].info().requiredLevel <= levelLimit) {
                this.addItem(Unit.current().items[i]);
                count++;
            }
        }

        this.tick();
    }

    /**
     * Refuses with fewer than 2 items or when no next level exists, starting a 50-tick warning.
     * With confirm set and an item that doesn't match the mode, it opens dialog 2001 instead; that
     * dialog calls back with confirm false.
     */
    private void sendInventory(boolean confirm) {
        try {
            if (this.itemCount < 2) {
                this.cooldowns[1] = 50;
                return;
            }

            if (this.levelIndex + 1 >= Game.getInstance().levelCosts.length) {
                this.cooldowns[0] = 50;
                return;
            }

            // looks for items that do not match the selected mode
            boolean mixed = false;
            int i;
            if (this.modeGroup.selected == 0) {
                for (i = 0; i < this.inventory.length; ++i) {
                    if (this.inventory[i] != null && this.inventory[i].defensive) {
                        mixed = true;
                        break;
                    }
                }
            } else {
                for (i = 0; i < this.inventory.length; ++i) {
                    if (this.inventory[i] != null && !this.inventory[i].defensive) {
                        mixed = true;
                        break;
                    }
                }
            }

            int slot;
            if (confirm && mixed) {
                Game.getInstance().screenManager.showConfirmDialog(Strings.Strings.mixedItemsConfirm, 2001, this);
                return;
            }

            // mode flag, number of items, then the id of every item
            Packet packet = new Packet((byte) 108);
            packet.writeBoolean(this.modeGroup.selected != 0);
            int count = 0;
            slot = 0;

            // The first pass counts non-null slots and the second writes each item's slot as an
            // int, in board order. For example, items in slots 0 and 3 give count 2, then two
            // ints.
            while (true) {
                if (slot >= this.inventory.length) {
                    packet.writeByte(count);
                    slot = 0;

                    while (true) {
                        if (slot >= this.inventory.length) {
                            packet.sendIfConnected();
                            break;
                        }

                        if (this.inventory[slot] != null) {
                            packet.writeInt(this.inventory[slot].slot);
                        }

                        ++slot;
                    }

                    return;
                }

                if (this.inventory[slot] != null) {
                    ++count;
                }

                ++slot;
            }
        } catch (Exception e) {
            Util.logException(e);
        }
    }

    /**
     * Uses the first empty slot, and clears the unit's entry at index item.slot once a slot took
     * the item. Errors are logged, not thrown.
     */
    private void addItem(Item item) {
        try {
            for (int slot = 0; slot < this.inventory.length; ++slot) {
                if (this.inventory[slot] == null) {
                    this.inventory[slot] = item;
                    // When the board is full, the loop ends without placing the item, and the unit
                    // entry is left as it was.
                    Unit.current().items[item.slot] = null;
                    break;
                }
            }
        } catch (Exception e) {
            Util.logException(e);
        }
    }

    @Override
    public final void handleEvent(int id, Object value, Callback source) {
        // Stores the selector's count as config byte 7; every other id is ignored.
        if (id == 2000) {
            ConfigStore.getInstance().setByte(7, this.levelSelector.model.count);
            return;
        }
    }

    @Override
    public final void handleEvent(ClickRegion region, int touchX, int touchY) {
        // When items.count equals tabCount() and the code is 0, onClosed runs first and returns
        // all board items before super handles the click.
        if (this.items.count == this.getItemCount() && region.code == 0) {
            this.onClosed();
        }

        super.handleEvent(region, touchX, touchY);
        // The board's own actions run only while items.count is 0.
        if (this.items.count == 0) {
            switch (region.code) {
                case 0 -> {
                    this.sendInventory(true);
                    return;
                }
                case 1001 -> {
                    // After selecting, an empty held cell switches to item list 1 and posts a chat
                    // notice.
                    this.selectCell(region.anchor, region.anchor.selected);
                    this.focusWidget = CellRenderer.openDetails(region, this, this.heldItem);
                    if (this.heldItem == null) {
                        this.selectItem(1);
                        Game.getInstance().screenManager.sendChatMessage(Strings.Strings.noItemSelectedMessage, -1);
                        return;
                    }
                }
                case 1002 -> {
                    try {
                        this.selectCell(region.anchor, region.anchor.selected);
                        // A selection outside the array, such as -1, throws on the array read and
                        // is ignored.
                        this.focusWidget = CellRenderer.openDetails(region, this, this.inventory[region.anchor.selected]);
                    } catch (Exception e) {
                    }

                    return;
                }
                case 2001 -> {
                    this.sendInventory(false);
                    return;
                }
                case 2002 -> {
                    this.initBoard();
                    return;
                }
                default -> {
                    return;
                }
            }
        }
    }

    @Override
    public final Vector createItems() {
        Vector items = super.createItems();
        // Panel regions are added only while items.count is 0, with codes 1001 for the held panel
        // and 1002 for the board.
        if (this.items.count == 0) {
            for (int i = 0; i < this.panels.length; ++i) {
                items.addElement(this.panels[i].createRegion(i + 1001, this));
            }
        }

        return items;
    }

    @Override
    public final void onClosed() {
        super.onClosed();

        // gives every item on the board back to the unit
        for (int i = 0; i < this.inventory.length; ++i) {
            if (this.inventory[i] != null) {
                // Unit items are indexed by item slot, the same entry addItem cleared.
                Unit.current().items[this.inventory[i].slot] = this.inventory[i];
                this.inventory[i] = null;
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        try {
            // With no items, only the titled frame is drawn, not the base screen.
            if (this.getItemCount() <= 0) {
                this.drawFrame(g, this.x, this.y, this.width, this.height, Strings.Strings.frameTitle, (byte) 2, this.hasFooter);
            } else {
                super.paint(g);
            }

            if (this.items.count == 0) {
                // Hidden while count % 12 is 0 to 5. For example, at 50 (remainder 2) it is
                // hidden, and at 47 (remainder 11) it shows.
                if (this.cooldowns[1] == 0 || this.cooldowns[1] % 12 > 5) {
                    TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.Strings.inventoryHeader, 14, this.contentTop() + 11, 0, -10831436, -16777216);
                }

                GridSelector heldPanel = this.panels[0];
                CellRenderer.drawCell(g, heldPanel.x, heldPanel.y, this.heldItem, heldPanel.selected >= 0, Strings.Strings.emptySlotLabel);
                // The frame index cycles 158, 157, 156, changing every 3 frames.
                Icons.drawIcon(g, 95, 0, 158 - Game.getInstance().frameCount / 3 % 3, this.contentTop() + 25, 20);
                // Progress appears only when the board holds more than one item with a positive
                // total cost.
                if (this.totalCost > 0 && this.itemCount > 1) {
                    if (this.levelIndex + 1 >= Game.getInstance().levelCosts.length) {
                        if (this.cooldowns[0] == 0 || this.cooldowns[0] % 10 > 5) {
                            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.Strings.maxLevelMessage, 149, this.contentTop() + 108, 0, -6488, -16777216);
                        }
                    } else {
                        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.Strings.nextLevelLabel + " " + (this.levelIndex + 2), 149, this.contentTop() + 108, 0, -1, -16777216);
                        // Computed in long arithmetic. For example, a total of 150 against a
                        // next-level cost of 300 shows 50%.
                        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.Strings.progressLabel + " " + this.totalCost * 100L / Game.getInstance().levelCosts[this.levelIndex + 1] + "%", 149, this.contentTop() + 124, 0, -1, -16777216);
                        if (this.modeGroup.selected == 0) {
                            // The first mode shows a third of the next level's price, with integer
                            // division, so 100 shows 33.
                            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.format(Strings.Strings.firstModeCostFormat, Util.formatNumber(Game.getInstance().levelPrices[this.levelIndex + 1] / 3)), 149, this.contentTop() + 140, 0, -1, -16777216);
                        } else {
                            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.format(Strings.Strings.secondModeCostFormat, Util.formatNumber(Game.getInstance().levelPrices[this.levelIndex + 1])), 149, this.contentTop() + 140, 0, -1, -16777216);
                        }
                    }
                }

                this.beginPanel(g, this.panels[1]);
                int cellIndex = 0;

                // Rows come from itemCount and columns from cellHeight, which matches the
                // inventory index used below.
                for (int row = 0; row < this.panels[1].itemCount; ++row) {
                    for (int column = 0; column < this.panels[1].cellHeight; ++column) {
                        CellRenderer.drawCell(g, column * this.panels[1].itemSize, row * this.panels[1].itemSize, this.inventory[row * this.panels[1].cellHeight + column], cellIndex == this.panels[1].selected, "");
                        ++cellIndex;
                    }
                }

                this.endPanel(g);
                if (this.overlay != null) {
                    this.overlay.paintChildrenAt(g,
                            this.panels[0].x + this.panels[0].itemSize / 2,
                            this.panels[0].y + this.panels[0].itemSize / 2);
                }
            }
        } catch (Exception e) {
            Util.logException(e);
        }
    }

    @Override
    public final void tick() {
        try {
            super.tick();
            if (this.items.count == 0) {
                this.itemCount = 0;
                this.levelIndex = 0;
                this.totalCost = 0;

                int i;
                for (i = 0; i < this.inventory.length; ++i) {
                    if (this.inventory[i] != null) {
                        ++this.itemCount;
                        // An item's level indexes levelCosts, so its cost is the cost of its own
                        // level.
                        this.totalCost += Game.getInstance().levelCosts[this.inventory[i].level];
                    }
                }

                // highest level whose cost is below the total
                if (this.totalCost > 0) {
                    // Walks down from the last index while the total does not exceed the cost,
                    // ending at the highest index whose cost is below the total, or -1. For
                    // example, costs {0, 100, 300} with a total of 150 end at 1, so level 3 is
                    // shown with progress against 300.
                    for (this.levelIndex = Game.getInstance().levelCosts.length - 1; this.levelIndex >= 0 && this.totalCost <= Game.getInstance().levelCosts[this.levelIndex]; --this.levelIndex) {
                    }
                }

                for (i = 0; i < this.panels.length; ++i) {
                    this.panels[i].update();
                }
            } else {
                // While items.count is nonzero, the base list cells are rebuilt instead of the
                // board totals.
                this.rebuildCells();
            }

            if (this.overlay != null) {
                this.overlay.tickRemove();
                if (this.overlay.isHeld()) {
                    this.overlay = null;
                }
            }

            // Counts down one per tick and stops at 0.
            for (int i = 0; i < this.cooldowns.length; ++i) {
                if (this.cooldowns[i] > 0) {
                    this.cooldowns[i] = this.cooldowns[i] - 1;
                }
            }
        } catch (Exception e) {
            Util.logException(e);
        }
    }

    @Override
    public final void selectItem(int index) {
        super.selectItem(index);
        // Index 1 gives the held item back to the list selection and empties the held cell.
        if (index == 1) {
            if (this.heldItem != null) {
                this.selectFirst(this.heldItem.slot);
            }

            this.heldItem = null;
        }
    }

    @Override
    public final void setCells(Item[] items) {
        // Null and unavailable items are skipped, so cellList gets only usable ones.
        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null && items[i].isAvailable()) {
                this.cellList.add(items[i]);
            }
        }
    }
}
