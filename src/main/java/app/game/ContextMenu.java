/*
 * Shows a pop-up detail panel for the item of an ItemActionPanel, sized from that item's data and
 * carrying a close button, a details button and up to two action buttons copied from the owner.
 * When no suitable stats, use or trade button exists, the menu starts in compact mode, where
 * paint, tick, createItems and handleEvent all defer to the owner panel. The constructor registers
 * the menu as the owner's extraPanel. It also keeps the last item and its open time in static
 * fields shared by every instance, which drive a repeat-open shortcut. handleEvent closes the menu
 * or switches it to compact mode before forwarding clicks to the owner. tick places the menu and,
 * for certain itemCount and level combinations on the game screen, points the viewport tracker at
 * one of its buttons.
 */
package app.game;

import java.util.Vector;

public final class ContextMenu extends MapLayer {
    /**
     * Requested top-left corner for full mode, moved by the constructor so the panel fits; tick
     * applies it every frame.
     */
    private int posX;
    private int posY;
    /**
     * Set on the repeat-open path; the next paint then removes the menu from its parent.
     */
    public boolean closed;
    public ItemActionPanel owner;
    /**
     * Drawn panel height in full mode: 50 plus one increment per extra info line. The bottom
     * button row is placed 27 px above it.
     */
    private int height2;
    /**
     * Shared by all menus and compared with equals, so the repeat check spans separate menu
     * instances.
     */
    private static Item lastItem;
    /**
     * Construction time of the most recent menu; paint also uses it to hold off drawing for 100
     * ms, so a newer menu resets that delay for all of them.
     */
    private static long now;
    private static long lastOpenTime;
    /**
     * Drawn panel width in full mode; it starts at 157 and only grows.
     */
    private int width2;
    /**
     * When true, the menu acts as a pass-through to the owner panel instead of drawing its own
     * panel.
     */
    public boolean compact2;
    /**
     * Slot 0 is close, slot 1 is the copied stats/use/trade button, slot 2 is details and slot 3
     * is the optional use or put button; a null slot is skipped by createItems.
     */
    private Button[] buttons;
    /**
     * Hit widgets paired by index with buttons; replaced by createGrids in full mode.
     */
    private Slider[] buttonWidgets;

