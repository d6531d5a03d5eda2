/*
 * Builds and runs the pop-up panel for one selected item. buildActions, called from both
 * constructors, chooses action buttons from the type and state of the parent scene, then fills an
 * ordered list of text lines describing the item. paint draws the frame, icon, title, upgrade
 * stars and those lines, and update animates the star highlight and places the tutorial pointer.
 * handleEvent carries out a clicked button: most actions either move the Item between the player's
 * arrays and slot arrays on the parent screen, or build and send a Packet. Actions that need
 * confirmation open a session dialog with a code of 2000 or above and this panel as listener, and
 * handleEvent later runs the case with that code.
 */
package app.game;

import app.text.NameTranslations;
import java.util.Vector;

/**
 * A MapLayer tied to one Item and its parent Scene. The parent's concrete type decides which
 * buttons exist and which slot arrays the move helpers cast to and edit, so each helper assumes it
 * only runs for the scene that offered its button.
 */
public final class ItemActionPanel extends MapLayer {

    /**
     * The item shown and acted on. Its container and slot fields tell the move helpers which
     * player array and index to write it back to, and which source entry to null out once it has
     * been placed.
     */
    Item item;
    /**
     * Set only by the ItemRecord constructor, before buildActions runs. When present, buildActions
     * adds the buy button (134) and a price line built from count, paint draws the record's entry
     * as the icon, and the confirmed purchase (2003) sends its timestamp.
     */
    private ItemRecord owner;
    /**
     * Receives the size argument of buildActions. Both constructors pass 1044 here instead of
     * forwarding their own size argument.
     */
    private int windowId;
    /**
     * Optional companion menu. close removes it from the parent together with this panel, so the
     * two are never left apart.
     */
    public ContextMenu extraPanel;
    /**
     * When true and there is no owner record, paint draws the item's icon at the top right of the
     * panel.
     */
    public boolean highlighted;
    /**
     * Ordered InfoLine rows built once by buildActions. drawLines walks them by index, and
     * infoFrame is created from their final count, so the row count and the slider agree.
     */
    private Vector lines = new Vector();

    /**
     * Action buttons in layout order. Index 0 is the close button (action 100), added first by
     * buildActions; the others are the actions chosen for the scene, in the order they were added.
     */
    Button[] buttons;
    /**
     * One frame per button from createGrids, index-aligned with buttons so that createItems and
     * updateSlots can pair button i with frame i.
     */
    Slider[] buttonFrames;
    /**
     * The Shortcut button, set only by addOwnerActions. buildActions removes it when more than six
     * buttons were collected, which is why the reference is kept.
     */
    private Button detailButton;
    /**
     * Set by expand. Afterwards createItems registers only the close button and update hides every
     * other button.
     */
    private boolean expanded;
    /**
     * Scrolling region for the text lines. paint clips to it, drawLines asks it which rows are
     * visible and uses its itemSize as the row height.
     */
    private Slider infoFrame;
    /**
     * Index of the upgrade star that is drawn with the plain base frame, creating a moving
     * highlight. update advances it every fifth tick. It starts at -1 so that no star matches
     * before the first advance.
     */
    private int pageIndex = -1;

    /**
     * Shop variant: the record supplies the price, the buy data and, through entry, the item that
     * is shown. owner is assigned before buildActions so the buy button and the price line see it.
     */
    public ItemActionPanel(int x, int y, int size, Scene pwnd, ItemRecord record) {
        owner = record;
        buildActions(x, y, 1044, pwnd, record.entry);
    }

    /**
     * Variant for an item with no shop record; owner stays null, so the price line falls back to
     * the buy or sell price.
     */
    public ItemActionPanel(int x, int y, int size, Scene pwnd, Item selected) {
        buildActions(x, y, 1044, pwnd, selected);
    }

    /**
     * Put in (145) on an ItemCombineScreen. Equippable items become the single base item, and any
     * previous base goes back to its own container. A type-32 item whose id matches the first
     * add-on but whose locked flag differs joins the add-ons in the next empty slot; if there is
     * none, it returns before the source is touched. Any other item first sends every add-on back
     * to the player's items and then takes add-on slot 0. The item's entry in its source array is
     * cleared last, only on the paths that placed it.
     */
    private void placeItemInSlot() {
        try {
            ItemCombineScreen wnd = (ItemCombineScreen) parent;
            // Looked up before any slot changes, so the final null write clears the array the item
            // actually came from.
            Item[] a = wnd.getSourceArray(this.item);
            if (this.item.isEquippable()) {
                if (wnd.baseItems[0] != null) {
                    // The displaced base item is written back through its own container and slot,
                    // not into the new item's source array.
                    Unit.getPlayer().findItemArray(wnd.baseItems[0].container)[wnd.baseItems[0].slot] = wnd.baseItems[0];
                }
                wnd.baseItems[0] = this.item;
            }
            else if (this.item.getProperties().typeCode == 32 && wnd.addonItems[0] != null && wnd.addonItems[0].id == this.item.id && wnd.addonItems[0].locked != this.item.locked) {
                boolean placed = false;
                for (int i = 0; i < wnd.addonItems.length; i++) {
                    //find next empty slot
                    if (wnd.addonItems[i] == null) {
                        wnd.addonItems[i] = this.item;
                        placed = true;
                        break;
                    }
                }
                if (!placed) return;
            }
            else {
                for (int i = 0; i < wnd.addonItems.length; i++) {
                    if (wnd.addonItems[i] != null) {
                        // Add-ons are returned straight into the player's items array at their
                        // slot, then their combine slot is emptied.
                        Unit.getPlayer().items[wnd.addonItems[i].slot] = wnd.addonItems[i];
                        wnd.addonItems[i] = null;
                    }
                }
                //now we can place the current item to the 1st slot
                wnd.addonItems[0] = this.item;
            }
            //put a null to the old place
            a[this.item.slot] = null;
        }
        catch (Exception e) {
            // Any exception, including a parent that is not an ItemCombineScreen, is logged, and
            // moves already made stay in place.
            Util.logError(e);
        }
    }

    /**
     * Maps an upgrade level to the title color by testing thresholds from the highest down, so the
     * first match wins. Levels 17 and up, 16, 14–15, 12–13, 10–11, 8–9, 6–7 and 4–5 each get their
     * own value, and anything below 4, including 0 and negatives, gets -1. For example, level 13
     * fails the 17, 16 and 14 tests and takes the 12 branch.
     */
    private static int levelColor(int level) {
        if (level >= 17) return -10618832;
        if (level >= 16) return -720386;
        if (level >= 14) return -2531077;
        if (level >= 12) return -10901507;
        if (level >= 10) return -59610;
        if (level >= 8) return -130396;
        if (level >= 6) return -1909717;
        return level >= 4 ? -286419 : -1;
    }

    /**
     * Remove (146) on an ItemCombineScreen. If the item is one of the base items, it is written
     * back by container and slot and that base slot is cleared. Then every add-on is returned to
     * the player's items and its slot emptied, whichever item was chosen. Removing any item
     * therefore also clears all add-ons.
     */
    private void returnItemToInventory() {
        ItemCombineScreen wnd = (ItemCombineScreen) parent;
        for (int i = 0; i < wnd.baseItems.length; i++)
            if (wnd.baseItems[i] != null && wnd.baseItems[i].equals(item)) {
                Unit.getPlayer().findItemArray(item.container)[item.slot] = item;
                wnd.baseItems[i] = null;
                break;
            }

        // Runs even when the base search found nothing, so choosing Remove on an add-on returns
        // all of them.
        for (int i = 0; i < wnd.addonItems.length; i++) {
            if (wnd.addonItems[i] != null) {
                Unit.getPlayer().items[wnd.addonItems[i].slot] = wnd.addonItems[i];
                wnd.addonItems[i] = null;
            }
        }
    }

