/*
 * Screen panel that previews what an input item breaks down into and sends the request to the
 * server. The player places an item in craftSlots[0]. initBoard then builds a rewritten preview
 * copy in craftSlots[1], fills up to sixteen result slots and computes requiredGold from the
 * chosen source. tick re-runs initBoard whenever the input's properties change. Pressing the
 * code-0 button opens a confirm dialog, and its callback code 2001 sends the packet. The cooldowns
 * counters make the warning texts in paint blink after a refused attempt.
 */
package app.game;

import app.text.NameTranslations;
import java.util.Vector;

public final class InventoryScreen4 extends ItemTabPanel
{
    /**
     * While true, tick disables the selector and keeps the board as it is. selectItem clears it
     * and empties both craft slots.
     */
    public boolean busy;
    private Button backButton;
    /**
     * Result items shown in the 4-by-4 grid. initBoard stores at most this many.
     */
    public Item[] itemSlots = new Item[16];
    /**
     * Cost in gold computed by initBoard and checked against the unit's goldLeft by tryCraft and
     * paint.
     */
    private int requiredGold;
    /**
     * Source stacks that initBoard turns into result items. Selector entry 0 uses all of them, and
     * entry n uses element n-1.
     */
    public Vector sellableItems = new Vector();
    /**
     * Blink countdowns: [0] is set when busy or short of gold and flashes the cost text, [1] is
     * set when there is no input and flashes the no-item text. tick decrements each toward zero.
     */
    public int[] cooldowns = new int[2];
    /**
     * properties string of the input item at the last rebuild, compared in tick to detect a
     * change.
     */
    private String lastKey = "";
    private GridSelector[] buttons10;
    public Emitter effect;
    public ScrollList selector;
    // [0] the input item, [1] its preview copy.
    public Item[] craftSlots;

    public InventoryScreen4(final ScreenManager manager) {
        super(manager, new String[] { NameTranslations.tabNames[5], NameTranslations.tabTwo });
        // One two-element array is shared by three fields, so clearing or filling it through any
        // of them shows in all.
        this.craftSlots = this.pendingAlt = this.extraSlots = new Item[2];
        (this.buttons10 = new GridSelector[3])[0] = new GridSelector((byte)1, 14, this.contentTop() + 20, 30, 30, 30, 1, 1);
        this.buttons10[1] = new GridSelector((byte)1, 104, this.contentTop() + 20, 30, 30, 30, 1, 1);
        this.buttons10[2] = new GridSelector((byte)1, 162, this.contentTop() + 20, 128, 128, 32, 4, 4);
        this.addRowEntry(this.backButton = this.newLabel(this.width - 70, this.height - 33, NameTranslations.Split, this, 0, -8), 0);
        // List code 1004 is the code handleEvent(int, ...) reacts to by rebuilding the board when
        // the selection changes.
        final ListData listData = new ListData(1004, new String[] { "" });
        (this.selector = this.newList(14, this.contentTop() + 178, 100, listData.labels.length, listData, this, 1)).setEnabled(true);
        this.selector.setSelected(0);
        this.addRowEntry(this.selector, 0);
    }

    /**
     * Clears the selection of all three selectors before marking the clicked one, so at most one
     * cell is highlighted at a time.
     */
    private void selectCell(final Slider button, final int index) {
        for (int i = 0; i < this.buttons10.length; ++i) {
            this.buttons10[i].selected = -1;
        }
        button.selected = index;
    }

