/*
 * Pop-up list menu that turns a string array into selectable rows, draws them in a framed list
 * with optional wrapped title text, and turns the chosen row into a server packet, a game request
 * or another screen. init builds the rows, labels, slider and close button. createItems adds the
 * slider as click region 1001, and handleEvent arms a three-tick countdown when a row is clicked;
 * tick counts it down and then dispatches. Non-negative actionCode values send the row as a
 * generic action or open a comma-split submenu, -2, -3 and -4 send fixed packets, and other values
 * look up itemCodes. tick also places the tutorial pointer while this menu is on top.
 */
package app.game;

import app.text.NameTranslations;
import java.util.Vector;

/**
 * Each constructor runs init first and only then sets target, parentId, actionCode or itemCodes,
 * so those values are not yet in place while init runs.
 */
public final class MenuScreen2 extends ActorBase {
    /**
     * Title text split into lines that fit width - 18 in the title font; empty when the title is
     * empty. The lines are drawn 14 pixels apart and count as rows when init decides whether to
     * scroll.
     */
    private Vector wrappedLines;
    /**
     * Rows actually shown: the non-empty raw items, with the '#' label part removed and the fixed
     * chat prefix added when no image matches. slider.selected, itemCodes and labels all use
     * indices into this array, not raw item indices.
     */
    private String[] entries;
    /**
     * Per-row event code, used only when actionCode is negative and not -2, -3 or -4. It stays all
     * zeros unless an event-code constructor copies codes in.
     */
    private int[] itemCodes;
    /**
     * Countdown that a row click sets to 3. tick decrements it once per call and acts on the row
     * when it reaches 0.
     */
    private int holdTicks;
    /**
     * List control holding the visible rows, the selected row and the pending row. Built in init
     * and registered as click region 1001 by createItems.
     */
    private Slider slider;
    /**
     * Button with event code 1000; handleEvent answers that code by closing the menu.
     */
    private Button scrollBar;
    /**
     * True when raw items plus title lines reach 10. It moves the slider up in init and moves the
     * title to y 15 in paint.
     */
    private boolean scrollable;
    /**
     * Entity the menu acts on. The name-based cases in tick cast it to Unit and send its name.
     */
    public Entity target;
    /**
     * Row index, in the parent menu, of the entry that opened this submenu; -1 for a top-level
     * menu. It is sent as an extra byte and changes some tutorial pointer spots.
     */
    public int parentId = -1;
    /**
     * Chooses the dispatch path in tick: 0 or more sends a generic action with this code, -2, -3
     * and -4 send fixed packets, and -1 or any other negative value uses itemCodes.
     */
    public int actionCode = -1;
    /**
     * Header for the submenu opened from each row, taken from the middle '#' part; indexed by kept
     * row.
     */
    private String[] labels;

    /**
     * Builds entries and labels from items, sizes the window from the widest plain item with a
     * 230-pixel minimum, wraps the title, then places the slider and close button. items must be
     * non-null with no null elements, because the length of each element is read.
     */
    private void init(ScreenManager screens, String title, String[] items) {
        this.parentScreen = screens;
        // Number of title lines placed above the list; stays 0 for a scrolling menu.
        int visibleItems = 0;
        // Cleared so that drawFrame in paint draws no footer.
        this.hasFooter = false;
        // labels is indexed by row and sized for every raw item, so a row without a '#' label
        // gets "" and never null.
        this.labels = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            this.labels[i] = "";
        }
        // Collects the kept rows in order. Its size at each step is the row index the next entry
        // will get, which is why labels is written at temp.size().
        Vector temp = new Vector();
        for (int i = 0; i < items.length; i++) {
            // Empty strings are dropped, so entries can be shorter than items, and after a dropped
            // item a raw index no longer matches its row.
            if (items[i].length() > 0) {
                String[] parts = Util.split(items[i], "#");
                String item = parts[0];
                // With three or more '#' parts, the first and third are joined as the row text and
                // the second becomes that row's label; any further parts are dropped. With two
                // parts only the first is kept. Example: "Give#Pick one#,a,b" gives row text
                // "Give,a,b" and label "Pick one", and the part after the comma later becomes a
                // submenu.
                if (parts.length > 2) {
                    item = parts[0] + parts[2];
                    this.labels[temp.size()] = parts[1];
                }
                // The image lookup uses the row text after the '#' parts are removed. Text that
                // names no image gets the fixed chat prefix; text that does is stored unchanged.
                if (Assets.findImage(item) == null) {
                    temp.addElement(":-chat" + item);
                } else {
                    temp.addElement(item);
                }
            }
        }
        // Copies the kept rows into a fixed array. From here on, entries.length is the row count
        // used by itemCodes, the paint loop and the bounds check in tick.
        this.entries = new String[temp.size()];
        for (int i = 0; i < temp.size(); i++) {
            this.entries[i] = (String) temp.elementAt(i);
        }
        // One code per kept row, all zero at this point. The event-code constructors replace this
        // array after init returns.
        this.itemCodes = new int[this.entries.length];
        for (int i = 0; i < this.itemCodes.length; i++) {
            this.itemCodes[i] = this.itemCodes[i];
        }
        // Starting size is 160 by 200. The measuring below only ever widens the window; the height
        // stays 200.
        this.setSize(160, 200);
        // Measures the raw items, not entries: the text before the first comma, plus 50 pixels.
        // Bodies containing '#' are skipped, so labelled rows never widen the menu. Example: a
        // 200-pixel body gives 250, which replaces the width of 160.
        for (int i2 = 0; i2 < items.length; i2++) {
            String[] parts = Util.split(items[i2], ",");
            String body = parts[0];

            if (!body.contains("#")) {
                int bodyWidth = TextRenderer.stringWidth(TextRenderer.titleFont, body) + 50;
                if (bodyWidth > this.width) {
                    this.setSize(bodyWidth, this.height);
                }
            }
        }