    public ContextMenu(int x, int y, ItemActionPanel owner) {
        this.width2 = 157;
        this.height2 = 50;
        this.buttons = new Button[5];
        this.buttonWidgets = new Slider[3];
        this.owner = owner;
        // The owner learns of this menu through extraPanel before any layout happens.
        owner.extraPanel = this;
        // The widget bounds copy the owner's, while width2 and height2 give the smaller panel
        // actually drawn inside them.
        this.setSize(owner.width, owner.height);
        this.parent = owner.parent;
        this.posX = x;
        this.posY = y;
        Button statButton = null;
        // Takes the first button in the owner's array order that matches. A Stats button always
        // qualifies; Use or Trade qualifies only if the owner has more than two buttons or sits in
        // an InventoryPanel3.
        for (int i = 0; i < owner.buttons.length; ++i) {
            if (owner.buttons[i].text.equals(Strings.StatsLabel) || (owner.buttons[i].text.equals(Strings.useLabel) && (owner.buttons.length > 2 || owner.parent instanceof InventoryPanel3)) || (owner.buttons[i].text.equals(Strings.tradeLabel) && (owner.buttons.length > 2 || owner.parent instanceof InventoryPanel3))) {
                statButton = owner.buttons[i];
                break;
            }
        }
        // The timestamp is taken before the repeat check, and it is stored as lastOpenTime only
        // when the menu opens normally.
        ContextMenu.now = System.currentTimeMillis();
        final Item item = owner.item;
        if (statButton != null) {
            // A set ownerId adds one 15 px line; paint counts the same condition when drawing info
            // lines.
            if (item.ownerId != -1L) {
                this.height2 += 15;
            }
            // A named item adds a title line: 20 px more width and 18 px more height.
            if (!item.isUnnamed() && item.name.length() > 0) {
                this.width2 += 20;
                this.height2 += 18;
            }
            final Scene screen = GameScreen2.getInstance().current;
            // Special stats add 16 px each, but only on these three screens; paint tests the same
            // screens so the drawn line count matches this height.
            if (screen instanceof UnitMenuScreen || screen instanceof ItemCombineScreen || screen instanceof InventoryScreen4) {
                final ItemStack[] properties = item.getStats();
                if (properties != null) {
                    for (int j = 0; j < properties.length; ++j) {
                        if (properties[j].isSpecialItem()) {
                            this.height2 += 16;
                        }
                    }
                }
            }
            // The width must fit the definition name with its bonus plus 32 px. For example, a 140
            // px title gives 172, which replaces 157 but not the 177 of a named item.
            final int n = TextRenderer.getTextWidth(TextRenderer.labelFont, item.getDef().name + " (+" + (int)item.bonus + ")") + 32;
            if (this.width2 < n) {
                this.width2 = n;
            }
            // Steps left 32 px at a time until the right edge fits the parent. For example, posX
            // 300, width 157 and parent 400 go 300, 268, then 236, where 393 fits.
            while (this.posX + this.width2 > this.parent.width) {
                this.posX -= 32;
            }
            // Clamps the bottom to an 8 px margin. For example, with screen height 320, panel
            // height 83 and posY 250, the total 341 exceeds 320, so posY becomes 229.
            if (this.posY + this.height2 + 8 > Game.getGame().screenHeight) {
                this.posY = Game.getGame().screenHeight - this.height2 - 8;
            }
            // Close button near the top-right corner. Action 100 is handled by handleEvent as
            // close-only, with nothing forwarded.
            this.buttons[0] = new Button(this.width2 - 17, 3, 0, 0, "", this.parent, 100, 52);
            // The bottom row starts at x 8, with buttons 50 px apart, and copies the chosen owner
            // button's text and action id.
            this.buttons[1] = new Button(8, this.height2 - 27, 50, 0, statButton.text, this.parent, statButton.actionId, 15);
            // Action 101 makes handleEvent switch the menu to compact mode.
            this.buttons[2] = new Button(58, this.height2 - 27, 50, 0, Strings.detailsLabel, this.parent, 101, 15);
            // A use button is preferred over a put button; if neither exists, slot 3 stays null
            // and gets no click region.
            Button button = owner.findUseButton();
            if (button == null) {
                button = owner.findPutButton();
            }
            if (button != null) {
                this.buttons[3] = new Button(108, this.height2 - 27, 50, 0, button.text, this.parent, button.actionId, 15);
            }
            // Starts at 1 so the close button keeps its own size.
            for (int k = 1; k < this.buttons.length; ++k) {
                if (this.buttons[k] != null) {
                    this.buttons[k].setSize(45, 20);
                }
            }
            this.buttonWidgets = createGrids(this.buttons);
            // opening the same item again within a second runs its main action directly
            if (item.equals(ContextMenu.lastItem) && ContextMenu.now - ContextMenu.lastOpenTime < 1000L) {
                // The menu is closed and unfocused before dispatching. Because compact2 is still
                // false here, the event goes through the default branch, which closes the menu and
                // forwards it to the owner.
                this.closed = true;
                this.parent.focusWidget = null;
                this.handleEvent(this.buttonWidgets[1].createNodeAt(this.buttons[1].actionId, this), 0, 0);
                // Returning skips the update of lastItem and lastOpenTime, so the stored time
                // stays at the earlier normal opening, and further repeats are measured from that
                // moment.
                return;
            }
        } else {
            // Compact from the start, so all drawing and input go to the owner panel.
            this.compact2 = true;
            if (item.equals(ContextMenu.lastItem) && ContextMenu.now - ContextMenu.lastOpenTime < 1000L) {
                this.closed = true;
                this.parent.focusWidget = null;
                // In compact mode the action comes from the owner's secondary button and its first
                // button frame; if no such button exists, nothing fires but the menu still closes.
                statButton = owner.findSecondaryButton();
                if (statButton != null) {
                    this.handleEvent(owner.buttonFrames[0].createNodeAt(statButton.actionId, this), 0, 0);
                }
                return;
            }
        }
        // Reached only on a normal opening; both repeat paths return before this point.
        ContextMenu.lastItem = item;
        ContextMenu.lastOpenTime = ContextMenu.now;
    }