    /**
     * Requires a non-null craftSlots[0]. Both callers check this first.
     */
    private void initBoard() {
        for (int i = 0; i < this.itemSlots.length; ++i) {
            this.itemSlots[i] = null;
        }
        this.requiredGold = 0;
        // Recording the key here stops tick from rebuilding every frame. It rebuilds only when the
        // input's properties differ from this value.
        this.lastKey = this.craftSlots[0].properties;
        // The preview is a copy, so rewriting its stats and properties below leaves the input item
        // untouched.
        this.craftSlots[1] = this.craftSlots[0].createCopy();
        final ItemStack[] stats = this.craftSlots[1].getStats();
        if (stats != null) {
            final Vector sources = new Vector();
            final Vector kept = new Vector();
            // Stats of category 2 or 50 are kept on the preview whatever source is chosen.
            for (int i = 0; i < stats.length; ++i) {
                if (stats[i].getItemInfo().category == 2 || stats[i].getItemInfo().category == 50) {
                    kept.add(stats[i]);
                }
            }
            final int selected = this.selector.model.count;
            ItemStack weaponMaterial = null;
            ItemStack equipmentMaterial = null;
            ItemStack skillMaterial = null;
            // Entry 0 takes every sellable stack as a source and keeps special stats with their
            // level reset to 0.
            if (selected == 0) {
                sources.addAll(this.sellableItems);
                for (int i = 0; i < stats.length; ++i) {
                    final ItemStack stack = stats[i];
                    if (stack.isSpecialItem()) {
                        stack.setLevel(0);
                        kept.add(stack);
                    }
                }
            }
            else {
                // Otherwise only one source is used. The loop remembers the stats with ids 349,
                // 350 and 298 as materials. It drops the n-th weapon-or-armor stat, where n is the
                // selected entry, and lowers the matching material's level to its values[1] minus
                // one. Example: with entry 2 and two weapon stats, the first makes matchCount 1
                // and is kept, and the second makes it 2, so it is dropped.
                sources.add(this.sellableItems.get(selected - 1));
                int matchCount = 0;
                for (int i = 0; i < stats.length; ++i) {
                    final ItemStack stack = stats[i];
                    if (stack.getItemInfo().id == 349) {
                        weaponMaterial = stack;
                    }
                    else if (stack.getItemInfo().id == 350) {
                        equipmentMaterial = stack;
                    }
                    else if (stack.getItemInfo().id == 298) {
                        skillMaterial = stack;
                    }
                    if (stack.isWeaponOrArmor()) {
                        ++matchCount;
                        if (matchCount == this.selector.model.count) {
                            if (stack.getItemInfo().category == 17) {
                                weaponMaterial.setLevel(weaponMaterial.values[1] - 1);
                            }
                            else if (stack.isEquipment()) {
                                equipmentMaterial.setLevel(equipmentMaterial.values[1] - 1);
                            }
                            else if (stack.getItemInfo().category == 8) {
                                skillMaterial.setLevel(skillMaterial.values[1] - 1);
                            }
                            // continue skips the kept.add below, which is what removes the
                            // selected stat from the preview.
                            continue;
                        }
                    }
                    else if (kept.contains(stack)) {
                        // Avoids adding a category-2 or category-50 stat a second time.
                        continue;
                    }
                    kept.add(stack);
                }
            }
            // Stats whose values[0] is 370 or whose category is 18 are always kept, added only if
            // not already present.
            for (int i = 0; i < stats.length; ++i) {
                final ItemStack stack = stats[i];
                if ((stack.values[0] == 370 || stack.getItemInfo().category == 18) && !kept.contains(stats[i])) {
                    kept.add(stats[i]);
                }
            }
            // Turns each source with a non-negative type code into a result Item. Category 17 and
            // equipment stacks carry their joined values as properties. Category-8 stacks get
            // experience summed over skillExp[0..level] inclusive, so level 2 gives
            // skillExp[0]+skillExp[1]+skillExp[2]. Other categories yield nothing.
            final Vector items = new Vector();
            for (int i = 0; i < sources.size(); ++i) {
                final ItemStack stack = (ItemStack)sources.get(i);
                final int typeCode = stack.getTypeCode();
                if (typeCode >= 0) {
                    if (stack.getItemInfo().category == 17 || stack.isEquipment()) {
                        final Item item = new Item(typeCode, true);
                        item.properties = stack.joinValues();
                        items.add(item);
                    }
                    else if (stack.getItemInfo().category == 8) {
                        final int level = stack.values[3];
                        int exp = 0;
                        for (int j = 0; j <= level; ++j) {
                            exp += Game.getInstance().skillExp[j];
                        }
                        items.add(new Item(typeCode, true, exp));
                    }
                }
            }
            // The preview's properties are rebuilt from the kept stats only.
            this.craftSlots[1].properties = Item.joinDescriptions(kept);
            int otherTotal = 0;
            // Kind-32 quantities go into requiredGold and all others into otherTotal. The loop
            // adds the 17th item's quantity before it breaks, and items after that are neither
            // stored nor counted.
            for (int i = 0; i < items.size(); ++i) {
                final Item item = (Item)items.get(i);
                if (item.getInfo().kind == 32) {
                    this.requiredGold += item.getQuantity();
                }
                else {
                    otherTotal += item.getQuantity();
                }
                if (i >= this.itemSlots.length) {
                    break;
                }
                this.itemSlots[i] = item;
            }
            // Example: kind-32 total 1000 and other total 5 give 1000/200 + 5 = 10. Integer
            // division means a kind-32 total under 200 adds nothing.
            this.requiredGold = this.requiredGold / 200 + otherTotal;
        }
    }