        // Applied after the measuring loop, so the final width is the larger of 230 and the widest
        // measured body + 50.
        if (this.width < 230) {
            this.width = 230;
        }
        // Wraps using the final width, so title line breaks follow any widening done above.
        this.wrappedLines = title.length() > 0 ? TextRenderer.wrapText(TextRenderer.titleFont, title, this.width - 18) : new Vector();
        // Uses the raw items.length, so dropped empty items still count toward the scroll
        // threshold, the slider size and the slider row count.
        int itemCount = items.length + this.wrappedLines.size();
        // Example: 9 items and 1 title line give 10, so the menu scrolls; 6 items and 2 lines give
        // 8, so it does not.
        if (itemCount >= 10) {
            // Long menus scroll and leave no room above the list for the title lines
            this.scrollable = true;
        } else {
            visibleItems = this.wrappedLines.size();
        }
        // Rows the list is sized for: title lines plus items when scrolling, otherwise just
        // items.length. Example: 6 items and 2 lines give visibleItems 2 and scrollItems 6.
        int scrollItems = itemCount - visibleItems;
        // The width is applied before the slider and button are built, so their width - 20 and
        // width - 70 use the final width.
        this.applyWidth(this.width);
        if (this.scrollable) {
            // Scrolling case: the list starts 8 pixels below contentTop, and the size argument is
            // one row less than scrollItems at 17 per row. Example: 9 items plus 1 title line give
            // (10 - 1) * 17 = 153.
            this.slider = new Slider((byte) 1, 15, this.contentTop() + (visibleItems * 14) + 8, this.width - 20, (scrollItems - 1) * 17, 17, items.length);
        } else {
            // Non-scrolling case: the list starts below the title lines, 14 pixels each plus 8.
            // Example: 2 lines and 6 items give y = contentTop() + 36 and size 6 * 17 = 102.
            this.slider = new Slider((byte) 1, 15, this.contentTop() + (visibleItems * 14) + 8, this.width - 20, scrollItems * 17, 17, items.length);
        }
        // Close button sits 70 pixels in from the right edge and 29 up from the bottom. Its code
        // 1000 is handled in handleEvent.
        this.scrollBar = this.addButton(this.width - 70, this.height - 29, NameTranslations.closeLabel, this, 1000, -8);
        // The button is enabled for every menu, scrollable or not.
        this.scrollBar.setEnabled(true);
        UiManager.getInstance().refresh();
    }

    /**
     * Returns true when the current unit's spin is at least type; otherwise shows the matching
     * message and returns false. Types 1 and 2 share the first tier text, 3 and 4 the second, and
     * 5 the third. Example: spin 2 with type 3 shows the second tier text and returns false; spin
     * 5 with type 5 returns true with no message.
     */
    static boolean hasEnough(int type) {
        boolean lack = false;
        int code = -1;
        if (Unit.current().spin < type) {
            code = type;
            lack = true;
        }
        if (lack) {
            // code always equals type here, so the switch picks the message by required tier. A
            // failing type outside 1 to 5 shows nothing.
            switch (code) {
                case 1: {
                    Game.getInstance().screenManager.showMessage(Util.format(NameTranslations.spinTooLowTitle, NameTranslations.spinTooLowTier1), -1);
                    break;
                }
                case 2: {
                    Game.getInstance().screenManager.showMessage(Util.format(NameTranslations.spinTooLowTitle, NameTranslations.spinTooLowTier1), -1);
                    break;
                }
                case 3: {
                    Game.getInstance().screenManager.showMessage(Util.format(NameTranslations.spinTooLowTitle, NameTranslations.spinTooLowTier2), -1);
                    break;
                }
                case 4: {
                    Game.getInstance().screenManager.showMessage(Util.format(NameTranslations.spinTooLowTitle, NameTranslations.spinTooLowTier2), -1);
                    break;
                }
                case 5: {
                    Game.getInstance().screenManager.showMessage(Util.format(NameTranslations.spinTooLowTitle, NameTranslations.spinTooLowTier3), -1);
                    break;
                }
            }
            // false is returned whatever the switch did, including for types that have no message.
            return false;
        }
        return true;
    }

    /**
     * Requests target 57 only when spin is at least 1. Any exception is logged and the method
     * simply returns.
     */
    private void openSettings() {
        try {
            if (MenuScreen2.hasEnough(1)) {
                GameScreen2.getInstance();
                GameScreen2.sendSetTarget(57);
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Pushes the shop screen with kind byte 78 onto this menu's screen manager, only when spin is
     * at least 1.
     */
    private void openShop() {
        try {
            if (MenuScreen2.hasEnough(1)) {
                ScreenManager screens = this.parentScreen;
                screens.pushScreen(new ShopScreen2(screens, new String[]{NameTranslations.shopTitle}, (byte) 78));
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Requests target 50 with no spin check; static because it reads no menu state. Code 201 sends
     * the same request but only at spin 4.
     */
    private static void openMap() {
        try {
            GameScreen2.getInstance();
            GameScreen2.sendSetTarget(50);
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Opens the extended target menu when spin is at least 5. Its seven codes line up with the
     * first seven kept rows of extendedTargetItems, so that array must not have more non-empty
     * items than codes.
     */
    private void openSubmenu() {
        try {
            if (MenuScreen2.hasEnough(5)) {
                ScreenManager screens = this.parentScreen;
                screens.pushScreen(new MenuScreen2(screens, "", NameTranslations.extendedTargetItems, new int[]{122, 123, 125, 126, 202, 203, 204}));
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Generic-action menu with all-zero itemCodes. actionCode 0 or more sends every row as that
     * action; -2, -3 or -4 send their fixed packets; any other negative value makes every row run
     * case 0.
     */
    public MenuScreen2(ScreenManager screens, String header, String[] items, int actionCode) {
        this.init(screens, header, items);
        this.actionCode = actionCode;
    }

    /**
     * Submenu built from a comma-split row. parentId records the parent's row, so the generic
     * packet carries both indices.
     */
    private MenuScreen2(ScreenManager screens, String header, String[] items, int actionCode, int itemIndex) {
        this.init(screens, header, items);
        this.parentId = itemIndex;
        this.actionCode = actionCode;
    }

    /**
     * Copies one event code per kept row; extra codes are ignored. eventCodes must have at least
     * entries.length elements, in kept-row order rather than raw-item order. actionCode stays -1,
     * so tick dispatches on these codes.
     */
    public MenuScreen2(ScreenManager screens, String header, String[] items, int[] eventCodes) {
        this.init(screens, header, items);
        this.itemCodes = new int[this.entries.length];
        for (int i = 0; i < this.itemCodes.length; i++) {
            this.itemCodes[i] = eventCodes[i];
        }
    }

    /**
     * Same as the event-code constructor, but also stores the entity that the name-based cases act
     * on.
     */
    public MenuScreen2(ScreenManager screens, String header, String[] items, int[] eventCodes, Entity target) {
        this.init(screens, header, items);
        this.target = target;
        this.itemCodes = new int[this.entries.length];
        for (int i = 0; i < this.itemCodes.length; i++) {
            this.itemCodes[i] = eventCodes[i];
        }
    }

    /**
     * The typed-event callback does nothing here; clicks arrive through the ClickRegion overload
     * below.
     */
    @Override
    public final void handleEvent(int type, Object source, Callback listener) {
    }

    /**
     * Lets the base class handle the click first, then reacts to this menu's two codes. 1000
     * closes the menu. 1001, the slider region, arms the three-tick countdown only when the
     * clicked region's anchor reports a selected row of 0 or more. The action itself runs later,
     * in tick.
     */
    @Override
    public final void handleEvent(ClickRegion anchor, int tx, int ty) {
        super.handleEvent(anchor, tx, ty);
        switch (anchor.code) {
            case 1000: {
                this.close();
                break;
            }
            case 1001: {
                // A click that leaves the selection negative does nothing.
                if (anchor.anchor.selected < 0) break;
                this.holdTicks = 3;
                break;
            }
        }
    }

    /**
     * Adds the slider's click region, with code 1001 and this menu as listener, to the base class
     * regions so that list clicks reach handleEvent.
     */
    @Override
    public final Vector createItems() {
        Vector regions = super.createItems();
        regions.addElement(this.slider.createNodeAt(1001, this));
        return regions;
    }

    @Override
    public final void paint(Graphics g2) {
        // Frame style byte 2 with an empty caption; the title text is drawn separately below.
        drawFrame(g2, this.x, this.y, this.width, this.height, "", (byte) 2, this.hasFooter);
        // Title lines start 10 pixels below contentTop, or at 15 when the menu scrolls.
        int start = this.contentTop() + 10;
        if (this.scrollable) {
            start = 15;
        }
        for (int i = 0; i < this.wrappedLines.size(); ++i) {
            TextRenderer.drawTextWidth(TextRenderer.titleFont, g2, (String) this.wrappedLines.elementAt(i), 10, start + (i * 14), 0, -1, -16777216);
        }
        drawListFrame(g2, this.slider);
        for (int i = 0; i < this.entries.length; i++) {
            // Only rows the slider reports as visible are drawn; each row's offset is its index
            // times itemSize.
            if (!this.slider.isRowVisible(i)) continue;
            // The selected row gets a highlight frame that is the slider width less 25 wide and
            // one row high, with its top at the row's offset.
            if (i == this.slider.selected) {
                int alpha = i * this.slider.itemSize;
                DrawUtil.drawScaledFrame(g2, -7, 0, 20, alpha, this.slider.width - 25, this.slider.itemSize);
            }
            // Only the text before the first comma is shown; the later comma parts are submenu
            // items.
            String[] parts = Util.split(this.entries[i], ",");
            String body = parts[0];
            // The pending row is drawn one pixel right and one pixel lower (x 1, y + 8 instead of
            // x 0, y + 7) and skips the normal draw.
            if (i == this.slider.pending) {
                TextRenderer.drawTextWidth(TextRenderer.titleFont, g2, body, 1, i * this.slider.itemSize + 8, 0, -1, -16777216);
                continue;
            }
            TextRenderer.drawTextWidth(TextRenderer.titleFont, g2, body, 0, i * this.slider.itemSize + 7, 0, -1, -16777216);
        }
        // Controls, including the close button, are drawn last so they appear over the list.
        this.drawControls(g2);
    }

    /**
     * Runs once per frame: updates the slider, places the tutorial pointer, and acts on the
     * selected row when the click countdown ends. Everything is inside one try, so an exception
     * anywhere is logged and the rest of that tick is skipped.
     */
    @Override
    public final void tick() {
        try {
            // Updated on every tick, even while no click is pending.
            this.slider.update();
            Game.getInstance();
            // Tutorial pointer placement while this menu is on top
            if (!Game.isBusy() && this.parentScreen.screenStack.lastElement().equals(this)) {
                // A menu with no rows points at the close button, using its position plus half its
                // width and height.
                if (this.entries.length == 0) {
                    Game.getInstance().pointer.trackPosition(this.scrollBar.getX() + this.scrollBar.width / 2, this.scrollBar.getY() + this.scrollBar.height / 2);
                    Game.getInstance().pointer.active = true;
                } else {
                    // Level to search for: the current item definition's level, else the current
                    // dialog's level, else -1.
                    int mostNeeded = -1;
                    ItemDef itemDef = GameScreen2.getInstance().currentItemDef();
                    if (itemDef != null) {
                        mostNeeded = itemDef.level;
                    }
                    if (mostNeeded == -1) {
                        DialogData dialog = GameScreen2.getInstance().currentDialog();
                        if (dialog != null) {
                            mostNeeded = dialog.level;
                        }
                    }
                    // The pointer moves only when a marker for that level is within distance 40 of
                    // the current unit. The stage and step checks below then pick a spot relative
                    // to the menu's top-left corner.
                    Point point = GameScreen2.getInstance().findMarker(mostNeeded);
                    if (point != null && Util.distance(Unit.current().x, Unit.current().y, point.x, point.y) < 40) {
                        // Stage 5: steps 9 and 10 point at (60, 110), and steps 11 and 12 point 15
                        // pixels lower, at (60, 125).
                        if (GameScreen2.getInstance().tutorialStage == 5 && (GameScreen2.getInstance().tutorialStep == 9 || GameScreen2.getInstance().tutorialStep == 10)) {
                            Game.getInstance().pointer.trackPosition(this.x + 60, this.y + 110);
                        } else if (GameScreen2.getInstance().tutorialStage == 5 && (GameScreen2.getInstance().tutorialStep == 11 || GameScreen2.getInstance().tutorialStep == 12)) {
                            Game.getInstance().pointer.trackPosition(this.x + 60, this.y + 125);
                        } else if (GameScreen2.getInstance().tutorialStage == 5 && GameScreen2.getInstance().tutorialStep == 13) {
                            // For stage 5 step 13, a top-level menu points at (90, 110) and a
                            // submenu at (60, 45).
                            if (this.parentId == -1) {
                                Game.getInstance().pointer.trackPosition(this.x + 90, this.y + 110);
                            } else {
                                Game.getInstance().pointer.trackPosition(this.x + 60, this.y + 45);
                            }
                        } else if (GameScreen2.getInstance().tutorialStage == 14 && GameScreen2.getInstance().tutorialStep == 0) {
                            // For stage 14 step 0, a top-level menu points at (60, 80) and a
                            // submenu at (60, 45).
                            if (this.parentId == -1) {
                                Game.getInstance().pointer.trackPosition(this.x + 60, this.y + 80);
                            } else {
                                Game.getInstance().pointer.trackPosition(this.x + 60, this.y + 45);
                            }
                        } else if (!this.wrappedLines.isEmpty()) {
                            Game.getInstance().pointer.trackPosition(this.x + 60, this.y + 60);
                        } else {
                            Game.getInstance().pointer.trackPosition(this.x + 60, this.y + 45);
                        }
                        // Every branch above moves the pointer, so it is always switched on once a
                        // near marker is found.
                        Game.getInstance().pointer.active = true;
                    } else if (GameScreen2.getInstance().selectedTarget instanceof Unit && GameScreen2.getInstance().tutorialStage == 10 && GameScreen2.getInstance().tutorialStep == 2) {
                        Game.getInstance().pointer.trackPosition(this.x + 60, this.y + 80);
                        Game.getInstance().pointer.active = true;
                    } else if (GameScreen2.getInstance().tutorialStage == 10 && GameScreen2.getInstance().tutorialStep == 1) {
                        Game.getInstance().pointer.trackPosition(this.x + 60, this.y + 60);
                        Game.getInstance().pointer.active = true;
                    }
                }
            }
            // A click is acted on once the hold countdown reaches zero
            if (this.holdTicks <= 0 || --this.holdTicks != 0) {
                return;
            }
            // With holdTicks at 3 after a click, the countdown test returns on the first two ticks
            // (3 to 2, then 2 to 1) and falls through on the third (1 to 0). At 0 it returns
            // without decrementing, so each click acts only once.
            int selected = this.slider.selected;
            // A selection outside the kept rows, such as -1, ends the tick without acting.
            if (selected < 0 || selected >= this.entries.length) {
                return;
            }
            // Non-negative actionCode: the menu closes first, then either sends the row as a
            // generic action or opens a submenu.
            if (this.actionCode >= 0) {
                this.close();
                // In a submenu, the packet carries the parent row and then this row. Example:
                // actionCode 7, parent row 2, this row 1 gives packet 53 with int 7, byte 2, byte
                // 1.
                if (this.parentId >= 0) {
                    // Code 30000 uses packet -25 keyed by the current player index instead of the
                    // action code.
                    if (this.actionCode == 30000) {
                        Packet p = new Packet((byte) -25);
                        p.writeInt(GameScreen2.getInstance().getCurrentPlayerIndex());
                        p.writeByte(this.parentId);
                        p.writeByte(this.slider.selected);
                        p.sendIfConnected();
                        // resetState is called only when the current unit's item at the player
                        // index exists. If it returns true, the unit's target and the pending
                        // order are cleared as well.
                        if (Unit.current().items[GameScreen2.getInstance().getCurrentPlayerIndex()] != null && Unit.current().items[GameScreen2.getInstance().getCurrentPlayerIndex()].resetState()) {
                            Unit.current().clearTarget();
                            GameScreen2.getInstance().pendingOrder = null;
                        }
                        return;
                    }
                    // Any other code in a submenu sends packet 53: the action as an int, the
                    // parent row byte and this row byte.
                    Packet p = new Packet((byte) 53);
                    p.writeInt(this.actionCode);
                    p.writeByte(this.parentId);
                    p.writeByte(this.slider.selected);
                    p.sendIfConnected();
                } else {
                    // Entries may carry a submenu after the first comma
                    String[] parts = Util.split(this.entries[this.slider.selected], ",");
                    // A row with no comma is final, so the packet carries only this row.
                    if (parts.length < 2) {
                        if (this.actionCode != 30000) {
                            Packet p = new Packet((byte) 53);
                            p.writeInt(this.actionCode);
                            p.writeByte(this.slider.selected);
                            p.sendIfConnected();
                            return;
                        }
                        // At top level, 30000 sends packet -25 with the player index and the row,
                        // then makes the same reset check as in a submenu.
                        Packet p = new Packet((byte) -25);
                        p.writeInt(GameScreen2.getInstance().getCurrentPlayerIndex());
                        p.writeByte(this.slider.selected);
                        p.sendIfConnected();
                        if (Unit.current().items[GameScreen2.getInstance().getCurrentPlayerIndex()] != null && Unit.current().items[GameScreen2.getInstance().getCurrentPlayerIndex()].resetState()) {
                            Unit.current().clearTarget();
                            GameScreen2.getInstance().pendingOrder = null;
                        }
                    } else {
                        // The comma parts after the first become the submenu rows. Example:
                        // "Give,Sword,Shield" opens a two-row menu of Sword and Shield.
                        String[] list = new String[parts.length - 1];
                        for (int i = 0; i < list.length; ++i) {
                            list[i] = parts[i + 1];
                        }
                        // The submenu gets this row's label as its title, the same actionCode, and
                        // this row as parentId. It is pushed through GameScreen2 rather than this
                        // menu's screen manager, after this menu has already closed.
                        GameScreen2.getInstance().pushScreen(new MenuScreen2(this.parentScreen, this.labels[this.slider.selected], list, this.actionCode, this.slider.selected));
                    }
                }
                return;
            }
            // -2 sends packet 5 with the row index and leaves the menu open.
            if (this.actionCode == -2) {
                Packet p = new Packet((byte) 5);
                p.writeByte(this.slider.selected);
                p.sendIfConnected();
                return;
            }
            // -3 and -4 send the same packet 53 as a top-level generic action, with the negative
            // code as the int, and also leave the menu open.
            if (this.actionCode == -3 || this.actionCode == -4) {
                Packet p = new Packet((byte) 53);
                p.writeInt(this.actionCode);
                p.writeByte(this.slider.selected);
                p.sendIfConnected();
                return;
            }
            // Event-code path: the menu closes, then the row's code is looked up. A code that
            // matches no case below only closes the menu.
            this.close();
            // itemCodes is indexed by kept row, in the same order as the eventCodes given to the
            // constructor.
            int target = this.itemCodes[this.slider.selected];
            // 60 and 61 send the target Unit's name in move packets of different kinds. A null or
            // non-Unit target throws, and the case's own try logs it.
            if (target == 60) {
                try {
                    Unit unit = (Unit) this.target;
                    Packet p = Packet.createMovePacket((byte) -104);
                    p.writeString(unit.name);
                    p.sendIfConnected();
                } catch (Exception e) {
                    Util.logError(e);
                }
                return;
            }
            if (target == 61) {
                try {
                    Unit unit = (Unit) this.target;
                    Packet p = Packet.createMovePacket((byte) -105);
                    p.writeString(unit.name);
                    p.sendIfConnected();
                } catch (Exception e) {
                    Util.logError(e);
                }
                return;
            }
            // 401 and 402 are checked before the switch; 401 sends the same target 94 as code 204.
            if (target == 401) {
                GameScreen2.getInstance();
                GameScreen2.sendSetTarget(94);
                return;
            }
            if (target == 402) {
                GameScreen2.getInstance();
                GameScreen2.sendSetTarget(98);
                return;
            }
            // Codes 0 to 16 are handled here. Every other code falls into the nested default
            // switches, which together act as one lookup by code.
            switch (target) {
                // Opens the basic target menu at spin 3 or more. Its rows map to codes 100 and
                // 101, which request targets 0 and 1.
                case 0: {
                    try {
                        if (MenuScreen2.hasEnough(3)) {
                            ScreenManager screens = this.parentScreen;
                            screens.pushScreen(new MenuScreen2(screens, "", NameTranslations.basicTargetItems, new int[]{100, 101}));
                        }
                    } catch (Exception e) {
                        Util.logError(e);
                    }
                    break;
                }
                case 1: {
                    GameScreen2.getInstance();
                    GameScreen2.sendSetTarget(37);
                    break;
                }
                // The secondary menu has no spin check; its codes 104 and 105 request targets 4
                // and 5.
                case 2: {
                    try {
                        ScreenManager screens = this.parentScreen;
                        screens.pushScreen(new MenuScreen2(screens, "", NameTranslations.secondaryTargetItems, new int[]{104, 105}));
                    } catch (Exception e) {
                        Util.logError(e);
                    }
                    break;
                }
                // Advanced menu at spin 1 or more; its codes 106, 107 and 127 request targets 18,
                // 19 and 30.
                case 3: {
                    try {
                        if (MenuScreen2.hasEnough(1)) {
                            ScreenManager screens = this.parentScreen;
                            screens.pushScreen(new MenuScreen2(screens, "", NameTranslations.advancedTargetItems, new int[]{106, 107, 127}));
                        }
                    } catch (Exception e) {
                        Util.logError(e);
                    }
                    break;
                }
                // Mode menu with a header. Codes 108 to 112 send int pairs (8, 1) to (8, 5), while
                // code 8 itself sends (8, 0).
                case 4: {
                    try {
                        ScreenManager screens = this.parentScreen;
                        screens.pushScreen(new MenuScreen2(screens, NameTranslations.modeHeader, NameTranslations.modeItems, new int[]{108, 109, 110, 111, 112}));
                    } catch (Exception e) {
                        Util.logError(e);
                    }
                    break;
                }
                // Pair menus: codes 113 to 117 send first values 9 to 13, and codes 118 to 121
                // send 14 to 17. Each uses the current unit's intellect as the second value.
                case 5: {
                    try {
                        ScreenManager screens = this.parentScreen;
                        screens.pushScreen(new MenuScreen2(screens, NameTranslations.pairHeaderLow, NameTranslations.pairItemsLow, new int[]{113, 114, 115, 116, 117}));
                    } catch (Exception e) {
                        Util.logError(e);
                    }
                    break;
                }
                case 6: {
                    try {
                        ScreenManager screens = this.parentScreen;
                        screens.pushScreen(new MenuScreen2(screens, NameTranslations.pairHeaderHigh, NameTranslations.pairItemsHigh, new int[]{118, 119, 120, 121}));
                    } catch (Exception e) {
                        Util.logError(e);
                    }
                    break;
                }
                // Codes 7 and 9 both go through openMap.
                case 7: {
                    MenuScreen2.openMap();
                    break;
                }
                case 8: {
                    GameScreen2.getInstance();
                    GameScreen2.sendIntPair(8, 0);
                    break;
                }
                case 9: {
                    MenuScreen2.openMap();
                    break;
                }
                case 10: {
                    // Code 10 opens the extended target menu, gated at spin 5 inside openSubmenu.
                    this.openSubmenu();
                    break;
                }
                case 11: {
                    try {
                        GameScreen2.getInstance();
                        GameScreen2.sendSetTarget(86);
                    } catch (Exception e) {
                        Util.logError(e);
                    }
                    break;
                }
                case 12: {
                    this.openSettings();
                    break;
                }
                case 13: {
                    this.openShop();
                    break;
                }
                case 14: {
                    try {
                        ScreenManager screens = this.parentScreen;
                        screens.pushScreen(new SummaryScreen(screens));
                    } catch (Exception e) {
                        Util.logError(e);
                    }
                    break;
                }
                case 15: {
                    try {
                        this.parentScreen.pushScreen(new DetailScreen(this.parentScreen));
                    } catch (Exception e) {
                        Util.logError(e);
                    }
                    break;
                }
                // Sends a drop request for the first animator whose kind4 is 59, then returns; if
                // none matches, nothing is sent. Each animator checked is cast to Monster4, so a
                // different type ends the tick through the outer handler.
                case 16: {
                    for (int i = 0; i < GameScreen2.getInstance().animators.size(); ++i) {
                        Monster4 obj = (Monster4) GameScreen2.getInstance().animators.get(i);
                        if (obj.kind4 != 59) continue;
                        GameScreen2.getInstance();
                        GameScreen2.sendDropRequest(obj);
                        return;
                    }
                    break;
                }
                default: {
                    switch (target) {
                        // Name-based player actions: each case casts target to Unit and sends its
                        // name, and logs any failure in its own try.
                        case 50: {
                            try {
                                Unit unit = (Unit) this.target;
                                GameScreen2.getInstance();
                                GameScreen2.requestPlayerProfile(unit.name);
                            } catch (Exception e) {
                                Util.logError(e);
                            }
                            break;
                        }
                        case 52: {
                            try {
                                Unit unit = (Unit) this.target;
                                Packet p = new Packet((byte) 32);
                                p.writeString(unit.name);
                                p.sendIfConnected();
                            } catch (Exception e) {
                                Util.logError(e);
                            }
                            break;
                        }
                        case 54: {
                            try {
                                Unit unit = (Unit) this.target;
                                GameScreen2.getInstance().sendPlayerAction(unit.name);
                            } catch (Exception e) {
                                Util.logError(e);
                            }
                            break;
                        }
                        case 58: {
                            try {
                                Unit unit = (Unit) this.target;
                                Packet p = new Packet((byte) 19);
                                p.writeString(unit.name);
                                p.sendIfConnected();
                            } catch (Exception e) {
                                Util.logError(e);
                            }
                            break;
                        }
                        case 63: {
                            try {
                                Unit unit = (Unit) this.target;
                                Packet p = Packet.createMovePacket((byte) -5);
                                p.writeString(unit.name);
                                p.sendIfConnected();
                            } catch (Exception e) {
                                Util.logError(e);
                            }
                            break;
                        }
                        // Codes 100 to 107 and 122 to 127 each request one fixed target id through
                        // sendSetTarget.
                        case 100: {
                            GameScreen2.getInstance();
                            GameScreen2.sendSetTarget(0);
                            break;
                        }
                        case 101: {
                            GameScreen2.getInstance();
                            GameScreen2.sendSetTarget(1);
                            break;
                        }
                        case 102: {
                            GameScreen2.getInstance();
                            GameScreen2.sendSetTarget(2);
                            break;
                        }
                        case 103: {
                            GameScreen2.getInstance();
                            GameScreen2.sendSetTarget(3);
                            break;
                        }
                        case 104: {
                            GameScreen2.getInstance();
                            GameScreen2.sendSetTarget(4);
                            break;
                        }
                        case 105: {
                            GameScreen2.getInstance();
                            GameScreen2.sendSetTarget(5);
                            break;
                        }
                        case 106: {
                            GameScreen2.getInstance();
                            GameScreen2.sendSetTarget(18);
                            break;
                        }
                        case 107: {
                            GameScreen2.getInstance();
                            GameScreen2.sendSetTarget(19);
                            break;
                        }
                        case 108: {
                            GameScreen2.getInstance();
                            GameScreen2.sendIntPair(8, 1);
                            break;
                        }
                        case 109: {
                            GameScreen2.getInstance();
                            GameScreen2.sendIntPair(8, 2);
                            break;
                        }
                        case 110: {
                            GameScreen2.getInstance();
                            GameScreen2.sendIntPair(8, 3);
                            break;
                        }
                        case 111: {
                            GameScreen2.getInstance();
                            GameScreen2.sendIntPair(8, 4);
                            break;
                        }
                        case 112: {
                            GameScreen2.getInstance();
                            GameScreen2.sendIntPair(8, 5);
                            break;
                        }
                        // The intellect value is read at the moment the row is acted on.
                        case 113: {
                            GameScreen2.getInstance();
                            GameScreen2.sendIntPair(9, Unit.current().intellect);
                            break;
                        }
                        case 114: {
                            GameScreen2.getInstance();
                            GameScreen2.sendIntPair(10, Unit.current().intellect);
                            break;
                        }
                        case 115: {
                            GameScreen2.getInstance();
                            GameScreen2.sendIntPair(11, Unit.current().intellect);
                            break;
                        }
                        case 116: {
                            GameScreen2.getInstance();
                            GameScreen2.sendIntPair(12, Unit.current().intellect);
                            break;
                        }
                        case 117: {
                            GameScreen2.getInstance();
                            GameScreen2.sendIntPair(13, Unit.current().intellect);
                            break;
                        }
                        case 118: {
                            GameScreen2.getInstance();
                            GameScreen2.sendIntPair(14, Unit.current().intellect);
                            break;
                        }
                        case 119: {
                            GameScreen2.getInstance();
                            GameScreen2.sendIntPair(15, Unit.current().intellect);
                            break;
                        }
                        case 120: {
                            GameScreen2.getInstance();
                            GameScreen2.sendIntPair(16, Unit.current().intellect);
                            break;
                        }
                        case 121: {
                            GameScreen2.getInstance();
                            GameScreen2.sendIntPair(17, Unit.current().intellect);
                            break;
                        }
                        case 122: {
                            GameScreen2.getInstance();
                            GameScreen2.sendSetTarget(81);
                            break;
                        }
                        case 123: {
                            GameScreen2.getInstance();
                            GameScreen2.sendSetTarget(82);
                            break;
                        }
                        case 124: {
                            GameScreen2.getInstance();
                            GameScreen2.sendSetTarget(83);
                            break;
                        }
                        case 125: {
                            GameScreen2.getInstance();
                            GameScreen2.sendSetTarget(108);
                            break;
                        }
                        case 126: {
                            GameScreen2.getInstance();
                            GameScreen2.sendSetTarget(102);
                            break;
                        }
                        case 127: {
                            GameScreen2.getInstance();
                            GameScreen2.sendSetTarget(30);
                            break;
                        }
                        default: {
                            switch (target) {
                                // 200 opens a panel on GameScreen2 rather than on this menu's
                                // screen manager.
                                case 200: {
                                    GameScreen2.getInstance().pushScreen(new PlaceholderPanel(GameScreen2.getInstance()));
                                    break;
                                }
                                // 201 requests target 50, the same as openMap, but only at spin 4
                                // or more.
                                case 201: {
                                    try {
                                        if (MenuScreen2.hasEnough(4)) {
                                            GameScreen2.getInstance();
                                            GameScreen2.sendSetTarget(50);
                                        }
                                    } catch (Exception e) {
                                        Util.logError(e);
                                    }
                                    break;
                                }
                                case 202: {
                                    GameScreen2.getInstance();
                                    GameScreen2.sendSetTarget(87);
                                    break;
                                }
                                case 203: {
                                    GameScreen2.getInstance();
                                    GameScreen2.sendSetTarget(90);
                                    break;
                                }
                                case 204: {
                                    GameScreen2.getInstance();
                                    GameScreen2.sendSetTarget(94);
                                    break;
                                }
                                // Late target menu; its codes 501 to 504 request targets 99, 100,
                                // 101 and 103.
                                case 205: {
                                    try {
                                        ScreenManager screens = this.parentScreen;
                                        screens.pushScreen(new MenuScreen2(screens, "", NameTranslations.lateTargetItems, new int[]{501, 502, 503, 504}));
                                    } catch (Exception e) {
                                        Util.logError(e);
                                    }
                                    break;
                                }
                                // 206 opens the same extended menu as code 10.
                                case 206: {
                                    this.openSubmenu();
                                    break;
                                }
                                // 207 to 209 request the same targets as 501 to 503.
                                case 207: {
                                    GameScreen2.getInstance();
                                    GameScreen2.sendSetTarget(99);
                                    break;
                                }
                                case 208: {
                                    GameScreen2.getInstance();
                                    GameScreen2.sendSetTarget(100);
                                    break;
                                }
                                case 209: {
                                    GameScreen2.getInstance();
                                    GameScreen2.sendSetTarget(101);
                                    break;
                                }
                                default: {
                                    switch (target) {
                                        // 301 to 303 send the same requests as 126, 202 and 203.
                                        case 301: {
                                            GameScreen2.getInstance();
                                            GameScreen2.sendSetTarget(102);
                                            break;
                                        }
                                        case 302: {
                                            GameScreen2.getInstance();
                                            GameScreen2.sendSetTarget(87);
                                            break;
                                        }
                                        case 303: {
                                            GameScreen2.getInstance();
                                            GameScreen2.sendSetTarget(90);
                                            break;
                                        }
                                        default: {
                                            switch (target) {
                                                case 501: {
                                                    GameScreen2.getInstance();
                                                    GameScreen2.sendSetTarget(99);
                                                    break;
                                                }
                                                case 502: {
                                                    GameScreen2.getInstance();
                                                    GameScreen2.sendSetTarget(100);
                                                    break;
                                                }
                                                case 503: {
                                                    GameScreen2.getInstance();
                                                    GameScreen2.sendSetTarget(101);
                                                    break;
                                                }
                                                case 504: {
                                                    GameScreen2.getInstance();
                                                    GameScreen2.sendSetTarget(103);
                                                    break;
                                                }
                                                default: {
                                                    switch (target) {
                                                        // 601 and 602 reuse the spin-gated shop and settings
                                                        // helpers, like codes 13 and 12.
                                                        case 601: {
                                                            this.openShop();
                                                            break;
                                                        }
                                                        case 602: {
                                                            this.openSettings();
                                                            break;
                                                        }
                                                        // 603 opens the shop screen with kind byte 106 and,
                                                        // unlike openShop, has no spin check.
                                                        case 603: {
                                                            try {
                                                                ScreenManager screens = this.parentScreen;
                                                                screens.pushScreen(new ShopScreen2(screens, new String[]{NameTranslations.specialShopTitle}, (byte) 106));
                                                            } catch (Exception e) {
                                                                Util.logError(e);
                                                            }
                                                            break;
                                                        }
                                                        default: {
                                                            switch (target) {
                                                                case 900: {
                                                                    ScreenManager screens = this.parentScreen;
                                                                    screens.pushScreen(new AttackOrder(screens));
                                                                    break;
                                                                }
                                                                // 901 shows a text dialog, empties its widget list,
                                                                // marks SaveScreen pending and sets the analytics
                                                                // countdown to 50.
                                                                case 901: {
                                                                    GameScreen2.getInstance().showTextDialog(NameTranslations.textDialogTitle).widgets.clear();
                                                                    SaveScreen.pending = true;
                                                                    Analytics.getInstance().countdown = 50;
                                                                    break;
                                                                }
                                                                // 902 asks for confirmation; the screen manager
                                                                // receives the answer under code 2991.
                                                                case 902: {
                                                                    Game.getInstance().screenManager.showConfirmDialog(NameTranslations.confirmMessage, 2991, Game.getInstance().screenManager);
                                                                    break;
                                                                }
                                                                case 903: {
                                                                    GameScreen2.getInstance();
                                                                    GameScreen2.sendSetTarget(56);
                                                                    break;
                                                                }
                                                                case 904: {
                                                                    this.parentScreen.pushScreen(new TextPromptDialog(this.parentScreen));
                                                                    break;
                                                                }
                                                                case 905: {
                                                                    this.parentScreen.pushScreen(new OptionsScreen2(this.parentScreen));
                                                                    break;
                                                                }
                                                                default: {
                                                                    switch (target) {
                                                                        // 4001 has no try of its own, so a null or non-Unit
                                                                        // target is caught by the outer handler of tick.
                                                                        case 4001: {
                                                                            Unit unit = (Unit) this.target;
                                                                            GameScreen2.getInstance();
                                                                            GameScreen2.sendCommand(unit.name);
                                                                            break;
                                                                        }
                                                                        case 4002: {
                                                                            try {
                                                                                Unit unit = (Unit) this.target;
                                                                                GameScreen2.getInstance();
                                                                                GameScreen2.sendChatMessage(unit.name);
                                                                            } catch (Exception e) {
                                                                                Util.logError(e);
                                                                            }
                                                                            break;
                                                                        }
                                                                        // 4003 stores the player's name for InventoryPanel
                                                                        // before starting a private chat with a new
                                                                        // MenuScreen5 built with 5.
                                                                        case 4003: {
                                                                            try {
                                                                                Unit unit = (Unit) this.target;
                                                                                InventoryPanel.selectedPlayerName = unit.name;
                                                                                MenuScreen5 menu = new MenuScreen5(GameScreen2.getInstance(), 5);
                                                                                GameScreen2.getInstance().beginPrivateChat(unit.name, menu);
                                                                            } catch (Exception e) {
                                                                                Util.logError(e);
                                                                            }
                                                                            break;
                                                                        }
                                                                        case 4004: {
                                                                            try {
                                                                                Unit unit = (Unit) this.target;
                                                                                GameScreen2.getInstance().sendPlayerRequest(unit.name);
                                                                            } catch (Exception e) {
                                                                                Util.logError(e);
                                                                            }
                                                                            break;
                                                                        }
                                                                        case 4005: {
                                                                            try {
                                                                                GameScreen2.getInstance();
                                                                            } catch (Exception e) {
                                                                                Util.logError(e);
                                                                            }
                                                                            break;
                                                                        }
                                                                        // Unknown codes do nothing, because the menu is
                                                                        // already closed.
                                                                        default: {
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Logs any exception from this tick. The countdown is already at 0 by then, so a
            // failed row is not retried.
            Util.logError(e);
        }
    }
}