    /**
     * Removes the menu from its parent; used both for explicit closing and for the closed flag in
     * paint.
     */
    private void closeMenu() {
        this.parent.removeWidget(this);
    }

    /**
     * In compact mode this targets a point 35 px in from the owner-sized widget's right edge and
     * 12 px above its bottom. Otherwise it targets 28 px right of n and 35 px below n2, or 65 px
     * below for definitions whose weight is 35, 36 or 32. The viewport is activated in both cases.
     */
    private void positionCursor(final int n, final int n2) {
        if (this.compact2) {
            Game.getGame().viewport.trackPosition(this.parent.x + this.x + this.width - 35, this.parent.y + this.y + this.height - 0x8 - 4);
        }
        else {
            final ViewportTracker viewport = Game.getGame().viewport;
            int n3;
            int n4;
            if (this.owner.item.getDef().weight != 35 && this.owner.item.getDef().weight != 36 && this.owner.item.getDef().weight != 32) {
                n3 = n + 28;
                n4 = n2 + 35;
            }
            else {
                n3 = n + 28;
                n4 = n2 + 65;
            }
            viewport.trackPosition(n3, n4);
        }
        Game.getGame().viewport.active = true;
    }

    @Override
    public final void handleEvent(final ClickRegion clickRegion, final int n, final int n2) {
        // In full mode, close (100) and details (101) are consumed here, and the background region
        // (1011) is swallowed so clicks on empty panel area do nothing. Any other code closes the
        // menu and then falls through to the owner. In compact mode, every event goes straight to
        // the owner.
        if (!this.compact2) {
            switch (clickRegion.code) {
                case 100: {
                    this.closeMenu();
                    return;
                }
                case 101: {
                    this.compact2 = true;
                    return;
                }
                case 1011: {
                    return;
                }
                default: {
                    this.closeMenu();
                    break;
                }
            }
        }
        this.owner.handleEvent(clickRegion, n, n2);
    }

    @Override
    public final Vector createItems() {
        final Vector<ClickRegion> vector = new Vector<ClickRegion>();
        if (this.compact2) {
            // Compact mode exposes the owner's regions instead of its own.
            return this.owner.createItems();
        }
        // One region per non-null button, built from the paired hit widget and carrying that
        // button's action id.
        for (int i = 0; i < this.buttonWidgets.length; ++i) {
            if (this.buttons[i] != null) {
                vector.addElement(this.buttonWidgets[i].createNodeAt(this.buttons[i].actionId, this));
            }
        }
        // A region covering the whole panel with code 1011 is added after the buttons; handleEvent
        // ignores it.
        vector.addElement(new ClickRegion(1011, 0, 0, this.width2, this.height2, null, this));
        return vector;
    }