    /**
     * With confirmed true it only opens a dialog whose callback code 2001 calls back with false.
     * The false path sends packet -47 carrying the input's container, slot and the selector's
     * count.
     */
    private void tryCraft(final boolean confirmed) {
        try {
            // A refused attempt starts a 50-tick countdown that paint shows by blinking the
            // matching text.
            if (this.busy || Unit.current().goldLeft < this.requiredGold) {
                cooldowns[0] = 50;
            }
            else if (craftSlots[0] == null) {
                cooldowns[1] = 50;
            }
            else if (craftSlots[0] == null) {
                Game.getInstance().display.sendChatMessage(NameTranslations.noItemText, -65536);
            }
            else if (confirmed) {
                Game.getInstance().display.showConfirmDialog(Util.format(NameTranslations.confirmFormat, NameTranslations.tabNames[5].toLowerCase() + " " + selector.getSelectedLabel().toLowerCase()) + Util.format(NameTranslations.costSuffixFormat, Util.intToString(requiredGold)), 2001, this);
            }
            else {
                Packet packet = new Packet((byte) -47);
                packet.writeByte(this.craftSlots[0].container);
                packet.writeInt(this.craftSlots[0].slot);
                packet.writeByte(this.selector.model.count);
                packet.sendIfConnected();
            }
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Code 1004 comes from the list created in the constructor. Changing the selected entry
     * recomputes preview, results and cost.
     */
    @Override
    public final void handleEvent(final int code, final Object data, final Callback source) {
        super.handleEvent(code, data, source);
        if (code == 1004 && this.craftSlots[0] != null) {
            this.initBoard();
        }
    }

    @Override
    public final void handleEvent(final ClickRegion region, final int x, final int y) {
        // Code 0 on the last panel index closes the screen.
        if (items.count == this.getItemCount() && region.code == 0) {
            super.onClosed();
        }
        super.handleEvent(region, x, y);
        // The grid and button codes are handled only when items.count is 0, the same condition
        // under which createItems registers the 1001–1003 regions.
        if (items.count == 0) {
            switch (region.code) {
                case 0: {
                    this.tryCraft(true);
                    break;
                }
                case 1001: {
                    this.cellCount = 1;
                    this.selectCell(region.anchor, region.anchor.selected);
                    // cellCount is set before placing the widget: 1 for the input cell, 10 for the
                    // preview and result cells.
                    this.focusWidget = CellRenderer.placeInGridCell(region, this, this.craftSlots[0]);
                    if (this.craftSlots[0] == null) {
                        // With no input selected, switches to item index 2 and shows a hint
                        // message instead of an item widget.
                        this.selectItem(2);
                        Game.getInstance().display.sendChatMessage(NameTranslations.noSelectionText, -1);
                        break;
                    }
                    break;
                }
                case 1002: {
                    this.cellCount = 10;
                    this.selectCell(region.anchor, region.anchor.selected);
                    this.focusWidget = CellRenderer.placeInGridCell(region, this, this.craftSlots[1]);
                    break;
                }
                case 1003: {
                    try {
                        this.cellCount = 10;
                        this.selectCell(region.anchor, region.anchor.selected);
                        // A selected index outside itemSlots, such as -1, throws, and the empty
                        // catch ignores the click.
                        this.focusWidget = CellRenderer.placeInGridCell(region, this, this.itemSlots[region.anchor.selected]);
                    }
                    catch (Exception ex) { }
                    break;
                }
                // Confirm-dialog callback code from tryCraft(true): this call sends the request.
                case 2001: {
                    this.tryCraft(false);
                    break;
                }
            }
        }
    }

    @Override
    public final Vector createItems() {
        final Vector items = super.createItems();
        if (this.items.count == 0) {
            for (int i = 0; i < this.buttons10.length; ++i) {
                // Codes 1001 to 1003 are the ones handleEvent(ClickRegion, ...) switches on.
                items.addElement(this.buttons10[i].createNodeAt(i + 1001, this));
            }
        }
        return items;
    }

    @Override
    public final void onClosed() {
        super.onClosed();
    }

    @Override
    public final void paint(final Graphics g) {
        if (this.getItemCount() <= 0) {
            this.drawDialog(g, this.x, this.y, this.width, this.height, NameTranslations.dialogTitle, (byte)2, this.hasFooter);
        }
        else {
            super.paint(g);
        }
        if (items.count == 0) {
            // Blinks while counting down from 50. Example: 50 % 12 = 2 hides the text and 47 % 12
            // = 11 shows it. At 0 it stays visible.
            if (this.cooldowns[1] == 0 || this.cooldowns[1] % 12 > 5) {
                TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.noItemText, 14, this.contentTop() + 11, 0, -10831436, -16777216);
            }
            CellRenderer.drawItemLabeled(g, this.buttons10[0].x, this.buttons10[0].y, this.craftSlots[0], this.buttons10[0].selected >= 0, NameTranslations.EquipmentLabel);
            CellRenderer.drawItemLabeled(g, this.buttons10[1].x, this.buttons10[1].y, this.craftSlots[1], this.buttons10[1].selected >= 0, NameTranslations.bagLabel);
            // The animation frame steps every three frames through three values, 65 down to 63.
            Icons.drawAnimated(g, 95, 0, 65 - Game.getInstance().frameCounter / 3 % 3, this.contentTop() + 25, 20);
            if (this.busy) {
                if (this.cooldowns[0] == 0 || this.cooldowns[0] % 12 > 5) {
                    TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.waitingText, this.selector.x, this.contentTop() + 70, 0, -2560, -16777216);
                }
            }
            else if (this.craftSlots[0] != null && (this.cooldowns[0] == 0 || this.cooldowns[0] % 12 > 5)) {
                if (Unit.current().goldLeft < this.requiredGold) {
                    TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.format(NameTranslations.needGoldFormat, Util.intToString(this.requiredGold)), this.selector.x, this.contentTop() + 70, 0, -65536, -16777216);
                }
                else {
                    TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.format(NameTranslations.needGoldFormat, Util.intToString(this.requiredGold)), this.selector.x, this.contentTop() + 70, 0, -30976, -16777216);
                }
            }
            this.drawChild(g, this.buttons10[2]);
            for (int row = 0; row < this.buttons10[2].itemCount; ++row) {
                for (int col = 0; col < this.buttons10[2].cellHeight; ++col) {
                    // itemSlots is indexed as cellHeight*row + col, and the highlight compares
                    // itemCount*row + col with selected.
                    CellRenderer.drawItemWithLabel(g, this.buttons10[2].cellWidth * col, this.buttons10[2].cellWidth * row, this.itemSlots[this.buttons10[2].cellHeight * row + col], this.buttons10[2].itemCount * row + col == this.buttons10[2].selected, "");
                }
            }
            this.drawExtras(g);
            if (this.effect != null) {
                this.effect.paintChildrenAt(g, this.buttons10[1].x + this.buttons10[1].cellWidth / 2, this.buttons10[1].y + this.buttons10[1].cellWidth / 2);
            }
        }
        else {
            // On any other panel index the cell list is rebuilt instead.
            this.rebuildCells();
        }
    }

    @Override
    public final void tick() {
        super.tick();
        if (items.count == 0) {
            // Not busy: a present input enables the selector and rebuilds if there is no preview
            // yet or its properties changed. A missing input clears results, cost and preview.
            if (!this.busy) {
                if (this.craftSlots[0] != null) {
                    this.selector.setEnabled(true);
                    if (this.craftSlots[1] == null || !this.lastKey.equals(this.craftSlots[0].properties)) {
                        this.initBoard();
                    }
                }
                else {
                    for (int i = 0; i < this.itemSlots.length; ++i) {
                        this.itemSlots[i] = null;
                    }
                    this.requiredGold = 0;
                    this.craftSlots[1] = null;
                    this.selector.setEnabled(true);
                }
            }
            else {
                // Disabling the selector while busy keeps the selection from changing while a
                // request is pending.
                this.selector.setEnabled(false);
            }
            for (int i = 0; i < this.buttons10.length; ++i) {
                this.buttons10[i].update();
            }
        }
        if (this.effect != null) {
            this.effect.tickRemove();
            // The effect is dropped once isHeld reports true after its tickRemove step.
            if (this.effect.isHeld()) {
                this.effect = null;
            }
        }
        // Countdowns run once per tick and stop at zero, which paint treats as always visible.
        for (int i = 0; i < this.cooldowns.length; ++i) {
            if (this.cooldowns[i] > 0) {
                --this.cooldowns[i];
            }
        }
    }

    /**
     * Switching items while busy ends the busy state and empties both craft slots, and with them
     * pendingAlt and extraSlots, which share the array.
     */
    @Override
    public final void selectItem(final int index) {
        super.selectItem(index);
        if (this.busy) {
            this.busy = false;
            for (int i = 0; i < this.craftSlots.length; ++i) {
                this.craftSlots[i] = null;
            }
        }
    }

    /**
     * Appends each non-null valid item to cellList. Nothing already in cellList is removed first.
     */
    @Override
    public final void setCells(final Item[] items) {
        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null && items[i].isValid()) {
                cellList.add(items[i]);
            }
        }
    }
}