    /**
     * An owned item becomes the source, returning the previous one; another item leaves the
     * player's items only when a free material slot was found. On a full bag, a message is shown
     * and nothing moves.
     */
    private void addItemToBag() {
        try {
            // For any other scene this cast throws, and the catch below logs it without moving
            // anything.
            TradeWindow2 wnd = (TradeWindow2) this.parent;
            if (this.item.isOwned()) {
                if (wnd.sourceSlots[0] != null) {
                    // The previous source item goes back into the player's items at its own slot
                    // before it is replaced.
                    Unit.getPlayer().items[wnd.sourceSlots[0].slot] = wnd.sourceSlots[0];
                }
                wnd.sourceSlots[0] = this.item;
                Unit.getPlayer().items[this.item.slot] = null;
                return;
            }
            boolean found = false;
            // A non-owned item takes the first empty inventory slot of the trade window.
            for (int i = 0; i < wnd.inventorySlots.length; i++) {
                if (wnd.inventorySlots[i] == null) {
                    wnd.inventorySlots[i] = this.item;
                    found = true;
                    break;
                }
            }
            if (!found) {
                Game2.getInstance().session.showMessage(NameTranslations.bagFullText, -65536);
                return;
            }
            // Cleared only after a slot was found, so when the window is full the player's array
            // stays as it was.
            Unit.getPlayer().items[this.item.slot] = null;
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Remove (156) on a TradeWindow2. It finds the item among the window's inventory slots by
     * equals, writes it back to the player's items at its slot and empties the window slot.
     * sourceSlots are not searched.
     */
    private void removeItemFromBag() {
        try {
            TradeWindow2 wnd = (TradeWindow2) this.parent;
            for (int i = 0; i < wnd.inventorySlots.length; i++)
                if (wnd.inventorySlots[i] != null && wnd.inventorySlots[i].equals(item)) {
                    Unit.getPlayer().items[item.slot] = item;
                    wnd.inventorySlots[i] = null;
                    return;
                }
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Does all the set-up for both constructors. It stores the parent, item and position, collects
     * buttons into boxes from the parent's type and state, and lays them out. It then appends info
     * lines in display order and creates infoFrame over them. In each Button constructor the
     * seventh argument is the code that handleEvent switches on. A null item returns before
     * anything is set, leaving buttons and infoFrame null. Any exception is logged, and the panel
     * keeps whatever was built up to that point.
     */
    private void buildActions(int x, int y, int size, Scene pwnd, Item selected) {
        // Lines for category 18 attributes and id 370 attributes are collected here and appended
        // after all other attribute lines.
        Vector colorText = new Vector();
        if (selected == null) return;
        try {
            windowId = size;
            this.parent = pwnd;
            this.item = selected;
            this.setPosition(x, y);
            // Default size. The action buttons below are positioned from this 250 width, even if
            // the panel is later shrunk.
            this.setSize(250, 142);

            Vector boxes = new Vector();
            // Added first so it becomes buttons[0]. It alone keeps its own size and is placed at
            // the top right once the final width is known.
            boxes.add(new Button(0, 3, 0, 0, "", pwnd, 100, 52));
            // This test stands apart from the if/else chain that follows, so a scene that is a
            // CityScreen and also one of the types below collects buttons from both.
            if (pwnd instanceof CityScreen) {
                CityScreen screen = (CityScreen) pwnd;
                // Owner actions such as use, activate, drop, divide and shortcut are offered only
                // when the screen is in its last phase.
                if (screen.getPhase() == screen.getPhaseCount()) {
                    addOwnerActions(boxes, pwnd, screen);
                }
                else if (screen.getPhase() == 0) {
                    int cells = screen.cellCount;
                    // Remove (164) is offered in phase 0 only while cellCount is between 1 and 4
                    // inclusive.
                    if (cells > 0 && cells < 5) {
                        boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelRemove, pwnd, 164, 15));
                    }
                }
            }

            if (pwnd instanceof ItemPanel) {
                ItemPanel panel = (ItemPanel) pwnd;
                // Phase 0 offers OK (101), which opens a TradeDialog for this item. Later phases
                // in mode 0 offer Sell (103), which asks for confirmation.
                if (panel.getPhase() == 0) {
                    boxes.add(new Button(width - 51, height - 26, 0, 0, NameTranslations.labelOk, pwnd, 101, 15));
                }
                else if (panel.getMode() == 0) {
                    boxes.add(new Button(width - 51, height - 26, 0, 0, NameTranslations.labelSell, pwnd, 103, 15));
                }
            }
            else if (pwnd instanceof FocusScreen) {
                FocusScreen focus = (FocusScreen) pwnd;
                // FocusScreen actions need mode 0, sub-phase 0, an owned item and an open shop.
                // The tab then decides the codes: tab 0 uses Choose 105 and Split 168, and tab 1
                // uses Choose 128 and Split 169.
                if (focus.getMode() == 0 && focus.getSubPhase() == 0 && selected.isOwned() && focus.shop.isOpen()) {
                    int tab = focus.tab;
                    if (tab == 0) {
                        boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelChoose, pwnd, 105, 15));
                        if (selected.getProperties().typeCode == 10) {
                            // Both labels carry code 170. handleEvent tests isUpgradable again to
                            // choose between the unlock offer and the upgrade-cost offer.
                            boxes.add(selected.isUpgradable()
                                    ? new Button(width - 51, height - 26, 100, 0, NameTranslations.labelUpgrade, pwnd, 170, 15)
                                    : new Button(width - 51, height - 26, 100, 0, NameTranslations.labelUpgradeLocked, pwnd, 170, 15));
                            boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelReset, pwnd, 171, 15));
                        }
                        if (selected.isSplittable()) {
                            boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelSplit, pwnd, 168, 15));
                        }
                    }
                    else if (tab == 1) {
                        boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelChoose, pwnd, 128, 15));
                        if (selected.isSplittable()) {
                            boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelSplit, pwnd, 169, 15));
                        }
                    }
                }
                // Separate from the block above, so mode 1 with an owned item and an open shop
                // adds a Choose (105) button by itself.
                if (focus.getMode() == 1 && selected.isOwned() && focus.shop.isOpen()) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelChoose, pwnd, 105, 15));
                }
            }
            else if (pwnd instanceof ExchangeScreen) {
                ExchangeScreen exchange = (ExchangeScreen) pwnd;
                // Page 0 offers Remove (107), which sends packet 114. Any other page in mode 0
                // offers Take (106), which sends packet 115; both carry the item's slot.
                if (exchange.getPage() == 0) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelRemove, pwnd, 107, 15));
                }
                else if (exchange.getMode() == 0) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelTake, pwnd, 106, 15));
                }
            }
            else if (pwnd instanceof OfferScreen) {
                OfferScreen offer = (OfferScreen) pwnd;
                // Offer actions need state 0. On page 0, Remove appears only when status is 1; on
                // other pages, Put in skips locked items.
                if (offer.state == 0) {
                    if (offer.getPage() == 0) {
                        if (offer.status == 1) {
                            boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelRemove, pwnd, 126, 15));
                        }
                    }
                    else if (offer.getMode() == 0 && !selected.locked) {
                        boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 125, 15));
                    }
                }
            }
            else if (pwnd instanceof RefineScreen) {
                // From here, most crafting screens share one pattern. Phase 0 shows Remove,
                // sometimes only in certain states, and another phase in mode 0 shows Put in when
                // the item passes that screen's own check. In each such pair, the Put in code is
                // one less than the Remove code (110/111, 112/113 and so on).
                RefineScreen refine = (RefineScreen) pwnd;
                if (refine.getPhase() == 0) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelRemove, pwnd, 111, 15));
                }
                else if (refine.getMode() == 0 && selected.canRefine()) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 110, 15));
                }
            }
            else if (pwnd instanceof BrewingPanel) {
                BrewingPanel brewing = (BrewingPanel) pwnd;
                if (brewing.getPhase() == 0) {
                    // On the brewing screen, Remove is offered only when selectedSlot is 1, 3 or
                    // 4.
                    int state = brewing.selectedSlot;
                    if (state == 1 || state == 3 || state == 4) {
                        boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelRemove, pwnd, 113, 15));
                    }
                }
                else if (brewing.getMode() == 0 && selected.canBrew()) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 112, 15));
                }
            }
            else if (pwnd instanceof SocketingScreen) {
                SocketingScreen socketing = (SocketingScreen) pwnd;
                if (socketing.getPhase() == 0) {
                    if (socketing.state == 1) {
                        boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelRemove, pwnd, 115, 15));
                    }
                }
                else if (socketing.getMode() == 0 && selected.canSocket()) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 114, 15));
                }
            }
            else if (pwnd instanceof EnchantScreen) {
                EnchantScreen enchant = (EnchantScreen) pwnd;
                if (enchant.getPhase() == 0) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelRemove, pwnd, 117, 15));
                }
                else if (enchant.getMode() == 0 && selected.canEnchant()) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 116, 15));
                }
            }
            else if (pwnd instanceof GemScreen) {
                GemScreen gem = (GemScreen) pwnd;
                if (gem.getPhase() == 0) {
                    int state = gem.state;
                    if (state == 1 || state == 2) {
                        boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelRemove, pwnd, 119, 15));
                    }
                }
                else if (gem.getMode() == 0 && selected.canSetGem()) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 118, 15));
                }
            }
            else if (pwnd instanceof MergeDialog) {
                MergeDialog awaken = (MergeDialog) pwnd;
                if (awaken.getPhase() == 0) {
                    // Remove (167) is offered only when flashCode is 1 or 3.
                    int state = awaken.flashCode;
                    if (state == 1 || state == 3) {
                        boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelRemove, pwnd, 167, 15));
                    }
                }
                else if (awaken.getMode() == 0 && selected.isEquippable() && selected.upgradeLevel >= 14) {
                    // Put in (166) needs an equippable item at upgrade level 14 or higher. Case
                    // 166 applies the same test before it places anything.
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 166, 15));
                }
            }
            else if (pwnd instanceof ItemCombineScreen) {
                ItemCombineScreen combine = (ItemCombineScreen) pwnd;
                if (combine.getPhase() == 0) {
                    int state = combine.state;
                    if (state == 1 || state == 3) {
                        boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelRemove, pwnd, 146, 15));
                    }
                }
                else if (combine.getMode() == 0 && selected.canCombine()) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 145, 15));
                }
            }
            else if (pwnd instanceof InfuseScreen) {
                InfuseScreen infuse = (InfuseScreen) pwnd;
                if (infuse.getPhase() == 0) {
                    int state = infuse.state;
                    if (state == 1 || state == 2) {
                        boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelRemove, pwnd, 144, 15));
                    }
                }
                else if (infuse.getMode() == 0 && selected.canInfuse()) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 143, 15));
                }
            }
            else if (pwnd instanceof FuseScreen) {
                FuseScreen fuse = (FuseScreen) pwnd;
                if (fuse.getPhase() == 0) {
                    int state = fuse.state;
                    if (state == 1 || state == 2) {
                        boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelRemove, pwnd, 158, 15));
                    }
                }
                else if (fuse.getMode() == 0 && selected.canFuse()) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 157, 15));
                }
            }
            else if (pwnd instanceof ForgeScreen) {
                ForgeScreen forge = (ForgeScreen) pwnd;
                if (forge.getPhase() == 0) {
                    int state = forge.state;
                    if (state == 1 || state == 2) {
                        boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelRemove, pwnd, 160, 15));
                    }
                }
                else if (forge.getMode() == 0 && selected.canForge()) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 159, 15));
                }
            }
            else if (pwnd instanceof TemperScreen) {
                TemperScreen temper = (TemperScreen) pwnd;
                if (temper.getPhase() == 0) {
                    int state = temper.state;
                    if (state == 1 || state == 2) {
                        boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelRemove, pwnd, 162, 15));
                    }
                }
                else if (temper.getMode() == 0 && selected.canTemper()) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 161, 15));
                }
            }
            else if (pwnd instanceof ShopScreen3) {
                ShopScreen3 shop = (ShopScreen3) pwnd;
                // ShopScreen3 has three regimes. Phases 0 and 1 act on the pending action: types 1
                // and 2 buy, with an alternate purchase on tab 1, and type 3 removes the held
                // item. Phase 2 offers OK unless the bulk tab is shown. The last phase in mode 0
                // offers Put in for trade-in items.
                if (shop.getPhase() < 2) {
                    int type = shop.pendingAction;
                    if (type == 1 || type == 2) {
                        boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelOk, pwnd, 122, 15));
                        if (shop.getTabIndex() == 1) {
                            boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelAlternate, pwnd, 132, 15));
                        }
                    }
                    else if (type == 3) {
                        boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelRemove, pwnd, 121, 15));
                    }
                }
                else if (shop.getPhase() == 2) {
                    if (!shop.isBulkTab()) {
                        boxes.add(new Button(width - 51, height - 26, 0, 0, NameTranslations.labelOk, pwnd, 101, 15));
                    }
                }
                else if (shop.getPhase() == shop.getPhaseCount() && shop.getMode() == 0 && selected.canTradeIn()) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 120, 15));
                }
            }
            else if (pwnd instanceof SealScreen) {
                SealScreen seal = (SealScreen) pwnd;
                if (seal.getPhase() == 1) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelRemove, pwnd, 124, 15));
                }
                else if (seal.getPhase() == seal.getPhaseCount() && seal.getMode() == 0 && !selected.locked) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 123, 15));
                }
            }
            else if (pwnd instanceof DepositScreen) {
                DepositScreen deposit = (DepositScreen) pwnd;
                if (deposit.getPhase() == 0) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelRemove, pwnd, 130, 15));
                }
                else if (deposit.getMode() == 0) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 129, 15));
                }
            }
            else if (pwnd instanceof TradeWindow2) {
                TradeWindow2 trade = (TradeWindow2) pwnd;
                if (trade.getPhase() == 0) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelRemove, pwnd, 156, 15));
                }
                else if (trade.getMode() == 0) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 155, 15));
                }
            }
            else if (pwnd instanceof CraftScreen) {
                CraftScreen craft = (CraftScreen) pwnd;
                if (craft.getPhase() == 0) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelRemove, pwnd, 136, 15));
                }
                else if ((craft.recipe == 61 || craft.recipe == 69) && craft.getMode() == 0 && selected.fitsRecipe61()
                        || (craft.recipe == 60 || craft.recipe == 68) && craft.getMode() == 0 && selected.fitsRecipe60()
                        || (craft.recipe == 62 || craft.recipe == 71) && craft.getMode() == 0 && selected.fitsRecipe62()
                        || (craft.recipe == 63 || craft.recipe == 70) && craft.getMode() == 0 && selected.fitsRecipe63()) {
                    // Each recipe family has its own fit test: 61 and 69 use fitsRecipe61, 60 and
                    // 68 use fitsRecipe60, 62 and 71 use fitsRecipe62, and 63 and 70 use
                    // fitsRecipe63. Any other recipe never gets Put in. The higher number of each
                    // pair is one of the single-ingredient recipes that addToCraft treats
                    // separately.
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 135, 15));
                }
            }
            else if (pwnd instanceof CollectionScreen) {
                CollectionScreen collection = (CollectionScreen) pwnd;
                if (collection.getPhase() == 0) {
                    // State 0 gives two buttons: Remove (151), and Select (152), which makes this
                    // item the collection screen's current selection.
                    if (collection.state == 0) {
                        boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelRemove, pwnd, 151, 15));
                        boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelSelectItem, pwnd, 152, 15));
                    }
                }
                else if (collection.getMode() == 0 && selected.canCollect()) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 150, 15));
                }
            }
            else if (pwnd instanceof RepairScreen) {
                RepairScreen repair = (RepairScreen) pwnd;
                if (repair.getPhase() == 0) {
                    if (repair.state == 1) {
                        boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelRemove, pwnd, 154, 15));
                    }
                }
                else if (repair.getMode() == 0 && selected.canRepair()) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 153, 15));
                }
            }
            else if (pwnd instanceof PetFeedScreen) {
                // This branch and the next five (pet feed, two inventory screens, bless,
                // extraction and mount) share code 163 and differ only in the item test.
                // placeInSlots decides which slot array receives the item.
                PetFeedScreen feed = (PetFeedScreen) pwnd;
                if (feed.getPhase() != 0 && feed.getMode() == 0 && selected.canFeed()) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 163, 15));
                }
            }
            else if (pwnd instanceof InventoryScreen) {
                InventoryScreen key = (InventoryScreen) pwnd;
                if (key.getPhase() != 0 && key.getMode() == 0 && selected.id == 683) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 163, 15));
                }
            }
            else if (pwnd instanceof InventoryScreen2) {
                InventoryScreen2 ticket = (InventoryScreen2) pwnd;
                if (ticket.getPhase() != 0 && ticket.getMode() == 0 && selected.id == 310) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 163, 15));
                }
            }
            else if (pwnd instanceof ReforgeScreen) {
                ReforgeScreen reforge = (ReforgeScreen) pwnd;
                if (reforge.getPhase() != 0 && reforge.getMode() == 0 && selected.canReforge()) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 165, 15));
                }
            }
            else if (pwnd instanceof BlessScreen) {
                BlessScreen bless = (BlessScreen) pwnd;
                if (bless.getPhase() != 0 && bless.getMode() == 0 && selected.canBless()) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 163, 15));
                }
            }
            else if (pwnd instanceof InventoryScreen4) {
                InventoryScreen4 extract = (InventoryScreen4) pwnd;
                if (extract.getPhase() != 0 && extract.getMode() == 0 && selected.canExtract()) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 163, 15));
                }
            }
            else if (pwnd instanceof MountScreen) {
                MountScreen mount = (MountScreen) pwnd;
                // Mounts must be type 12 and have an expiry other than -1.
                if (mount.getPhase() != 0 && mount.getMode() == 0 && selected.getProperties().typeCode == 12 && selected.expiry != -1L) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 163, 15));
                }
            }
            else if (pwnd instanceof QuestScreen) {
                //no buttons
            }
            else if (pwnd instanceof GridScene) {
                GridScene grid = (GridScene) pwnd;
                // Grid rewards can be acted on only in state 5 at step 0. Stage 4 offers OK (141),
                // which claims through the scene. Stage 3 offers Claim (140), which sends the
                // reward's index, for any item except id 160.
                if (grid.state == 5 && grid.getStep() == 0) {
                    if (grid.getStage() == 4) {
                        boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelOk, pwnd, 141, 15));
                    }
                    else if (grid.getStage() == 3 && selected.id != 160) {
                        boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelClaim, pwnd, 140, 15));
                    }
                }
            }
            else if (pwnd instanceof MixScreen) {
                MixScreen mix = (MixScreen) pwnd;
                if (mix.getPhase() != 0 && mix.getMode() == 0 && selected.canMix()) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 138, 15));
                }
            }
            else if (pwnd instanceof CookScreen) {
                CookScreen cook = (CookScreen) pwnd;
                if (cook.getPhase() != 0 && cook.getMode() == 0 && selected.canCook()) {
                    boxes.add(new Button(width - 51, height - 26, 100, 0, NameTranslations.labelPutIn, pwnd, 139, 15));
                }
            }

            // Appended after the scene buttons, so it gets the highest index and lands leftmost in
            // the row.
            if (owner != null) {
                boxes.addElement(new Button(this.width - 51, this.height - 26, 100, 0, NameTranslations.labelOk, pwnd, 134, 15));
            }
            // The count includes the close button. With seven boxes, index 6 would sit at x = 250
            // - 3 - 6 * 47 = -35, left of the panel; dropping Shortcut keeps the last button at x
            // 12 or more.
            if (boxes.size() > 6 && detailButton != null)
                boxes.remove(detailButton);
            buttons = new Button[boxes.size()];
            for (int i = 0; i < boxes.size(); i++) {
                buttons[i] = (Button) boxes.elementAt(i);
                // Every button after the close button is resized to 42x22 and placed right to left
                // along the bottom, 47 pixels apart. With width 250, index 1 sits at x 200, index
                // 2 at 153 and index 3 at 106.
                if (i > 0) {
                    buttons[i].setSize(42, 22);
                    buttons[i].setPosition(this.width - 3 - i * 47, this.height - 26);
                }
            }

            // Trade dialogs, and non-owned items that got only the close button, use the smaller
            // 220x120 size. Action buttons keep the x positions computed above.
            if (pwnd instanceof TradeDialog || (buttons.length <= 1 && !selected.isOwned())) {
                this.setSize(220, 120);
            }

            // Placed after the possible resize so the close button follows the final width: x 233
            // at width 250, x 203 at width 220.
            buttons[0].setPosition(this.width - 17, 3);
            buttonFrames = createGrids(buttons);

            // A blank first line reserves the row where paint draws the upgrade stars. It uses the
            // same owned-or-upgraded condition that paint checks before drawing them.
            if (selected.isOwned() || selected.upgradeLevel > 0) lines.addElement(new InfoLine("", -1, -16777216));

            // Expiry text length depends on the scene. ItemPanel in phase 0, ShopScreen3 in phase
            // 2, GridScene stage 4 and the listed overview scenes use the short text; every other
            // scene uses the full text. Item 655 uses an alternate prefix.
            if (selected.expiry >= 0L) {
                String txt = NameTranslations.expiresPrefix;
                if (selected.id == 655) txt = NameTranslations.expiresPrefixAlt;
                if (pwnd instanceof ItemPanel) {
                    if (((CityScreen) pwnd).getPhase() == 0) lines.addElement(new InfoLine(txt + selected.getShortText(), -2560, -16777216));
                    else lines.addElement(new InfoLine(txt + selected.getFullText(), -2560, -16777216));
                }
                else if (pwnd instanceof ShopScreen3) {
                    if (((CityScreen) pwnd).getPhase() == 2) lines.addElement(new InfoLine(txt + selected.getShortText(), -2560, -16777216));
                    else lines.addElement(new InfoLine(txt + selected.getFullText(), -2560, -16777216));
                }
                else if ((pwnd instanceof TradeDialog) || (pwnd instanceof BuyUnitScreen) || (pwnd instanceof ShopScreen) || (pwnd instanceof GameMenuScreen) || (pwnd instanceof AttackOrder) || (pwnd instanceof MapScene) || (pwnd instanceof CaptureOrder) || (pwnd instanceof SpecialScreen)) {
                    lines.addElement(new InfoLine(txt + selected.getShortText(), -2560, -16777216));
                }
                else if (pwnd instanceof GridScene) {
                    if (((GridScene) pwnd).getStage() == 4) lines.addElement(new InfoLine(txt + selected.getShortText(), -2560, -16777216));
                    else lines.addElement(new InfoLine(txt + selected.getFullText(), -2560, -16777216));
                }
                else lines.addElement(new InfoLine(txt + selected.getFullText(), -2560, -16777216));
            }
            // The faction line appears only when the item belongs to a faction above 0 that
            // differs from the player's tileIndex, indexing Game2's factions for the name.
            if (selected.getProperties().faction > 0 && selected.getProperties().faction != Unit.getPlayer().tileIndex) {
                lines.addElement(new InfoLine(NameTranslations.factionPrefix + Game2.getInstance().factions[selected.getProperties().faction].name, -65536, -16777216));
            }
            // A rank line is added for items needing more than level 1, unless the item is
            // permanent. The color argument changes when the player's level is below the
            // requirement.
            if (selected.getProperties().requiredLevel > 1 && !selected.isPermanent()) {
                if (Unit.getPlayer().getExpLevel() < selected.getProperties().requiredLevel)
                    lines.addElement(new InfoLine(NameTranslations.rankPrefix + Game2.getInstance().formatRank(selected.getProperties().requiredLevel), -65536, -16777216));
                else
                    lines.addElement(new InfoLine(NameTranslations.rankPrefix + Game2.getInstance().formatRank(selected.getProperties().requiredLevel), -1, -16777216));
            }
            // The gold cost is compared with the player's skill field. The line is shown whenever
            // a cost exists, with a different color when skill falls short.
            if (selected.getProperties().goldCost > 0) {
                if (Unit.getPlayer().skill < selected.getProperties().goldCost)
                    lines.addElement(new InfoLine(NameTranslations.goldCostPrefix + selected.getProperties().goldCost, -65536, -16777216));
                else
                    lines.addElement(new InfoLine(NameTranslations.goldCostPrefix + selected.getProperties().goldCost, -1, -16777216));
            }
            // Side values 0 and 1 name a specific side, while 2 passes for any side, matching the
            // check in addOwnerActions. Only a side the player is not on gets listed, named from
            // sideNames.
            if (selected.getProperties().side < 2 && selected.getProperties().side != Unit.getPlayer().dirIndex) {
                lines.addElement(new InfoLine(NameTranslations.sidePrefix + NameTranslations.sideNames[selected.getProperties().side], -65536, -16777216));
            }
            // For non-permanent items, the trade flag comes first, then either the stackable note
            // or the not-owned note. drawLines in limited mode skips lines containing the
            // not-owned text.
            if (!selected.isPermanent()) {
                if (selected.locked) lines.addElement(new InfoLine(NameTranslations.lockedText, -1, -16777216));
                else lines.addElement(new InfoLine(NameTranslations.tradableText, -1, -16777216));

                if (selected.getProperties().stackable && selected.expiry == -1L) lines.addElement(new InfoLine(NameTranslations.stackableText, -1, -16777216));
                else if (!selected.isOwned()) lines.addElement(new InfoLine(NameTranslations.notOwnedText, -9942667, -16777216));
            }

            // Power above 10 is printed only inside a TradeDialog or an ItemPanel. The format
            // comes from that scene's category or kind, where 18, 38, 32, 33, 35 and 36 each have
            // one; any other value leaves the format empty.
            final int pow = selected.power;
            if (pow > 10) {
                if (pwnd instanceof TradeDialog) {
                    String txt = "";
                    final byte k = ((TradeDialog) pwnd).category;
                    if (k == 18) txt = NameTranslations.powerFormat18;
                    else if (k == 38) txt = NameTranslations.powerFormat38;
                    else if (k == 32) txt = NameTranslations.powerFormat32;
                    else if (k == 33) txt = NameTranslations.powerFormat33;
                    else if (k == 35) txt = NameTranslations.powerFormat35;
                    else if (k == 36) txt = NameTranslations.powerFormat36;
                    lines.addElement(new InfoLine(Util.formatWith(txt, Util.formatNumber(pow)), -16711681, -16777216));
                }
                else if (pwnd instanceof ItemPanel) {
                    String txt = "";
                    final byte k = ((ItemPanel) pwnd).kind;
                    if (k == 18) txt = NameTranslations.powerFormat18;
                    else if (k == 38) txt = NameTranslations.powerFormat38;
                    else if (k == 32) txt = NameTranslations.powerFormat32;
                    else if (k == 33) txt = NameTranslations.powerFormat33;
                    else if (k == 35) txt = NameTranslations.powerFormat35;
                    else if (k == 36) txt = NameTranslations.powerFormat36;
                    lines.addElement(new InfoLine(Util.formatWith(txt, Util.formatNumber(pow)), -16711681, -16777216));
                }
            }

            // Price line: a shop record shows its count as the buy price, items with charges show
            // getBuyPrice, and all others show getSellPrice.
            if (owner != null) {
                lines.addElement(new InfoLine(NameTranslations.buyPricePrefix + Util.formatNumber(this.owner.count), -2560, -16777216));
            }
            else if (selected.getCharges() > 0)
                lines.addElement(new InfoLine(NameTranslations.buyPricePrefix + Util.formatMoney(selected.getBuyPrice()), -16711681, -16777216));
            else
                lines.addElement(new InfoLine(NameTranslations.sellPricePrefix + Util.formatMoney(selected.getSellPrice()), -16711681, -16777216));

            // A non-empty description enables the text block. Type 34 prints the name prefix and
            // name in its place. Text wraps at width - 30 (220 on the default panel), and each
            // wrapped row becomes its own line.
            if (selected.getProperties().description.length() > 0) {
                String[] par;
                if (selected.getProperties().typeCode == 34) {
                    par = TextRenderer.wrapTextToArray(TextRenderer.normalFont, NameTranslations.namePrefix + " " + selected.getProperties().name, this.width - 30);
                }
                else {
                    par = TextRenderer.wrapTextToArray(TextRenderer.normalFont, selected.getProperties().description, this.width - 30);
                }
                for (int i = 0; i < par.length; i++)
                    lines.addElement(new InfoLine(par[i], -1, -16777216));
            }

            // Type 15 items get one extra fixed note line after the description.
            if (selected.getProperties().typeCode == 15)
                lines.addElement(new InfoLine(NameTranslations.specialItemNote, -16751509, -16777216));

            if (selected.notes.length() > 0) {
                lines.addElement(new InfoLine(NameTranslations.notePrefix + " " + selected.notes, -13139234, -16777216));
            }

            // The set check needs ids 923, 924, 925 and 926 in equipment slots 2, 4, 6 and 8
            // respectively. addOwnerActions pairs the same ids with the same slots for its Swap
            // button.
            final Item ring1 = Unit.getPlayer().slots[2];
            final Item ring2 = Unit.getPlayer().slots[4];
            final Item brace1 = Unit.getPlayer().slots[6];
            final Item brace2 = Unit.getPlayer().slots[8];
            // true when the whole four-piece set is equipped and the shown item is one of the equipped pieces
            boolean isdarkbrand = false;
            if (ring1 != null && ring2 != null && brace1 != null && brace2 != null
                    && ring1.id == 923 && ring2.id == 924 && brace1.id == 925 && brace2.id == 926) {
                for (int i = 0; i < Unit.getPlayer().slots.length; i++)
                    if (Unit.getPlayer().slots[i] != null && Unit.getPlayer().slots[i].equals(selected)) {
                        isdarkbrand = true;
                        break;
                    }
            }
            // Each attribute gets one line, colored by its kind, in array order. specIndex numbers
            // category 14 entries from 1, and headerShown limits the requirement header to a
            // single appearance.
            ItemStack[] attrs = selected.getAttributes();
            if (attrs != null) {
                int specIndex = 1;
                boolean headerShown = false;
                for (int j9 = 0; j9 < attrs.length; j9++) {
                    // Equipment attributes switch to the bright color once the upgrade level
                    // reaches the tier tied to their category: 19 at 2, 3 at 4, 11 at 6, 4 at 8,
                    // 12 at 10, 5 at 12, 6 at 14, 7 at 16 and 10 at 17. At level 9, categories 19,
                    // 3, 11 and 4 are bright and 12 onward stay dim.
                    if (attrs[j9].isEquipment()) {
                        if ((attrs[j9].getItemInfo().category == 19 && selected.upgradeLevel >= 2) ||
                            (attrs[j9].getItemInfo().category == 3 && selected.upgradeLevel >= 4) ||
                            (attrs[j9].getItemInfo().category == 11 && selected.upgradeLevel >= 6) ||
                            (attrs[j9].getItemInfo().category == 4 && selected.upgradeLevel >= 8) ||
                            (attrs[j9].getItemInfo().category == 12 && selected.upgradeLevel >= 10) ||
                            (attrs[j9].getItemInfo().category == 5 && selected.upgradeLevel >= 12) ||
                            (attrs[j9].getItemInfo().category == 6 && selected.upgradeLevel >= 14) ||
                            (attrs[j9].getItemInfo().category == 7 && selected.upgradeLevel >= 16) ||
                            (attrs[j9].getItemInfo().category == 10 && selected.upgradeLevel >= 17)) {
                            lines.addElement(new InfoLine(attrs[j9].describeStats(), -29436, -16777216));
                        }
                        else {
                            lines.addElement(new InfoLine(attrs[j9].describeStats(), -7631732, -16777216));
                        }
                    }
                    else if (attrs[j9].getItemInfo().category == 2) {  // additional stat requirements
                        // The requirement header is written once, just before the first category 2
                        // attribute. The flag headerShown keeps it from repeating.
                        if (!headerShown) {
                            // The header joins the requirement text with the stat pair that
                            // describeSkillLevel gives for the item's type code and grade.
                            lines.addElement(new InfoLine(NameTranslations.requirementHeader + describeSkillLevel(selected.getProperties().typeCode, selected.grade), -4654333, -11184811));
                            headerShown = true;
                        }
                        // With the full four-piece set equipped and this item among the equipped
                        // pieces, requirement lines use -1 as their color instead of the dim
                        // value.
                        if (isdarkbrand) lines.addElement(new InfoLine(attrs[j9].describeStats(), -1, -16777216));
                        else lines.addElement(new InfoLine(attrs[j9].describeStats(), -7631732, -16777216));
                    }
                    else if (attrs[j9].getItemInfo().category == 8) {
                        // Category 8 puts the item definition's name at getTypeCode, and
                        // getExtraValue shown as a level, in parentheses before the stats.
                        lines.addElement(new InfoLine("(" + Game2.getInstance().itemDefs[attrs[j9].getTypeCode()].name + " " + NameTranslations.levelWord + " " + attrs[j9].getExtraValue() + ") " + attrs[j9].describeStats(), -49561, -16777216));
                    }
                    else if (attrs[j9].getItemInfo().category == 17) {
                        // Category 17 text depends on the item's upgrade level, passed to
                        // describeWithBonus.
                        lines.addElement(new InfoLine(attrs[j9].describeWithBonus(selected.upgradeLevel), -6488, -16777216));
                    }
                    else if (attrs[j9].getItemInfo().category == 14) {
                        lines.addElement(new InfoLine(specIndex + ". " + attrs[j9].describeStats(), -16742145, -16777216));
                        specIndex++;
                    }
                    else if (attrs[j9].getItemInfo().category == 18) {
                        // shown after all other lines
                        colorText.addElement(new InfoLine(attrs[j9].describeStats(), -16711681, -16777216));
                    }
                    else if (attrs[j9].getItemInfo().category == 55 || attrs[j9].getItemInfo().id == 399
                            || attrs[j9].getItemInfo().id == 400
                            || attrs[j9].getItemInfo().id == 403 || attrs[j9].getItemInfo().id == 427) {
                        // Category 55 entries on weapon or armor bonus items describe their
                        // source. They are bright when both current and max values are
                        // non-negative and dim otherwise. The listed ids and other category 55
                        // entries print plain stats.
                        if (attrs[j9].getItemInfo().category == 55 && selected.isWeaponOrArmorBonus()) {
                            boolean fullValue = (attrs[j9].getCurrentValue() >= 0 && attrs[j9].getMaxValue() >= 0);
                            if (fullValue) {
                                lines.addElement(new InfoLine(attrs[j9].describeSource(), -623877, -16777216));
                            } else {
                                lines.addElement(new InfoLine(attrs[j9].describeSource(), -7631732, -16777216));
                            }
                        } else {
                            lines.addElement(new InfoLine(attrs[j9].describeStats(), -623877, -16777216));
                        }
                    }
                    else if (attrs[j9].getItemInfo().id >= 53 && attrs[j9].getItemInfo().id <= 62) {
                        lines.addElement(new InfoLine(attrs[j9].describeValue(), -6488, -16777216));
                    }
                    else if (attrs[j9].getItemInfo().id == 128) {
                        lines.addElement(new InfoLine(attrs[j9].describeValue(), -2560, -16777216));
                    }
                    else if (attrs[j9].getItemInfo().id == 285) {
                        lines.addElement(new InfoLine(attrs[j9].describeRange(), -2560, -16777216));
                    }
                    else if (attrs[j9].getItemInfo().id == 413) {
                        lines.addElement(new InfoLine(attrs[j9].describeValue(), -2560, -16777216));
                    }
                    else if (attrs[j9].getItemInfo().id == 407) {
                        lines.addElement(new InfoLine(attrs[j9].describeValue(), -6488, -16777216));
                    }
                    else if (attrs[j9].isHighlighted()) {
                        lines.addElement(new InfoLine(attrs[j9].describeValue(), -4654333, -16777216));
                    }
                    else if (attrs[j9].getItemInfo().id == 370) {
                        // shown after all other lines
                        colorText.addElement(new InfoLine(attrs[j9].describeValue(), -4654333, -16777216));
                    }
                    else if (attrs[j9].getItemInfo().id == 293) {
                        //check date to change color
                        if (selected.expiry != -1L && (selected.expiry - System.currentTimeMillis()) < 864000000L) {  // <10 days
                            lines.addElement(new InfoLine(attrs[j9].describeStats(), -7631732, -16777216));
                        }
                        else lines.addElement(new InfoLine(attrs[j9].describeStats(), -7812062, -16777216));
                    }
                    else if (attrs[j9].getItemInfo().id == 294) {
                        //check date to change color
                        if (selected.expiry != -1L && (selected.expiry - System.currentTimeMillis()) < 2592000000L) { // <30 days
                            lines.addElement(new InfoLine(attrs[j9].describeStats(), -7631732, -16777216));
                        }
                        else lines.addElement(new InfoLine(attrs[j9].describeStats(), -7812062, -16777216));
                    }
                    else if (attrs[j9].getItemId() == 105) {    //change class
                        lines.addElement(new InfoLine(NameTranslations.classChangePrefix + Formatting.separator() + Game2.getInstance().classDefs[attrs[j9].values[1]].name, -1, -16777216));
                        lines.addElement(new InfoLine(NameTranslations.classChangeNote, -1, -16777216));
                    }
                    else if (attrs[j9].getItemId() == 148) {
                        lines.addElement(new InfoLine(attrs[j9].describeStats(), -5253779, -16777216));
                    }
                    else if (attrs[j9].getItemId() == 159) {
                        lines.addElement(new InfoLine(attrs[j9].describeStats(), -196483, -16777216));
                    }
                    else if (attrs[j9].getItemId() == 163) {
                        lines.addElement(new InfoLine(attrs[j9].describeStats(), -48128, -16777216));
                    }
                    else if (attrs[j9].getItemId() == 164) {
                        lines.addElement(new InfoLine(attrs[j9].describeStats(), -4588032, -16777216));
                    }
                    else if (attrs[j9].getItemId() == 165) {
                        lines.addElement(new InfoLine(attrs[j9].describeStats(), -16712186, -16777216));
                    }
                    else {
                        lines.addElement(new InfoLine(attrs[j9].describeStats(), -6488, -16777216));
                    }
                }
            }

            // Deferred category 18 and id 370 lines go after every other attribute line.
            lines.addAll(colorText);
            // Two blank rows give paint room to draw the inscription sprite over them; paint
            // starts it at row lines.size() - 2.
            if (selected.getProperties().typeCode == 99 && selected.inscription.length() > 0) {
                lines.addElement(new InfoLine("", -6488, -16777216));
                lines.addElement(new InfoLine("", -6488, -16777216));
            }

            // The slider is given one more row than there are lines. expand rebuilds it with the
            // same arguments after resizing.
            infoFrame = new Slider((byte) 1, 4, 4, this.width - 22, 105, 15, lines.size() + 1);
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Adds the actions for an item in the last phase of a CityScreen. Use or Inscribe, Activate
     * and Swap (mode 0) or Take (mode 1) need the player's level to meet the requirement and the
     * item's side to be 2 or the player's own. Drop, Divide, Shortcut and Convert depend only on
     * the item and player state. Shortcut is stored in detailButton so buildActions can drop it
     * when the row is too long.
     */
    private void addOwnerActions(Vector boxes, Scene pwnd, CityScreen screen) {
        if (item.getProperties().requiredLevel <= Unit.getPlayer().getExpLevel()
                && (item.getProperties().side == 2 || item.getProperties().side == Unit.getPlayer().dirIndex)) {
            if (screen.getMode() == 0) {
                // Mode 0 also needs either no skill requirement or enough skill to cover the gold
                // cost.
                if (!item.hasSkillRequirement() || Unit.getPlayer().skill >= item.getProperties().goldCost) {
                    if (item.isUsable()) {
                        String inscription = item.inscription;
                        // A type 99 item with no inscription offers Inscribe (131) instead of Use.
                        // A type 99 item that is already inscribed falls through to the Use check.
                        if (item.getProperties().typeCode == 99 && (inscription == null || inscription.length() == 0)) {
                            boxes.add(new Button(width - 51, height - 26, 0, 0, NameTranslations.labelInscribe, pwnd, 131, 15));
                        }
                        else if (!item.isOwned() || !(pwnd instanceof StorageScreen)) {
                            boxes.add(new Button(width - 51, height - 26, 0, 0, NameTranslations.labelUse, pwnd, 104, 15));
                        }
                    }
                    // Activate applies to equippable items and to types 14, 15 and 10. Weapon or
                    // armor bonus items and anything inside a StorageScreen are excluded.
                    if (item.isEquippable() || item.getProperties().typeCode == 14 || item.getProperties().typeCode == 15
                            || item.getProperties().typeCode == 10) {
                        if (!item.isWeaponOrArmorBonus() && !(pwnd instanceof StorageScreen)) {
                            boxes.add(new Button(width - 51, height - 26, 0, 0, NameTranslations.labelActivate, pwnd, 127, 15));
                        }
                    }
                    // Swap appears when the item is one of the set pieces 923–926 and the matching
                    // equipment slot is already occupied.
                    if (item.id == 923 && Unit.getPlayer().slots[2] != null || item.id == 924 && Unit.getPlayer().slots[4] != null
                            || item.id == 925 && Unit.getPlayer().slots[6] != null || item.id == 926 && Unit.getPlayer().slots[8] != null) {
                        boxes.add(new Button(width - 51, height - 26, 0, 0, NameTranslations.labelSwap, pwnd, 173, 15));
                    }
                }
            }
            else if (screen.getMode() == 1) {
                boxes.add(new Button(width - 51, height - 26, 105, 0, NameTranslations.labelTake, pwnd, 108, 15));
            }
        }
        // Only unlocked items can be dropped; this check is outside the level and side test above.
        if (!item.locked) {
            boxes.add(new Button(width - 51, height - 26, 0, 0, NameTranslations.labelDrop, pwnd, 109, 15));
        }
        // Divide needs at least two in the stack, and id 826 is excluded.
        if (item.getCount() >= 2 && item.id != 826) {
            boxes.add(new Button(width - 51, height - 26, 0, 0, NameTranslations.labelDivide, pwnd, 102, 15));
        }
        // Shortcut is skipped when this item's id is already the quick item.
        if (item.isUsable() && item.id != GameScreen2.getInstance().quickItemId) {
            boxes.add(detailButton = new Button(width - 51, height - 26, 0, 0, NameTranslations.labelShortcut, pwnd, 137, 15));
        }
        // Convert (172) is offered only for a locked item 910.
        if (item.id == 910 && item.locked) {
            boxes.add(new Button(width - 51, height - 26, 0, 0, NameTranslations.labelConvert, pwnd, 172, 15));
        }
    }

    /**
     * Builds the stat requirement text for an equipment type. Types 0 to 9 each name two entries
     * from statNames (type 1 uses primaryStat and secondaryStat), each followed by the grade name
     * in parentheses; other types give an empty string. grade is 1-based, so type 3 at grade 2
     * gives statNames[0] (gradeNames[1]), statNames[4] (gradeNames[1]). A grade outside the
     * gradeNames range throws inside the try, which is logged and returns an empty string.
     */
    private static String describeSkillLevel(int type, int grade) {
        try {
            int index = grade - 1;
            switch (type) {
                case 0:
                    return NameTranslations.statNames[3] + " (" + NameTranslations.gradeNames[index] + "), " + NameTranslations.statNames[4] + " (" + NameTranslations.gradeNames[index] + ")";
                case 1:
                    return NameTranslations.primaryStat + " (" + NameTranslations.gradeNames[index] + ") " + NameTranslations.secondaryStat + " (" + NameTranslations.gradeNames[index] + ")";
                case 2:
                    return NameTranslations.statNames[7] + " (" + NameTranslations.gradeNames[index] + "), " + NameTranslations.statNames[8] + " (" + NameTranslations.gradeNames[index] + ")";
                case 3:
                    return NameTranslations.statNames[0] + " (" + NameTranslations.gradeNames[index] + "), " + NameTranslations.statNames[4] + " (" + NameTranslations.gradeNames[index] + ")";
                case 4:
                    return NameTranslations.statNames[0] + " (" + NameTranslations.gradeNames[index] + "), " + NameTranslations.statNames[3] + " (" + NameTranslations.gradeNames[index] + ")";
                case 5:
                    return NameTranslations.statNames[6] + " (" + NameTranslations.gradeNames[index] + "), " + NameTranslations.statNames[9] + " (" + NameTranslations.gradeNames[index] + ")";
                case 6:
                    return NameTranslations.statNames[5] + " (" + NameTranslations.gradeNames[index] + "), " + NameTranslations.statNames[9] + " (" + NameTranslations.gradeNames[index] + ")";
                case 7:
                    return NameTranslations.statNames[2] + " (" + NameTranslations.gradeNames[index] + "), " + NameTranslations.statNames[8] + " (" + NameTranslations.gradeNames[index] + ")";
                case 8:
                    return NameTranslations.statNames[2] + " (" + NameTranslations.gradeNames[index] + "), " + NameTranslations.statNames[7] + " (" + NameTranslations.gradeNames[index] + ")";
                case 9:
                    return NameTranslations.statNames[6] + " (" + NameTranslations.gradeNames[index] + "), " + NameTranslations.statNames[5] + " (" + NameTranslations.gradeNames[index] + ")";
                default:
                    return "";
            }
        }
        catch (Exception e) {
            Util.logError(e);
            return "";
        }
    }

    /**
     * Sends the drop request, packet 111 with the item's slot, unless the game screen reports a
     * busy state, in which case nothing happens. setPending(false) runs before the packet is
     * built, so it is reset even if sending fails.
     */
    private void sendDrop() {
        if (!GameScreen2.getInstance().isBusyState()) {
            Preferences.getInstance().setPending(false);
            try {
                Packet packet = new Packet((byte) 111);
                packet.writeInt(item.slot);
                packet.send();
            }
            catch (Exception e) {
                Util.logError(e);
            }
        }
    }

    /**
     * Uses the item in one of three ways. Items that open a use screen get a QuantityDialog2 on
     * the parent's screen manager, so the parent must be a CityScreen. Owned, unlocked items ask
     * first with code 2001, and handleEvent applies the item when that code returns. Anything else
     * is applied at once.
     */
    private void useItem() {
        if (item.opensUseScreen()) {
            ScreenManager manager = ((CityScreen) parent).parentScreen;
            manager.open(new QuantityDialog2(manager, item));
        }
        else if (item.isOwned() && !item.locked) {
            Game2.getInstance().session.showConfirm(NameTranslations.useConfirm, 2001, this);
        }
        else {
            GameScreen2.getInstance().applyItem(item);
        }
    }

    /**
     * Drops right away when confirmations are disabled in preferences. Otherwise a choice dialog
     * returns 2006 to send the drop, or 2004, which has no case in handleEvent and so does
     * nothing.
     */
    private void drop() {
        if (!Preferences.getInstance().isConfirmEnabled()) {
            sendDrop();
        }
        else {
            Game2.getInstance().session.showChoice(NameTranslations.dropConfirm, 2006, 2004, this);
        }
    }

    /**
     * Removes this panel and, when present, its companion menu from the parent. Most action
     * handlers call it first and then keep using this.parent to reach the scene.
     */
    private void close() {
        parent.remove(this);
        ContextMenu panel = extraPanel;
        if (panel != null) {
            parent.remove(panel);
        }
    }

    /**
     * Put in (150) for a CollectionScreen. An item whose id is already placed is refused with a
     * message. Otherwise the item takes the first free sub slot, but only when one exists and
     * fewer than 16 slots are used; if not, the slots-full message is shown and nothing moves. On
     * success the first main slot is reselected and the screen refreshed before the item's source
     * entry is cleared.
     */
    private void addToCollection() {
        try {
            CollectionScreen screen = (CollectionScreen) parent;
            Item[] source = screen.getSourceArray(item);
            int used = 0;
            for (int i = 0; i < screen.subSlots.length; i++) {
                Item placed = screen.subSlots[i];
                if (placed != null) {
                    used++;
                    if (placed.id == item.id) {
                        Game2.getInstance().session.showMessage(item.getProperties().name + " " + NameTranslations.alreadyAddedSuffix, -65536);
                        return;
                    }
                }
            }
            boolean hasRoom = false;
            for (int i = 0; i < screen.subSlots.length; i++) {
                if (screen.subSlots[i] == null) {
                    hasRoom = true;
                    break;
                }
            }
            // Both conditions apply: with 16 items already placed in a longer array, the request
            // is refused even though a slot is still free.
            if (hasRoom && used < 16) {
                for (int i = 0; i < screen.subSlots.length; i++) {
                    if (screen.subSlots[i] == null) {
                        screen.subSlots[i] = item;
                        break;
                    }
                }
                screen.select(screen.mainSlots[0]);
                screen.refresh();
                source[item.slot] = null;
                return;
            }
            Game2.getInstance().session.showMessage(NameTranslations.slotsFullText, -65536);
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Remove (151): returns the item from the sub slots to its container by slot. The preview item
     * is reselected and the screen refreshed even when no match was found.
     */
    private void removeFromCollection() {
        CollectionScreen screen = (CollectionScreen) parent;
        Item[] slots = screen.subSlots;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].equals(item)) {
                Unit.getPlayer().findItemArray(item.container)[item.slot] = item;
                slots[i] = null;
                break;
            }
        }
        screen.select(screen.previewItem);
        screen.refresh();
    }

    /**
     * Remove (154) for repair: the first main slot equal to the item is emptied and the item is
     * written back through its container and slot.
     */
    private void removeFromRepair() {
        Item[] slots = ((RepairScreen) parent).mainSlots;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].equals(item)) {
                Unit.getPlayer().findItemArray(item.container)[item.slot] = item;
                slots[i] = null;
                return;
            }
        }
    }

    /**
     * Shared Put in handler (163) for the generic slot screens. Type 12 items on a PetFeedScreen
     * and extractable items on an InventoryScreen4 go into extraSlots[0]. Otherwise non-owned
     * items take the first free input slot and owned items replace inputSlots[0]. Displaced
     * occupants return to their own container. After the source entry is cleared, a TradeWindow
     * refreshes its lists and an InventoryScreen4 rebuilds its attribute selector.
     */
    private void placeInSlots() {
        try {
            Item[] source;
            if (this.parent instanceof PetFeedScreen && item.getProperties().typeCode == 12 || this.parent instanceof InventoryScreen4 && item.canExtract()) {
                CityScreen screen = (CityScreen) this.parent;
                source = screen.getSourceArray(item);
                if (screen.extraSlots[0] != null) {
                    Unit.getPlayer().findItemArray(screen.extraSlots[0].container)[screen.extraSlots[0].slot] = screen.extraSlots[0];
                }
                screen.extraSlots[0] = item;
            }
            else {
                CityScreen screen = (CityScreen) this.parent;
                source = screen.getSourceArray(item);
                if (!item.isOwned()) {
                    boolean placed = false;
                    for (int i = 0; i < screen.inputSlots.length; i++) {
                        if (screen.inputSlots[i] == null) {
                            screen.inputSlots[i] = item;
                            placed = true;
                            break;
                        }
                    }
                    // A full input row shows the bag-full message and returns before the source
                    // entry is cleared.
                    if (!placed) {
                        Game2.getInstance().session.showMessage(NameTranslations.bagFullText, -65536);
                        return;
                    }
                }
                else {
                    if (screen.inputSlots[0] != null) {
                        Unit.getPlayer().findItemArray(screen.inputSlots[0].container)[screen.inputSlots[0].slot] = screen.inputSlots[0];
                    }
                    screen.inputSlots[0] = item;
                }
            }
            source[item.slot] = null;
            Scene pwnd = this.parent;
            if (pwnd instanceof TradeWindow) {
                ((TradeWindow) pwnd).refreshLists();
                return;
            }
            // With an item in the extraction slot, the selector lists that item's selectable
            // attributes. They are read from copy() with its level set to 0, not from the slotted
            // item. The matching ItemStacks are kept in sellableItems in the same order as the
            // names.
            if (pwnd instanceof InventoryScreen4) {
                InventoryScreen4 extract = (InventoryScreen4) pwnd;
                if (extract.extraSlots[0] != null) {
                    extract.sellableItems.clear();
                    Item copy = extract.extraSlots[0].copy();
                    copy.setLevel(0);
                    ItemStack[] attrs = copy.getAttributes();
                    Vector names = new Vector();
                    for (int i = 0; i < attrs.length; i++) {
                        if (attrs[i].isSelectable()) {
                            extract.sellableItems.add(attrs[i]);
                            names.add(Game2.getInstance().itemDefs[attrs[i].getTypeCode()].name);
                        }
                    }
                    // Option 0 is the prompt, so attribute k appears at option k + 1. Three
                    // selectable attributes give count 4, all visible; eleven options are capped
                    // at 8 visible rows.
                    int count = names.size() + 1;
                    String[] options = new String[count];
                    options[0] = NameTranslations.chooseOptionText;
                    for (int i = 0; i < names.size(); i++) {
                        options[i + 1] = (String) names.get(i);
                    }
                    int visible = count > 8 ? 8 : count;
                    ListData list = new ListData(1004, options);
                    extract.selector.setModel(list, visible);
                    extract.selector.setSelected(0);
                    extract.selector.hidden = false;
                    return;
                }
                // Reached when extraSlots[0] is empty, so the selector is hidden.
                extract.selector.hidden = true;
            }
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Remove (164) for the generic slot screens. It searches inputSlots when present and, on
     * pet-feed and extraction screens, also extraSlots, returning the item to its container by
     * slot. Any exception is caught and ignored without logging.
     */
    private void removeFromSlots() {
        try {
            CityScreen screen = (CityScreen) this.parent;
            Item[] slots = screen.inputSlots;
            if (slots != null) {
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] != null && slots[i].equals(item)) {
                        Unit.getPlayer().findItemArray(item.container)[item.slot] = item;
                        slots[i] = null;
                        break;
                    }
                }
            }
            if (this.parent instanceof PetFeedScreen || this.parent instanceof InventoryScreen4) {
                Item[] extra = screen.extraSlots;
                for (int i = 0; i < extra.length; i++) {
                    if (extra[i] != null && extra[i].equals(item)) {
                        Unit.getPlayer().findItemArray(item.container)[item.slot] = item;
                        extra[i] = null;
                        return;
                    }
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Put in (112) for a BrewingPanel. Items 162 and 823 always take inputs[2], replacing any
     * occupant. Other non-owned items take the first empty storage slot or show the material-full
     * message. Owned items replace inputs[0]. The source entry is cleared only on the paths that
     * placed the item.
     */
    private void addToBrewing() {
        try {
            BrewingPanel screen = (BrewingPanel) this.parent;
            Item[] source = screen.getSourceArray(item);
            int id = item.id;
            if (id != 162 && id != 823) {
                if (!item.isOwned()) {
                    boolean placed = false;
                    for (int i = 0; i < screen.storage.length; i++) {
                        if (screen.storage[i] == null) {
                            screen.storage[i] = item;
                            placed = true;
                            break;
                        }
                    }
                    if (!placed) {
                        Game2.getInstance().session.showMessage(NameTranslations.materialSlotsFull, -65536);
                        return;
                    }
                }
                else {
                    if (screen.inputs[0] != null) {
                        Unit.getPlayer().findItemArray(screen.inputs[0].container)[screen.inputs[0].slot] = screen.inputs[0];
                    }
                    screen.inputs[0] = item;
                }
            }
            else {
                Item old = screen.inputs[2];
                if (old != null) {
                    // The previous occupant is written back into its own container by its own
                    // slot.
                    Unit.getPlayer().findItemArray(old.container)[old.slot] = old;
                }
                screen.inputs[2] = item;
            }
            source[item.slot] = null;
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Remove (113): searches inputs first, returning the item through its container, then storage,
     * returning it straight to the player's items. Both arrays are searched even after a match in
     * inputs.
     */
    private void removeFromBrewing() {
        BrewingPanel screen = (BrewingPanel) this.parent;
        Item[] main = screen.inputs;
        for (int i = 0; i < main.length; i++) {
            if (main[i] != null && main[i].equals(item)) {
                Unit.getPlayer().findItemArray(item.container)[item.slot] = item;
                main[i] = null;
                break;
            }
        }
        Item[] sub = screen.storage;
        for (int i = 0; i < sub.length; i++) {
            if (sub[i] != null && sub[i].equals(item)) {
                Unit.getPlayer().items[item.slot] = item;
                sub[i] = null;
                return;
            }
        }
    }

    /**
     * Remove (115): the first main socketing slot equal to the item is emptied and the item
     * returns through its container and slot.
     */
    private void removeFromSocketing() {
        Item[] slots = ((SocketingScreen) parent).mainSlots;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].equals(item)) {
                Unit.getPlayer().findItemArray(item.container)[item.slot] = item;
                slots[i] = null;
                return;
            }
        }
    }

    /**
     * Remove (117): same as the socketing removal but over the enchant screen's main slots, which
     * case 116 fills at indexes 0 to 2.
     */
    private void removeFromEnchant() {
        Item[] slots = ((EnchantScreen) parent).mainSlots;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].equals(item)) {
                Unit.getPlayer().findItemArray(item.container)[item.slot] = item;
                slots[i] = null;
                return;
            }
        }
    }

    /**
     * Put in (138) for a MixScreen. Type 11 replaces inputSlots[0] and id 310 replaces
     * inputSlots[1], each returning the old occupant to its container. Any other item first looks
     * for a slot holding the same id and swaps with it, writing the old one into this item's
     * source array at the old one's slot. If there is none, it takes the first empty slot or shows
     * the ingredients-full message.
     */
    private void addToMix() {
        try {
            MixScreen screen = (MixScreen) this.parent;
            Item[] source = screen.getSourceArray(item);
            byte type = item.getProperties().typeCode;
            if (type == 11) {
                if (screen.inputSlots[0] != null) {
                    Unit.getPlayer().findItemArray(screen.inputSlots[0].container)[screen.inputSlots[0].slot] = screen.inputSlots[0];
                }
                // The assignment expression yields the item itself, so this one statement stores
                // it in slot 0 and clears its source entry.
                source[(screen.inputSlots[0] = item).slot] = null;
            }
            else if (item.id != 310) {
                Item[] slots = screen.inputSlots;
                // The same-id scan covers every input slot, including 0 and 1, so a repeat
                // ingredient replaces the earlier copy instead of taking a second slot.
                for (int i = 0; i < slots.length; i++) {
                    Item placed = slots[i];
                    if (placed != null && placed.id == item.id) {
                        source[placed.slot] = placed;
                        slots[i] = item;
                        source[item.slot] = null;
                        return;
                    }
                }
                boolean found = false;
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] == null) {
                        slots[i] = item;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    Game2.getInstance().session.showMessage(NameTranslations.ingredientSlotsFull, -65536);
                    return;
                }
                source[item.slot] = null;
            }
            else {
                if (screen.inputSlots[1] != null) {
                    Unit.getPlayer().findItemArray(screen.inputSlots[1].container)[screen.inputSlots[1].slot] = screen.inputSlots[1];
                }
                source[(screen.inputSlots[1] = item).slot] = null;
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Put in (139) for a CookScreen, with the same rules as addToMix, except that type 13 owns
     * slot 0 and id 685 owns slot 1. Exceptions are caught and ignored.
     */
    private void addToCook() {
        try {
            CookScreen screen = (CookScreen) this.parent;
            Item[] source = screen.getSourceArray(item);
            byte type = item.getProperties().typeCode;
            if (type == 13) {
                if (screen.inputSlots[0] != null) {
                    Unit.getPlayer().findItemArray(screen.inputSlots[0].container)[screen.inputSlots[0].slot] = screen.inputSlots[0];
                }
                source[(screen.inputSlots[0] = item).slot] = null;
            }
            else if (item.id != 685) {
                Item[] slots = screen.inputSlots;
                for (int i = 0; i < slots.length; i++) {
                    Item placed = slots[i];
                    if (placed != null && placed.id == item.id) {
                        source[placed.slot] = placed;
                        slots[i] = item;
                        source[item.slot] = null;
                        return;
                    }
                }
                boolean found = false;
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] == null) {
                        slots[i] = item;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    Game2.getInstance().session.showMessage(NameTranslations.ingredientSlotsFull, -65536);
                    return;
                }
                source[item.slot] = null;
            }
            else {
                if (screen.inputSlots[1] != null) {
                    Unit.getPlayer().findItemArray(screen.inputSlots[1].container)[screen.inputSlots[1].slot] = screen.inputSlots[1];
                }
                source[(screen.inputSlots[1] = item).slot] = null;
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Put in (118) for a GemScreen. Type 13 replaces mainSlots[0], and the old main item goes into
     * the new item's source array at its own slot. Any other type takes the first free sub slot,
     * with a message when none is left.
     */
    private void addToGem() {
        try {
            GemScreen screen = (GemScreen) this.parent;
            Item[] source = screen.getSourceArray(item);
            byte type = item.getProperties().typeCode;
            if (type != 13) {
                boolean placed = false;
                for (int i = 0; i < screen.subSlots.length; i++) {
                    if (screen.subSlots[i] == null) {
                        screen.subSlots[i] = item;
                        placed = true;
                        break;
                    }
                }
                if (!placed) {
                    Game2.getInstance().session.showMessage(NameTranslations.gemSlotsFull, -65536);
                    return;
                }
            }
            else {
                Item[] main = screen.mainSlots;
                Item old = main[0];
                if (old != null) {
                    source[old.slot] = old;
                }
                source[(main[0] = item).slot] = null;
            }
            source[item.slot] = null;
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Remove (119): main slots return through findItemArray and sub slots straight into the
     * player's items. Both arrays are searched, and the sub search stops at its first match.
     */
    private void removeFromGem() {
        GemScreen screen = (GemScreen) this.parent;
        Item[] main = screen.mainSlots;
        for (int i = 0; i < main.length; i++) {
            if (main[i] != null && main[i].equals(item)) {
                Unit.getPlayer().findItemArray(item.container)[item.slot] = item;
                main[i] = null;
                break;
            }
        }
        Item[] sub = screen.subSlots;
        for (int i = 0; i < sub.length; i++) {
            if (sub[i] != null && sub[i].equals(item)) {
                Unit.getPlayer().items[item.slot] = item;
                sub[i] = null;
                return;
            }
        }
    }

    /**
     * Put in (143) for infusing. Non-owned items are components for the first free sub slot, with
     * a message when full. An owned item becomes mainSlots[0], returning the previous one to its
     * container. The source entry is cleared after either placement.
     */
    private void addToInfuse() {
        try {
            InfuseScreen screen = (InfuseScreen) this.parent;
            Item[] source = screen.getSourceArray(item);
            if (!item.isOwned()) {
                boolean placed = false;
                for (int i = 0; i < screen.subSlots.length; i++) {
                    if (screen.subSlots[i] == null) {
                        screen.subSlots[i] = item;
                        placed = true;
                        break;
                    }
                }
                if (!placed) {
                    Game2.getInstance().session.showMessage(NameTranslations.componentSlotsFull, -65536);
                    return;
                }
            }
            else {
                if (screen.mainSlots[0] != null) {
                    Unit.getPlayer().findItemArray(screen.mainSlots[0].container)[screen.mainSlots[0].slot] = screen.mainSlots[0];
                }
                screen.mainSlots[0] = item;
            }
            source[item.slot] = null;
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Remove (144): the same two-step search as removeFromGem, over the infuse screen's main and
     * sub slots.
     */
    private void removeFromInfuse() {
        InfuseScreen screen = (InfuseScreen) this.parent;
        Item[] main = screen.mainSlots;
        for (int i = 0; i < main.length; i++) {
            if (main[i] != null && main[i].equals(item)) {
                Unit.getPlayer().findItemArray(item.container)[item.slot] = item;
                main[i] = null;
                break;
            }
        }
        Item[] sub = screen.subSlots;
        for (int i = 0; i < sub.length; i++) {
            if (sub[i] != null && sub[i].equals(item)) {
                Unit.getPlayer().items[item.slot] = item;
                sub[i] = null;
                return;
            }
        }
    }

    /**
     * Put in (157) for fusing, with the same rules as addToInfuse: non-owned items go to sub
     * slots, and owned items replace mainSlots[0].
     */
    private void addToFuse() {
        try {
            FuseScreen screen = (FuseScreen) this.parent;
            Item[] source = screen.getSourceArray(item);
            if (!item.isOwned()) {
                boolean placed = false;
                for (int i = 0; i < screen.subSlots.length; i++) {
                    if (screen.subSlots[i] == null) {
                        screen.subSlots[i] = item;
                        placed = true;
                        break;
                    }
                }
                if (!placed) {
                    Game2.getInstance().session.showMessage(NameTranslations.componentSlotsFull, -65536);
                    return;
                }
            }
            else {
                if (screen.mainSlots[0] != null) {
                    Unit.getPlayer().findItemArray(screen.mainSlots[0].container)[screen.mainSlots[0].slot] = screen.mainSlots[0];
                }
                screen.mainSlots[0] = item;
            }
            source[item.slot] = null;
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Remove (158): main slots return through the container, and sub slots return into the
     * player's items.
     */
    private void removeFromFuse() {
        FuseScreen screen = (FuseScreen) this.parent;
        Item[] main = screen.mainSlots;
        for (int i = 0; i < main.length; i++) {
            if (main[i] != null && main[i].equals(item)) {
                Unit.getPlayer().findItemArray(item.container)[item.slot] = item;
                main[i] = null;
                break;
            }
        }
        Item[] sub = screen.subSlots;
        for (int i = 0; i < sub.length; i++) {
            if (sub[i] != null && sub[i].equals(item)) {
                Unit.getPlayer().items[item.slot] = item;
                sub[i] = null;
                return;
            }
        }
    }

    /**
     * Put in (159) for forging. Non-owned items fill sub slots, while an owned item replaces
     * recipe[0], which acts as the main slot here.
     */
    private void addToForge() {
        try {
            ForgeScreen screen = (ForgeScreen) this.parent;
            Item[] source = screen.getSourceArray(item);
            if (!item.isOwned()) {
                boolean placed = false;
                for (int i = 0; i < screen.subSlots.length; i++) {
                    if (screen.subSlots[i] == null) {
                        screen.subSlots[i] = item;
                        placed = true;
                        break;
                    }
                }
                if (!placed) {
                    Game2.getInstance().session.showMessage(NameTranslations.componentSlotsFull, -65536);
                    return;
                }
            }
            else {
                if (screen.recipe[0] != null) {
                    Unit.getPlayer().findItemArray(screen.recipe[0].container)[screen.recipe[0].slot] = screen.recipe[0];
                }
                screen.recipe[0] = item;
            }
            source[item.slot] = null;
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Remove (160): searches recipe as the main array, then the sub slots, using the same return
     * paths as the other two-array removals.
     */
    private void removeFromForge() {
        ForgeScreen screen = (ForgeScreen) this.parent;
        Item[] main = screen.recipe;
        for (int i = 0; i < main.length; i++) {
            if (main[i] != null && main[i].equals(item)) {
                Unit.getPlayer().findItemArray(item.container)[item.slot] = item;
                main[i] = null;
                break;
            }
        }
        Item[] sub = screen.subSlots;
        for (int i = 0; i < sub.length; i++) {
            if (sub[i] != null && sub[i].equals(item)) {
                Unit.getPlayer().items[item.slot] = item;
                sub[i] = null;
                return;
            }
        }
    }

    /**
     * Put in (161) for tempering, with the same rules as addToInfuse.
     */
    private void addToTemper() {
        try {
            TemperScreen screen = (TemperScreen) this.parent;
            Item[] source = screen.getSourceArray(item);
            if (!item.isOwned()) {
                boolean placed = false;
                for (int i = 0; i < screen.subSlots.length; i++) {
                    if (screen.subSlots[i] == null) {
                        screen.subSlots[i] = item;
                        placed = true;
                        break;
                    }
                }
                if (!placed) {
                    Game2.getInstance().session.showMessage(NameTranslations.componentSlotsFull, -65536);
                    return;
                }
            }
            else {
                if (screen.mainSlots[0] != null) {
                    Unit.getPlayer().findItemArray(screen.mainSlots[0].container)[screen.mainSlots[0].slot] = screen.mainSlots[0];
                }
                screen.mainSlots[0] = item;
            }
            source[item.slot] = null;
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Remove (162): the same two-step search over the temper screen's main and sub slots.
     */
    private void removeFromTemper() {
        TemperScreen screen = (TemperScreen) this.parent;
        Item[] main = screen.mainSlots;
        for (int i = 0; i < main.length; i++) {
            if (main[i] != null && main[i].equals(item)) {
                Unit.getPlayer().findItemArray(item.container)[item.slot] = item;
                main[i] = null;
                break;
            }
        }
        Item[] sub = screen.subSlots;
        for (int i = 0; i < sub.length; i++) {
            if (sub[i] != null && sub[i].equals(item)) {
                Unit.getPlayer().items[item.slot] = item;
                sub[i] = null;
                return;
            }
        }
    }

    /**
     * Put in (110) for a RefineScreen. The item takes the first free material slot and its entry
     * in the player's items is cleared, or the material-full message is shown and nothing moves.
     * The main item is not set here.
     */
    private void addToRefine() {
        try {
            RefineScreen screen = (RefineScreen) this.parent;
            boolean placed = false;
            for (int i = 0; i < screen.materials.length; i++) {
                if (screen.materials[i] == null) {
                    screen.materials[i] = item;
                    placed = true;
                    break;
                }
            }
            if (!placed) {
                Game2.getInstance().session.showMessage(NameTranslations.materialSlotsFull, -65536);
                return;
            }
            Unit.getPlayer().items[item.slot] = null;
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * The main item is handed back through the screen's returnItem with its slot. Material items
     * return straight into the player's items.
     */
    private void removeFromRefine() {
        RefineScreen screen = (RefineScreen) this.parent;
        Item main = screen.mainItem;
        if (main != null && item.equals(main)) {
            screen.returnItem(item.slot);
            screen.mainItem = null;
        }
        else {
            Item[] materials = screen.materials;
            for (int i = 0; i < materials.length; i++) {
                if (materials[i] != null && materials[i].equals(item)) {
                    Unit.getPlayer().items[item.slot] = item;
                    materials[i] = null;
                    return;
                }
            }
        }
    }

    /**
     * Put in (125) for an OfferScreen. The item takes the first free offer slot and its player
     * items entry is cleared; a full offer shows a message and moves nothing.
     */
    private void addToOffer() {
        try {
            OfferScreen screen = (OfferScreen) this.parent;
            boolean placed = false;
            for (int i = 0; i < screen.offerItems.length; i++) {
                if (screen.offerItems[i] == null) {
                    screen.offerItems[i] = item;
                    placed = true;
                    break;
                }
            }
            if (!placed) {
                Game2.getInstance().session.showMessage(NameTranslations.offerSlotsFull, -65536);
                return;
            }
            Unit.getPlayer().items[item.slot] = null;
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Remove (126): the first offer slot equal to the item is emptied and the item is restored in
     * the player's items at its slot.
     */
    private void removeFromOffer() {
        Item[] offers = ((OfferScreen) parent).offerItems;
        for (int i = 0; i < offers.length; i++) {
            if (offers[i] != null && offers[i].equals(item)) {
                Unit.getPlayer().items[item.slot] = item;
                offers[i] = null;
                return;
            }
        }
    }

    /**
     * Sends packet 36 with the item's slot. Activate calls it directly for non-owned or locked
     * items, and confirmation code 2002 calls it for the rest.
     */
    private void sendActivate() {
        try {
            Packet packet = new Packet((byte) 36);
            packet.writeInt(item.slot);
            packet.send();
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Put in (129) for a DepositScreen. The item takes the first free deposit slot, or the
     * bag-full message is shown and nothing moves.
     */
    private void addToDeposit() {
        try {
            DepositScreen screen = (DepositScreen) this.parent;
            boolean placed = false;
            for (int i = 0; i < screen.depositSlots.length; i++) {
                if (screen.depositSlots[i] == null) {
                    screen.depositSlots[i] = item;
                    placed = true;
                    break;
                }
            }
            if (!placed) {
                Game2.getInstance().session.showMessage(NameTranslations.bagFullText, -65536);
                return;
            }
            Unit.getPlayer().items[item.slot] = null;
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Put in (135) for a CraftScreen. Recipes 68 to 71 take a single ingredient in slot 0,
     * returning any previous one to its container. Every other recipe fills the first empty
     * ingredient slot, or shows the bag-full message and returns before the source is touched.
     */
    private void addToCraft() {
        try {
            CraftScreen screen = (CraftScreen) this.parent;
            Item[] source = screen.getSourceArray(item);
            byte recipe = screen.recipe;
            if (recipe != 68 && recipe != 69 && recipe != 70 && recipe != 71) {
                boolean placed = false;
                for (int i = 0; i < screen.ingredients.length; i++) {
                    if (screen.ingredients[i] == null) {
                        screen.ingredients[i] = item;
                        placed = true;
                        break;
                    }
                }
                if (!placed) {
                    Game2.getInstance().session.showMessage(NameTranslations.bagFullText, -65536);
                    return;
                }
            }
            else {
                if (screen.ingredients[0] != null) {
                    Unit.getPlayer().findItemArray(screen.ingredients[0].container)[screen.ingredients[0].slot] = screen.ingredients[0];
                }
                screen.ingredients[0] = item;
            }
            source[item.slot] = null;
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Remove (130): the matching deposit slot is emptied and the item is restored in the player's
     * items.
     */
    private void removeFromDeposit() {
        try {
            Item[] slots = ((DepositScreen) parent).depositSlots;
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null && slots[i].equals(item)) {
                    Unit.getPlayer().items[item.slot] = item;
                    slots[i] = null;
                    return;
                }
            }
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Remove (136): the matching ingredient slot is emptied and the item returns through its
     * container and slot.
     */
    private void removeFromCraft() {
        try {
            Item[] slots = ((CraftScreen) parent).ingredients;
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null && slots[i].equals(item)) {
                    Unit.getPlayer().findItemArray(item.container)[item.slot] = item;
                    slots[i] = null;
                    return;
                }
            }
        }
        catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Remove (167) for a MergeDialog. Main and sub slots both return through findItemArray, unlike
     * the gem and infuse removals, which put sub items straight into the player's items.
     */
    private void removeFromAwaken() {
        MergeDialog screen = (MergeDialog) this.parent;
        Item[] main = screen.mainSlots;
        for (int i = 0; i < main.length; i++) {
            if (main[i] != null && main[i].equals(item)) {
                Unit.getPlayer().findItemArray(item.container)[item.slot] = item;
                main[i] = null;
                break;
            }
        }
        Item[] sub = screen.subSlots;
        for (int i = 0; i < sub.length; i++) {
            if (sub[i] != null && sub[i].equals(item)) {
                Unit.getPlayer().findItemArray(item.container)[item.slot] = item;
                sub[i] = null;
                return;
            }
        }
    }

    /**
     * Draws the item's title at (x, y). Upgraded items show the name with the upgrade label in
     * parentheses. At 12 and above, a fixed-color copy is drawn one pixel to the right first, and
     * also one pixel down at 17 and above. Levels 8 to 11 use a glow and 1 to 7 a plain shadow,
     * all colored by levelColor. Otherwise, a locked item 826 shows its count through stackFormat,
     * items that do not show a count show only the name, and the rest put the formatted count
     * before the name.
     */
    public final void drawTitle(Graphics g, int x, int y) {
        Item shown = item;
        if (shown.upgradeLevel > 0) {
            String title = item.getProperties().name + " (" + item.getUpgradeLabel() + ")";
            byte level = item.upgradeLevel;
            if (level >= 17) {
                TextRenderer.drawStyledText(TextRenderer.titleFont, g, title, x + 1, y + 1, 0, -16777216, 2, 1, 2, 1);
                TextRenderer.drawStyledText(TextRenderer.titleFont, g, title, x, y, 0, levelColor(item.upgradeLevel), 2, 1, 2, 1);
                return;
            }
            if (level >= 14) {
                TextRenderer.drawStyledText(TextRenderer.titleFont, g, title, x + 1, y, 0, -10026109, 2, 1, 0, 1);
                TextRenderer.drawStyledText(TextRenderer.titleFont, g, title, x, y, 0, levelColor(item.upgradeLevel), 2, 0, 2, 1);
                return;
            }
            if (level >= 12) {
                TextRenderer.drawStyledText(TextRenderer.titleFont, g, title, x + 1, y, 0, -16702647, 2, 1, 0, 1);
                TextRenderer.drawGlowText(TextRenderer.titleFont, g, title, x, y, 0, levelColor(item.upgradeLevel), 3, 0);
                return;
            }
            if (level >= 8) {
                TextRenderer.drawGlowText(TextRenderer.titleFont, g, title, x, y, 0, levelColor(level), 3, 0);
                return;
            }
            TextRenderer.drawShadowedString(TextRenderer.titleFont, g, title, x, y, 0, levelColor(level), 0);
        }
        else if (shown.id == 826 && shown.locked) {
            TextRenderer.drawShadowedString(TextRenderer.titleFont, g, Util.formatWith(NameTranslations.stackFormat, Util.formatNumber(shown.getCount())), x, y, 0, -1, -16777216);
        }
        else if (!shown.showsCount()) {
            TextRenderer.drawShadowedString(TextRenderer.titleFont, g, item.getProperties().name, x, y, 0, -1, -16777216);
        }
        else {
            TextRenderer.drawShadowedString(TextRenderer.titleFont, g, Util.formatNumber(item.getCount()) + " " + item.getProperties().name, x, y, 0, -1, -16777216);
        }
    }

    /**
     * Draws the visible info lines. With limit 0, every visible line is drawn and rowY advances
     * one itemSize per line, visible or not, so row i stays at its own offset. With limit above 0,
     * drawing starts 4 pixels lower, lines with color -1, the hidden prefix or the not-owned text
     * are skipped, and drawing stops after limit lines. summaryOnly draws only lines whose
     * lowercased text starts with summaryPrefix and stacks them without gaps.
     */
    public final void drawLines(Graphics g, int limit, boolean summaryOnly) {
        int rowY = limit > 0 ? infoFrame.itemSize + 12 : infoFrame.itemSize + 8;
        int drawn = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (infoFrame.isRowVisible(i)) {
                InfoLine line = (InfoLine) lines.elementAt(i);
                if (limit > 0) {
                    // skipped lines do not advance the row position
                    if (line.color == -1 || line.text.startsWith(NameTranslations.hiddenPrefix + " ") || line.text.contains(NameTranslations.notOwnedText)) {
                        continue;
                    }
                    // Checked only after a line passes the skip test, so skipped lines never count
                    // toward limit.
                    if (drawn >= limit) {
                        return;
                    }
                }
                // Grouped as (summaryOnly && the prefix matches) || !summaryOnly, so without
                // summaryOnly every visible line is drawn.
                if (summaryOnly && line.text.toLowerCase().startsWith(NameTranslations.summaryPrefix) || !summaryOnly) {
                    drawn++;
                    TextRenderer.drawString(line.bold ? TextRenderer.boldFont : TextRenderer.normalFont, g, line.text, 5, rowY, 0, line.color, line.shadowColor);
                    if (summaryOnly) {
                        rowY += infoFrame.itemSize;
                    }
                }
            }
            if (!summaryOnly) {
                rowY += infoFrame.itemSize;
            }
        }
    }

    /**
     * Switches to the compact layout: width 220 for type 100 items and 250 otherwise, height 120,
     * and a new infoFrame sized for that width. From then on createItems registers only the close
     * button and update hides the rest.
     */
    public final void expand() {
        expanded = true;
        setSize(item.getProperties().typeCode == 100 ? 220 : 250, 120);
        infoFrame = new Slider((byte) 1, 4, 4, width - 22, 105, 15, lines.size() + 1);
    }

    /**
     * Returns the first button labelled Put in, Take or Remove, searching in button order, or null
     * when none was added.
     */
    public final Button findPutButton() {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].text.equals(NameTranslations.labelPutIn) || buttons[i].text.equals(NameTranslations.labelTake) || buttons[i].text.equals(NameTranslations.labelRemove)) {
                return buttons[i];
            }
        }
        return null;
    }

    /**
     * Runs the action for the code the clicked region carries. Codes below 2000 come from the
     * buttons built by buildActions, and most of their cases close the panel first. Codes 2000 and
     * up are the ones passed with this panel to the session's confirm and choice dialogs, so they
     * run after the panel has already closed and do not call close again. Any code without a case
     * returns without doing anything.
     */
    @Override
    public final void handleEvent(ClickRegion area, int x, int y) {
        switch (area.code) {
            case 100:
                close();
                return;
            // OK from an ItemPanel opens a TradeDialog with the panel's kind. OK from ShopScreen3
            // opens one with a category chosen from its items count.
            case 101: {
                close();
                Scene pwnd = this.parent;
                if (pwnd instanceof ItemPanel) {
                    ScreenManager manager = ((CityScreen) pwnd).parentScreen;
                    manager.open(new TradeDialog(manager, item, ((ItemPanel) pwnd).kind));
                    return;
                }
                if (pwnd instanceof ShopScreen3) {
                    ShopScreen3 shop = (ShopScreen3) pwnd;
                    int tab = shop.items.count;
                    ScreenManager manager = shop.parentScreen;
                    // A shop items count of 3 opens the trade dialog with category 40; any other
                    // count uses 6.
                    manager.open(tab == 3 ? new TradeDialog(manager, item, (byte) 40) : new TradeDialog(manager, item, (byte) 6));
                }
                return;
            }
            case 102: {
                close();
                ScreenManager manager = ((CityScreen) this.parent).parentScreen;
                manager.open(new ItemQuantityDialog(manager, item));
                return;
            }
            case 103:
                close();
                // Equippable items above upgrade level 9 cannot be sold, and the message replaces
                // the sell confirmation. Accepted sales come back as 2000.
                if (item.upgradeLevel > 9 && item.isEquippable()) {
                    Game2.getInstance().session.showMessage(NameTranslations.cannotSellUpgraded, -65536);
                    return;
                }
                Game2.getInstance().session.showConfirm(NameTranslations.sellConfirm, 2000, this);
                return;
            case 104:
                close();
                useItem();
                return;
            case 105:
                close();
                try {
                    // Choose sends the item's type code, not its slot, with packet 113. Case 128
                    // does the same with packet 37.
                    Packet packet = new Packet((byte) 113);
                    packet.writeByte(item.getProperties().typeCode);
                    packet.send();
                }
                catch (Exception e) {
                    Util.logError(e);
                }
                return;
            // Take (106) and Remove (107) both send the item's slot, as an int, with packets 115
            // and 114 respectively.
            case 106:
                close();
                try {
                    Packet packet = new Packet((byte) 115);
                    packet.writeInt(item.slot);
                    packet.send();
                }
                catch (Exception e) {
                    Util.logError(e);
                }
                return;
            case 107:
                close();
                try {
                    Packet packet = new Packet((byte) 114);
                    packet.writeInt(item.slot);
                    packet.send();
                }
                catch (Exception e) {
                    Util.logError(e);
                }
                return;
            case 108:
                close();
                try {
                    // This packet carries the slot as a single byte, unlike the int slot used by
                    // the neighbouring cases.
                    Packet packet = new Packet((byte) 112);
                    packet.writeByte(item.slot);
                    packet.send();
                }
                catch (Exception e) {
                    Util.logError(e);
                }
                return;
            case 109: {
                close();
                int id = item.id;
                // The ids listed here ask first with code 2005. That code then goes through
                // drop(), which may ask again when drop confirmations are enabled.
                if (id >= 5 && id <= 11 || id == 231 || id == 176 || id == 160 || id == 161 || id == 169
                        || id == 170 || id == 156 || id == 157 || id == 158 || id == 159 || id == 162
                        || id == 823 || id == 166 || id == 168 || id == 182 || id == 183 || id == 184
                        || id == 177) {
                    Game2.getInstance().session.showConfirm(NameTranslations.dropPrefix + item.getProperties().name + NameTranslations.questionSuffix, 2005, this);
                    return;
                }
                drop();
                return;
            }
            case 110:
                close();
                addToRefine();
                return;
            case 111:
                close();
                removeFromRefine();
                return;
            case 112:
                close();
                addToBrewing();
                return;
            case 113:
                close();
                removeFromBrewing();
                return;
            case 114:
                close();
                try {
                    SocketingScreen screen = (SocketingScreen) this.parent;
                    Item[] source = screen.getSourceArray(item);
                    Item[] slots = screen.mainSlots;
                    // The old occupant is written into the new item's source array at its own slot
                    // before the new item takes slot 0.
                    Item old = slots[0];
                    if (old != null) {
                        source[old.slot] = old;
                    }
                    source[(slots[0] = item).slot] = null;
                }
                catch (Exception e) {
                    Util.logError(e);
                }
                return;
            case 115:
                close();
                removeFromSocketing();
                return;
            case 116:
                close();
                try {
                    EnchantScreen screen = (EnchantScreen) this.parent;
                    Item[] source = screen.getSourceArray(item);
                    Item[] slots = screen.mainSlots;
                    // Enchant slots: type 25 goes to slot 2, upgraded items to slot 0 and anything
                    // else to slot 1, each replacing and returning the current occupant.
                    if (item.getProperties().typeCode == 25) {
                        Item old = slots[2];
                        if (old != null) {
                            source[old.slot] = old;
                        }
                        source[(slots[2] = item).slot] = null;
                        return;
                    }
                    if (item.upgradeLevel > 0) {
                        Item old = slots[0];
                        if (old != null) {
                            source[old.slot] = old;
                        }
                        slots[0] = item;
                        source[item.slot] = null;
                        return;
                    }
                    Item old = slots[1];
                    if (old != null) {
                        source[old.slot] = old;
                    }
                    slots[1] = item;
                    source[item.slot] = null;
                }
                catch (Exception e) {
                    Util.logError(e);
                }
                return;
            case 117:
                close();
                removeFromEnchant();
                return;
            case 118:
                close();
                addToGem();
                return;
            case 119:
                close();
                removeFromGem();
                return;
            case 120:
                close();
                try {
                    ShopScreen3 shop = (ShopScreen3) this.parent;
                    // Only one item can be held for trade-in. A previously held item returns to
                    // the player's items, and placing the new one switches the shop to mode 1.
                    if (shop.heldItem != null) {
                        Unit.getPlayer().items[shop.heldItem.slot] = shop.heldItem;
                    }
                    shop.heldItem = item;
                    Unit.getPlayer().items[item.slot] = null;
                    shop.setMode(1);
                }
                catch (Exception e) {
                    Util.logError(e);
                }
                return;
            case 121: {
                close();
                ShopScreen3 shop = (ShopScreen3) this.parent;
                // Remove (121) dereferences heldItem without a null check. buildActions offers it
                // only when the pending action is 3.
                Unit.getPlayer().items[shop.heldItem.slot] = shop.heldItem;
                shop.heldItem = null;
                return;
            }
            case 122: {
                close();
                ShopScreen3 shop = (ShopScreen3) this.parent;
                // Buys the record at onAction through requestBuy. Case 132 does the same through
                // sendPurchase.
                shop.requestBuy(true, shop.records[shop.onAction]);
                return;
            }
            case 123:
                close();
                try {
                    SealScreen seal = (SealScreen) this.parent;
                    if (seal.selectedItem != null) {
                        Unit.getPlayer().items[seal.selectedItem.slot] = seal.selectedItem;
                    }
                    seal.selectedItem = item;
                    Unit.getPlayer().items[item.slot] = null;
                }
                catch (Exception e) {
                    Util.logError(e);
                }
                return;
            case 124: {
                close();
                SealScreen seal = (SealScreen) this.parent;
                Unit.getPlayer().items[seal.selectedItem.slot] = seal.selectedItem;
                seal.selectedItem = null;
                return;
            }
            case 125:
                close();
                addToOffer();
                return;
            case 126:
                close();
                removeFromOffer();
                return;
            case 127:
                close();
                // Owned, unlocked items ask first with code 2002; any other item is activated
                // immediately.
                if (item.isOwned() && !item.locked) {
                    Game2.getInstance().session.showConfirm(NameTranslations.activateConfirm, 2002, this);
                    return;
                }
                sendActivate();
                return;
            case 128:
                close();
                try {
                    Packet packet = new Packet((byte) 37);
                    packet.writeByte(item.getProperties().typeCode);
                    packet.send();
                }
                catch (Exception e) {
                    Util.logError(e);
                }
                return;
            case 129:
                close();
                addToDeposit();
                return;
            case 130:
                close();
                removeFromDeposit();
                return;
            case 131:
                close();
                try {
                    // Inscribe sends the item's slot with packet -3.
                    Packet packet = new Packet((byte) -3);
                    packet.writeInt(item.slot);
                    packet.send();
                }
                catch (Exception e) {
                    Util.logError(e);
                }
                return;
            case 132: {
                close();
                ShopScreen3 shop = (ShopScreen3) this.parent;
                shop.sendPurchase(true, shop.records[shop.onAction]);
                return;
            }
            case 134:
                close();
                // The buy prompt shows the record's count as the price. Accepting returns 2003,
                // which sends the record's timestamp; the other choice returns 2004, which has no
                // case.
                Game2.getInstance().session.showTitledChoice(NameTranslations.buyPrefix + Util.formatNumber(owner.count) + NameTranslations.questionSuffix, NameTranslations.buyTitle, 2003, 2004, this);
                return;
            case 135:
                close();
                addToCraft();
                return;
            case 136:
                close();
                removeFromCraft();
                return;
            case 137:
                close();
                // Makes this item's id the quick item. addOwnerActions stops offering Shortcut
                // while the ids match.
                GameScreen2.getInstance().setQuickItem(item.id, true);
                return;
            case 138:
                close();
                addToMix();
                return;
            case 139:
                close();
                addToCook();
                return;
            case 140:
                close();
                try {
                    GridScene grid = (GridScene) this.parent;
                    Packet packet = Packet.obtain((byte) -90);
                    // indexOf gives -1 when the item is not among the rewards, and that value is
                    // sent unchanged.
                    packet.writeInt(grid.rewards.indexOf(item));
                    packet.send();
                }
                catch (Exception e) {
                }
                return;
            case 141:
                close();
                try {
                    ((GridScene) this.parent).claim(item);
                }
                catch (Exception e) {
                }
                return;
            case 143:
                close();
                addToInfuse();
                return;
            case 144:
                close();
                removeFromInfuse();
                return;
            case 145:
                close();
                placeItemInSlot();
                return;
            case 146:
                close();
                returnItemToInventory();
                return;
            case 149:
                close();
                useItem();
                return;
            case 150:
                close();
                addToCollection();
                return;
            case 151:
                close();
                removeFromCollection();
                return;
            case 152: {
                close();
                CollectionScreen screen = (CollectionScreen) this.parent;
                screen.select(item);
                screen.refresh();
                return;
            }
            case 153:
                close();
                try {
                    // Repair holds a single item in mainSlots[0]. The previous one is returned,
                    // and the screen refreshes before the source entry is cleared.
                    RepairScreen screen = (RepairScreen) this.parent;
                    Item[] source = screen.getSourceArray(item);
                    if (screen.mainSlots[0] != null) {
                        Unit.getPlayer().findItemArray(screen.mainSlots[0].container)[screen.mainSlots[0].slot] = screen.mainSlots[0];
                    }
                    screen.mainSlots[0] = item;
                    screen.refresh();
                    source[item.slot] = null;
                }
                catch (Exception e) {
                    Util.logError(e);
                }
                return;
            case 154:
                close();
                removeFromRepair();
                return;
            case 155:
                close();
                addItemToBag();
                return;
            case 156:
                close();
                removeItemFromBag();
                return;
            case 157:
                close();
                addToFuse();
                return;
            case 158:
                close();
                removeFromFuse();
                return;
            case 159:
                close();
                addToForge();
                return;
            case 160:
                close();
                removeFromForge();
                return;
            case 161:
                close();
                addToTemper();
                return;
            case 162:
                close();
                removeFromTemper();
                return;
            case 163:
                close();
                placeInSlots();
                return;
            case 164:
                close();
                removeFromSlots();
                return;
            case 165:
                close();
                try {
                    ReforgeScreen screen = (ReforgeScreen) this.parent;
                    Item[] source = screen.getSourceArray(item);
                    // Item 684 takes slot 2, upgraded items slot 0 and others slot 1, each
                    // replacing and returning the old occupant.
                    if (item.id == 684) {
                        Item[] slots = screen.inputSlots;
                        Item old = slots[2];
                        if (old != null) {
                            source[old.slot] = old;
                        }
                        slots[2] = item;
                        source[item.slot] = null;
                    }
                    else if (item.upgradeLevel > 0) {
                        if (screen.inputSlots[0] != null) {
                            Unit.getPlayer().findItemArray(screen.inputSlots[0].container)[screen.inputSlots[0].slot] = screen.inputSlots[0];
                        }
                        screen.inputSlots[0] = item;
                    }
                    else {
                        if (screen.inputSlots[1] != null) {
                            Unit.getPlayer().findItemArray(screen.inputSlots[1].container)[screen.inputSlots[1].slot] = screen.inputSlots[1];
                        }
                        screen.inputSlots[1] = item;
                    }
                    source[item.slot] = null;
                }
                catch (Exception e) {
                    Util.logError(e);
                }
                return;
            case 166:
                close();
                try {
                    MergeDialog screen = (MergeDialog) this.parent;
                    Item[] source = screen.getSourceArray(item);
                    // The button is offered only for such items. The first one fills the main
                    // slot, the next the sub slot, and later ones replace the sub slot, returning
                    // its occupant.
                    if (item.isEquippable() && item.upgradeLevel >= 14) {
                        if (screen.mainSlots[0] == null) {
                            screen.mainSlots[0] = item;
                        }
                        else if (screen.subSlots[0] == null) {
                            screen.subSlots[0] = item;
                        }
                        else {
                            Unit.getPlayer().findItemArray(screen.subSlots[0].container)[screen.subSlots[0].slot] = screen.subSlots[0];
                            screen.subSlots[0] = item;
                        }
                    }
                    source[item.slot] = null;
                }
                catch (Exception e) {
                    Util.logError(e);
                }
                return;
            case 167:
                close();
                removeFromAwaken();
                return;
            case 168: {
                // Split marks the item's container as 2 (tab 0) or 3 (tab 1) before opening the
                // split window. Unlike most buttons, these two leave the panel open.
                item.container = 2;
                ScreenManager manager = GameScreen2.getInstance();
                manager.open(new TradeWindow(GameScreen2.getInstance(), item));
                return;
            }
            case 169: {
                item.container = 3;
                ScreenManager manager = GameScreen2.getInstance();
                manager.open(new TradeWindow(GameScreen2.getInstance(), item));
                return;
            }
            case 170: {
                close();
                // Items not yet upgradable get an unlock offer priced 250 for id 189 and 500 for
                // any other id. Both use confirmation code 2007.
                if (!item.isUpgradable()) {
                    if (item.id == 189) {
                        Game2.getInstance().session.showConfirm(Util.formatWith(NameTranslations.unlockCostFormat, Util.formatPrice(250)), 2007, this);
                        return;
                    }
                    Game2.getInstance().session.showConfirm(Util.formatWith(NameTranslations.unlockCostFormat, Util.formatPrice(500)), 2007, this);
                    return;
                }
                ItemStack[] attrs = item.getAttributes();
                // An attribute whose first value is 413 must have reached its maximum before an
                // upgrade is offered. Otherwise the blocked message is shown and no confirmation
                // opens.
                for (int i = 0; i < attrs.length; i++) {
                    ItemStack attr = attrs[i];
                    int[] values = attr.values;
                    if (values[0] == 413 && values[1] != attr.getMaxValue()) {
                        Game2.getInstance().session.showMessage(NameTranslations.upgradeBlocked, -65536);
                        return;
                    }
                }
                // Cost by item id: 189 costs 150, and 276, 306 and 476 to 482 step up from 300 to
                // 1800. 483 keeps the starting 2000, 484 only shows the max-level message, and any
                // other id costs 0.
                int cost = 2000;
                switch (item.id) {
                    case 189:
                        cost = 150;
                        break;
                    case 276:
                        cost = 300;
                        break;
                    case 306:
                        cost = 450;
                        break;
                    case 476:
                        cost = 600;
                        break;
                    case 477:
                        cost = 800;
                        break;
                    case 478:
                        cost = 1000;
                        break;
                    case 479:
                        cost = 1200;
                        break;
                    case 480:
                        cost = 1400;
                        break;
                    case 481:
                        cost = 1600;
                        break;
                    case 482:
                        cost = 1800;
                        break;
                    case 483:
                        break;
                    case 484:
                        Game2.getInstance().session.showMessage(NameTranslations.maxLevelText, -2560);
                        return;
                    default:
                        cost = 0;
                        break;
                }
                Game2.getInstance().session.showConfirm(Util.formatWith(NameTranslations.upgradeCostFormat, Util.formatPrice(cost)), 2007, this);
                return;
            }
            case 171:
                close();
                try {
                    Packet.obtain((byte) 12).send();
                }
                catch (Exception e) {
                }
                return;
            case 172: {
                close();
                // Rounds the count up to whole groups of 70: 150 gives 2 full groups with 10 left
                // over, so 3 are needed, while 140 gives exactly 2. Accepting returns 2001, which
                // applies the item.
                int stacks = item.getCount() / 70;
                int needed = item.getCount() % 70 != 0 ? stacks + 1 : stacks;
                Game2.getInstance().session.showConfirm(NameTranslations.labelConvert + " " + item.getCount() + " "
                        + item.getProperties().name.toLowerCase() + " "
                        + Util.formatWith(NameTranslations.conversionFormat, Util.formatNumber(needed)), 2001, this);
                return;
            }
            case 173:
                close();
                // Accepting returns 2008, which sends packet 104 with the item's slot.
                Game2.getInstance().session.showConfirm(NameTranslations.swapConfirm, 2008, this);
                return;
            case 2000:
                // Confirmed sale from Sell (103).
                GameScreen2.sellItem(item, false);
                return;
            case 2001:
                // Confirmed use from useItem or confirmed conversion from Convert (172); both
                // apply the item.
                GameScreen2.getInstance().applyItem(item);
                return;
            case 2002:
                sendActivate();
                return;
            // Sends the owner record's timestamp with packet 98, which presumes this panel was
            // built from an ItemRecord.
            case 2003:
                try {
                    Packet packet = new Packet((byte) 98);
                    packet.writeValue(owner.timestamp);
                    packet.send();
                }
                catch (Exception e) {
                    Util.logError(e);
                }
                return;
            // Confirmed drop of a listed id; drop() still honors the general drop confirmation
            // setting.
            case 2005:
                drop();
                return;
            case 2006:
                sendDrop();
                return;
            case 2007:
                try {
                    // Confirmed unlock or upgrade from case 170 sends packet 11 with no payload.
                    // Reset (171) sends packet 12 the same way.
                    Packet.obtain((byte) 11).send();
                }
                catch (Exception e) {
                    Util.logError(e);
                }
                return;
            case 2008:
                try {
                    Packet packet = new Packet((byte) 104);
                    packet.writeInt(item.slot);
                    packet.send();
                }
                catch (Exception e) {
                }
                return;
            default:
                return;
        }
    }

    /**
     * Returns the first button labelled Select or Divide, in button order, or null.
     */
    public final Button findSecondaryButton() {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].text.equals(NameTranslations.labelSelectItem) || buttons[i].text.equals(NameTranslations.labelDivide)) {
                return buttons[i];
            }
        }
        return null;
    }

    /**
     * Returns the first button labelled Use, or null when addOwnerActions did not add one.
     */
    public final Button findUseButton() {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].text.equals(NameTranslations.labelUse)) {
                return buttons[i];
            }
        }
        return null;
    }

    /**
     * Builds the click regions: one per button from its frame and action code, or only the close
     * button once expanded. Region 1010 is added over infoFrame's bounds and region 1011 over the
     * whole panel. The button regions come first in the returned list.
     */
    @Override
    public final Vector createItems() {
        Vector areas = new Vector();
        if (!expanded) {
            for (int i = 0; i < buttonFrames.length; i++) {
                areas.addElement(buttonFrames[i].createNodeAt(buttons[i].actionId, this));
            }
        }
        else {
            areas.addElement(buttonFrames[0].createNodeAt(buttons[0].actionId, this));
        }
        Slider frame = infoFrame;
        areas.addElement(new ClickRegion(1010, frame.x, frame.y, frame.x + frame.width, frame.y + frame.height, frame, this));
        areas.addElement(new ClickRegion(1011, 0, 0, width, height, infoFrame, this));
        return areas;
    }

    /**
     * Draws the frame, then, inside infoFrame's clip, the icon, title, upgrade stars, text lines
     * and inscription sprite. It restores the clip and origin before drawing the slider and the
     * buttons, so those two are drawn outside the clip.
     */
    @Override
    public final void paint(Graphics g) {
        int originX = g.translateX;
        int originY = g.translateY;
        drawFrame(g);
        beginClip(g, infoFrame);
        ItemRecord record = owner;
        if (record != null) {
            IconPainter.drawItem(g, width - 58, 3, record.entry, false);
        }
        else if (highlighted) {
            IconPainter.drawItem(g, width - 58, 3, item, false);
        }
        drawTitle(g, 5, 7);
        if (item.isOwned() || item.upgradeLevel > 0) {
            byte level = item.upgradeLevel;
            // Up to level 16 there are 7 star slots; from 17, one slot is added per level, so 18
            // gives 10.
            int count = level >= 17 ? level - 8 : 7;
            for (int i = 0; i < count; i++) {
                int starX = i * 20 + 6;
                SpriteSheet.drawFrame(g, 440, 0, starX, 22, 6);
                byte current = item.upgradeLevel;
                if (current > 0) {
                    // Each full star stands for two levels. At level 9, stars 0 to 3 are full (9 /
                    // 2 = 4) and star 4 is a half star because 9 is odd. A full star at pageIndex
                    // uses base frame 420, which produces the moving highlight.
                    if (current >= 2 && current / 2 > i) {
                        int frame;
                        if (i == pageIndex) {
                            frame = 420;
                        }
                        else if (current >= 14) {
                            // At level 14 and above, full stars cycle through four frames,
                            // changing every 8 ticks.
                            frame = Game2.getInstance().tick / 8 % 4 + 432;
                        }
                        else if (current >= 12) {
                            frame = 430;
                        }
                        else if (current >= 10) {
                            frame = 428;
                        }
                        else {
                            frame = current >= 8 ? 426 : current >= 6 ? 424 : current >= 4 ? 422 : 420;
                        }
                        SpriteSheet.drawFrame(g, frame, 0, starX, 22, 6);
                    }
                    byte half = item.upgradeLevel;
                    // The half star sits right after the full ones when the level is odd; at
                    // pageIndex it falls back to the base half frame 421.
                    if (half % 2 > 0 && half / 2 == i) {
                        int frame;
                        if (i != pageIndex) {
                            if (half >= 16 || half >= 14) {
                                frame = 433;
                            }
                            else if (half >= 12) {
                                frame = 431;
                            }
                            else if (half >= 10) {
                                frame = 429;
                            }
                            else if (half >= 8) {
                                frame = 427;
                            }
                            else if (half >= 6) {
                                frame = 425;
                            }
                            else if (half >= 4) {
                                frame = 423;
                            }
                            else {
                                frame = 421;
                            }
                        }
                        else {
                            frame = 421;
                        }
                        SpriteSheet.drawFrame(g, frame, 0, starX, 22, 6);
                    }
                }
            }
        }
        drawLines(g, 0, false);
        String inscription;
        // The sprite frame comes from values[4] of the first attribute and is drawn at the row of
        // the first of the two blank lines that buildActions reserved.
        if (item.getProperties().typeCode == 99 && (inscription = item.inscription) != null && inscription.length() > 0) {
            ItemStack[] attrs = item.getAttributes();
            int[] values = attrs[0].values;
            if (values != null && values.length > 4) {
                int frame = values[4];
                int rows = lines.size() - 2;
                SpriteSheet.drawFrame(g, frame, 0, 40, infoFrame.itemSize * rows, 0);
            }
        }
        // Clip and origin are restored before the slider and buttons are painted, so scrolling
        // text cannot cover them.
        restoreClip(g);
        setOrigin(g, originX, originY);
        infoFrame.paint(g);
        drawItems(g, buttons, originX, originY);
    }

    /**
     * Nothing is advanced per tick here; the star animation and the tutorial pointer are handled
     * in update.
     */
    @Override
    public final void tick() {
    }

    /**
     * Hides the action buttons when expanded, updates button frames and the slider, and advances
     * the star highlight. When this panel has focus, it also positions the tutorial pointer.
     */
    @Override
    public final void update() {
        if (expanded) {
            for (int i = 1; i < buttons.length; i++) {
                buttons[i].setHidden(true);
            }
        }
        updateSlots(buttons, buttonFrames);
        infoFrame.update();
        if (Game2.getInstance().tick % 5 == 0) {
            byte level = item.upgradeLevel;
            // Grouped as (8..11 or 12..16) ? (++pageIndex > level / 2) : (level >= 17 &&
            // ++pageIndex > level - 8). At level 10 the index runs 0 to 5 and resets to 0 on
            // reaching 6. At 18 it resets on reaching 11, and below 8 it stays at -1.
            if (level >= 8 && level <= 11 || level >= 12 && level <= 16 ? ++pageIndex > level / 2 : level >= 17 && ++pageIndex > level - 8) {
                pageIndex = 0;
            }
        }
        // While loading, the pointer is left alone; the steps above still ran.
        if (Game2.isLoading()) {
            return;
        }
        Scene pwnd = this.parent;
        // The pointer is placed only while this panel has focus, and for a CityScreen only when
        // its items count is non-zero.
        if ((!(pwnd instanceof CityScreen) || ((CityScreen) pwnd).items.count != 0) && pwnd.focusWidget == this) {
            // place the tutorial pointer next to this panel's buttons
            MapTarget target = GameScreen2.getInstance().targetTile;
            // The reference point is the panel's bottom right corner in scene coordinates plus
            // half a tile width. The pointer goes offset pixels to the left of it and 12 pixels
            // up.
            int px = this.parent.x + x + width + Display.getInstance().getTileWidth() / 2;
            int py = this.parent.y + y + height;
            int step = GameScreen2.getInstance().tutorialStage;
            int offset;
            // Each tutorial stage has its own gate. A failed gate returns early and leaves the
            // pointer where it was.
            switch (step) {
                case 1:
                    if (GameScreen2.getInstance().tutorialStep != 1 || item.id != 378) {
                        return;
                    }
                    offset = 70;
                    break;
                case 4:
                    if (GameScreen2.getInstance().tutorialStep != 0) {
                        return;
                    }
                    offset = 70;
                    break;
                case 6:
                    if (GameScreen2.getInstance().tutorialStep < 0 || item.id != 380 || target == null
                            || Unit.getPlayer().mapX != target.tileX || Unit.getPlayer().mapY != target.tileY) {
                        return;
                    }
                    offset = 35;
                    break;
                case 8: {
                    Item tutorialItem = Unit.getPlayer().getTutorialItem();
                    if (GameScreen2.getInstance().tutorialStep == 9 && tutorialItem != null && item.id == tutorialItem.id) {
                        offset = 35;
                        break;
                    }
                    return;
                }
                case 9:
                    if (GameScreen2.getInstance().tutorialStep == 10 && this.parent instanceof BrewingPanel) {
                        BrewingPanel brewing = (BrewingPanel) this.parent;
                        offset = 35;
                        // In the last brewing phase, items other than types 1 and 21 only make the
                        // pointer visible where it is. For those types, if the item is not the
                        // quick item, the offset becomes 70 or 105 for usable items and 35 or 70
                        // for others, the smaller value when locked.
                        if (brewing.items.count == brewing.getPhaseCount()) {
                            if (item.getProperties().typeCode != 1 && item.getProperties().typeCode != 21) {
                                Game2.getInstance().pointer.visible = true;
                                return;
                            }
                            if (GameScreen2.getInstance().quickItemId != item.id) {
                                if (item.isUsable()) {
                                    offset = item.locked ? 70 : 105;
                                }
                                else {
                                    offset = item.locked ? 35 : 70;
                                }
                            }
                        }
                        break;
                    }
                    return;
                case 10:
                    if (GameScreen2.getInstance().tutorialStep == 5 && this.parent instanceof DepositScreen) {
                        offset = 70;
                        break;
                    }
                    return;
                case 11:
                    if (this.parent instanceof FocusScreen) {
                        offset = 35;
                        break;
                    }
                    return;
                default:
                    return;
            }
            ViewportTracker pointer = Game2.getInstance().pointer;
            pointer.moveTo(px - offset, py - 12);
            Game2.getInstance().pointer.visible = true;
        }
    }
}