    @Override
    public final void paint(final Graphics graphics) {
        // Menus closed on the repeat path disappear on their first paint, without drawing
        // anything.
        if (this.closed) {
            this.closeMenu();
            this.parent.focusWidget = null;
            return;
        }
        // Nothing is drawn for 100 ms after the most recent construction.
        if (System.currentTimeMillis() - ContextMenu.now < 100L) {
            return;
        }
        // The graphics fields d and e are read before the compact check and passed to drawItems
        // for the buttons.
        final int d = graphics.d;
        final int e = graphics.e;
        if (this.compact2) {
            this.owner.paint(graphics);
            return;
        }
        this.drawPanelStyled(graphics, 0, 0, this.width2, this.height2, 61, 22, 23, 1, 1);
        this.owner.drawTitle(graphics, 8, 10);
        final Item item = this.owner.item;
        // Counts the info lines under the same conditions the constructor used to grow height2:
        // name, ownerId and special stats on the three listed screens.
        int n = 0;
        if (!item.isUnnamed() && item.name.length() > 0) {
            ++n;
        }
        if (item.ownerId != -1L) {
            ++n;
        }
        final Scene screen = GameScreen2.getInstance().current;
        boolean b = false;
        if (screen instanceof UnitMenuScreen || screen instanceof ItemCombineScreen || screen instanceof InventoryScreen4) {
            final ItemStack[] properties = item.getStats();
            if (properties != null) {
                for (int i = 0; i < properties.length; ++i) {
                    if (properties[i].isSpecialItem()) {
                        b = true;
                        ++n;
                    }
                }
            }
        }
        // The b flag tells drawLines that at least one special stat line is included.
        if (n > 0) {
            this.owner.drawLines(graphics, n, b);
        }
        drawItems(graphics, this.buttons, d, e);
    }

    @Override
    public final void tick() {
        // In compact mode the menu follows the owner's position and ticks it. In full mode it
        // stays at posX and posY and keeps the button hit widgets in sync.
        if (this.compact2) {
            this.setPosition(this.owner.x, this.owner.y);
            this.owner.tick();
        }
        else {
            this.setPosition(this.posX, this.posY);
            MapLayer.updateSlots(this.buttons, this.buttonWidgets);
        }
        Game.getGame();
        // The cursor guidance below runs only when Game.isReady() is false and this menu holds its
        // parent's focus.
        if (Game.isReady()) {
            return;
        }
        if (!this.equals(this.parent.focusWidget)) {
            return;
        }
        final ItemDef target = GameScreen2.getInstance().getTarget();
        // Screen coordinates: n is the menu's x plus half of the Analytics width, and y is the
        // menu's top.
        final int n = this.parent.x + this.x + Analytics.getInstance().getWidth() / 2;
        final int y = this.parent.y + this.y;
        // Each case checks the level, the parent screen type and the item. A match points the
        // viewport at a button and returns; if nothing matches, the tracker is left unchanged.
        switch (GameScreen2.getInstance().itemCount) {
            case 0: {
                if ((GameScreen2.getInstance().currentLevel == 0 && this.owner.item.id == 168) || (GameScreen2.getInstance().currentLevel == 2 && this.owner.item.id == 724)) {
                    this.positionCursor(n, y);
                    return;
                }
                break;
            }
            case 1: {
                if (this.parent instanceof FocusScreen && (GameScreen2.getInstance().currentLevel == 1 || GameScreen2.getInstance().currentLevel == 2)) {
                    final Item item = this.owner.item;
                    final int id = item.id;
                    // Item 824, items 771 to 790, or any combinable item qualify.
                    if (id == 824 || (id >= 771 && id <= 790) || item.isCombinable()) {
                        this.positionCursor(n, y);
                        return;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            case 2: {
                if (this.parent instanceof StorageScreen && GameScreen2.getInstance().currentLevel == 1 && this.owner.item.id == 194) {
                    this.positionCursor(n, y);
                    return;
                }
                break;
            }
            case 3: {
                if (this.parent instanceof StorageScreen && GameScreen2.getInstance().currentLevel == 1 && this.owner.item.id == 379) {
                    this.positionCursor(n, y);
                    return;
                }
                break;
            }
            case 10: {
                if (GameScreen2.getInstance().currentLevel == 5 && this.parent instanceof StorageScreen) {
                    Game.getGame().viewport.trackPosition(n - 70, y - 12);
                    Game.getGame().viewport.active = true;
                    return;
                }
                break;
            }
            case 5: {
                if (GameScreen2.getInstance().currentLevel >= 9 && GameScreen2.getInstance().currentLevel <= 12) {
                    if (this.parent instanceof UnitMenuScreen) {
                        int n2 = y;
                        // Unnamed items move the target down 12 px per stat when getProperties is
                        // non-null; for example, 3 stats add 36. Named items move it up 8 px.
                        if (this.owner.item.isUnnamed()) {
                            int n3 = n2;
                            if (this.owner.item.getProperties() != null) {
                                n3 = n2 + this.owner.item.getStats().length * 12;
                            }
                            n2 = n3;
                        }
                        else {
                            n2 -= 8;
                        }
                        this.positionCursor(n, n2);
                        Game.getGame().viewport.active = true;
                        return;
                    }
                    if (this.parent instanceof ItemCombineScreen && GameScreen2.getInstance().getTarget().type == 63) {
                        if (this.owner.item.isUnnamed()) {
                            this.positionCursor(n, y + this.owner.item.getStats().length * 12);
                            return;
                        }
                        final int n4 = y - 8;
                        this.positionCursor(n, n4);
                        return;
                    }
                }
                break;
            }
            case 8: {
                // The tracker is moved only when the current unit's x and y equal the target
                // definition's power and count.
                if (GameScreen2.getInstance().currentLevel >= 0 && this.owner.item.id == 381 && target != null && Unit.current().x == target.power && Unit.current().y == target.count) {
                    Game.getGame().viewport.trackPosition(n - 35, y - 12);
                    Game.getGame().viewport.active = true;
                    return;
                }
                // Also matches, on level 7, when the menu's item has the same id as the unit's
                // armor.
                final Item armor = Unit.current().findArmor();
                if (GameScreen2.getInstance().currentLevel == 7 && armor != null && this.owner.item.id == armor.id) {
                    Game.getGame().viewport.trackPosition(n - 35, y - 12);
                    Game.getGame().viewport.active = true;
                    return;
                }
                break;
            }
            case 6: {
                if (GameScreen2.getInstance().currentLevel >= 0 && this.owner.item.id == 380 && target != null && Unit.current().x == target.power && Unit.current().y == target.count) {
                    Game.getGame().viewport.trackPosition(n - 35, y - 12);
                    Game.getGame().viewport.active = true;
                    return;
                }
                break;
            }
            case 9: {
                if (GameScreen2.getInstance().currentLevel == 10 && this.parent instanceof BrewingPanel) {
                    // At the last phase, weight 1 or 21 items choose an offset. If goldGain equals
                    // the item id, the offset is -35. Otherwise the isLocked() and locked pair
                    // picks it: true/false gives -105, true/true gives -70, false/true gives -35
                    // and false/false gives -70.
                    if (((BrewingPanel)this.parent).getPhase() == ((BrewingPanel)this.parent).getPhaseCount()) {
                        if (this.owner.item.getDef().weight == 1 || this.owner.item.getDef().weight == 21) {
                            final ItemActionPanel owner = this.owner;
                            final int n5 = GameScreen2.getInstance().goldGain;
                            final Item item2 = owner.item;
                            if (n5 != item2.id) {
                                if (this.owner.item.isLocked()) {
                                    if (!this.owner.item.locked) {
                                        Game.getGame().viewport.trackPosition(n - 105, y - 12);
                                    }
                                    else {
                                        Game.getGame().viewport.trackPosition(n - 70, y - 12);
                                    }
                                }
                                else if (this.owner.item.locked) {
                                    Game.getGame().viewport.trackPosition(n - 35, y - 12);
                                }
                                else {
                                    Game.getGame().viewport.trackPosition(n - 70, y - 12);
                                }
                            }
                            else {
                                Game.getGame().viewport.trackPosition(n - 35, y - 12);
                            }
                        }
                    }
                    else {
                        Game.getGame().viewport.trackPosition(n - 35, y - 12);
                    }
                    // Activation runs for every BrewingPanel on level 10, whichever branch above
                    // ran.
                    Game.getGame().viewport.active = true;
                    return;
                }
                break;
            }
        }
    }
}
