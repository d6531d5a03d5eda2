/*
 * Loads cached images on background threads, places popups and menus on a scene, and draws item
 * slots and framed panels. The first use of the class starts three worker threads.
 * fetchCachedImage and loadAndCacheImage store bitmaps in a CacheFile's attributes and queue each
 * decoded bitmap on GameScreen2's pendingEffects. fetchCachedImage adds failed requests to
 * deferredRequests. The place methods build a widget, pull it back inside the screen relative to
 * the scene's offset, and add it to the scene. The draw methods build panels from corner, edge and
 * fill icons, and most public methods forward to a few core ones.
 */
package app.game;

import java.util.Vector;

public class UiPainter extends Point
{
    /**
     * Dialog type last passed to drawDialog.
     */
    private int mode;
    private String text;
    private boolean drawFrame;
    /**
     * When true, drawDialog stretches the frame to the screen height and uses a different panel
     * value.
     */
    public boolean compact;
    /**
     * When true, drawDialog draws inner content panels under the title bar instead of the single
     * compact panel.
     */
    public boolean highlighted;
    /**
     * Monitor that wakeWorker notifies, waking one thread that waits on it.
     */
    public static Object workLock = new Object();
    public static Object cacheLock = new Object();
    public static Vector requests = new Vector();
    /**
     * CacheFiles that fetchCachedImage could not load, or whose bitmap failed a size check or
     * threw.
     */
    public static Vector deferredRequests = new Vector();
    /**
      * The width of this object
     */
    public short width;
    /**
      * The height of this object
     */
    public short height;
    public boolean enabled;
    /**
     * Set by startWorkers, so wakeWorker starts the workers only when class initialization has not
     * already done so.
     */
    public static boolean initialized = false;
    /**
     * Set when the SyncTask thread starts, so later startImageWorker calls return early.
     */
    public static boolean threadStarted = false;

    /**
     * Runs once, on first use of the class, so the workers exist before any other static method
     * runs.
     */
    static
    {
        startWorkers();
    }

    /**
     * The preload thread is not a daemon and can keep the program alive until it ends; the other
     * two are daemons.
     */
    private static void startWorkers()
    {
        initialized = true;
        (new Thread(new PreloadTask())).start();
        startDaemon(new PacketPumpTask());
        startDaemon(new EventQueueWorker());
    }

    /** A worker that waits for work as long as the program runs, and does not keep it running. */
    private static void startDaemon(Runnable task)
    {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Copies an image file from the data directory to cacheFile.path, then replaces the bitmap
     * already stored at cacheFile.index with the newly decoded one. Every exception is swallowed.
     * Until the file is loaded, the subdirectory is findIndex(fileName) + 1; once it is loaded,
     * the subdirectory is the game scale, so scale 2 reads baseDir + dataDir + "2/" + fileName.
     */
    public static void loadAndCacheImage(CacheFile cacheFile)
    {
        Bitmap newFrame = null; 

        try {
            String path =
                Game.getInstance().baseDir + Game.getInstance().dataDir +
                (Game.findIndex(cacheFile.fileName) + 1) + "/" +
                cacheFile.fileName;
            if(cacheFile.loaded)
                path = Game.getInstance().baseDir + Game.getInstance().dataDir +
                    Game.getInstance().scale + "/" + cacheFile.fileName; 
            byte[] data = Storage.readBytes(path);
            // A missing source stops here: nothing is written, stored or queued.
            if(data == null)
                return;
            Storage.writeBytes(cacheFile.path, data);
            // Only an index that already holds a value is replaced; otherwise the bytes are copied
            // but not decoded.
            if(cacheFile.attributes.get(cacheFile.index) != null)
            {
                data = Util.unpack(data);
                newFrame = Storage.decodeBitmap(data);
                cacheFile.attributes.put(cacheFile.index, newFrame);
            }
        } catch(Exception e) {
        } finally {
            // Runs on every exit, so a decoded bitmap is queued even when storing it threw.
            if(newFrame != null)
            {
                GameScreen2.getInstance().pendingEffects.add(newFrame);
            }
        }
    }

    /**
     * notify must be called while holding the monitor, which is why it sits in a synchronized
     * block.
     */
    public static void wakeWorker()
    {
        if(!initialized)
        {
            startWorkers();
        }
        synchronized(workLock)
        {
            workLock.notify();
        }
    }
    
    /**
     * Loads the bitmap from cacheFile.path and stores it at cacheFile.index. On a missing bitmap,
     * a failed size check or any exception, it queues the request in deferredRequests instead.
     */
    public static void fetchCachedImage(CacheFile cacheFile)
    {
        Bitmap newFrame = null;

        try {
            // If the file is marked loaded but no longer exists, newFrame stays null and the
            // request is deferred.
            if(!cacheFile.loaded || Storage.exists(cacheFile.path))
                newFrame = Storage.loadBitmap(cacheFile.path);
            if(newFrame == null)
            {
                deferredRequests.add(cacheFile);
                return;
            }
            // The placement check runs only for a bitmap exactly scale by scale. With scale 2 and
            // a 2x2 bitmap, a placement needs height 1 and padding 1 (1*2 = 2 each way) to pass.
            if(newFrame.width == Game.getInstance().scale &&
                newFrame.height == Game.getInstance().scale)
            {
                // Paths containing "char" are checked against Game.placements, and paths
                // containing "client" against clientPlacements. A path containing both must pass
                // both checks.
                if(cacheFile.path.contains("char"))
                {
                    Placement placement = (Placement)Game.getInstance().placements
                    .get(cacheFile.index);
                    if(placement.height * Game.getInstance().scale != newFrame.width ||
                            placement.padding * Game.getInstance().scale != newFrame.height)
                    {
                        deferredRequests.add(cacheFile);
                        return;
                    }
                }
                if(cacheFile.path.contains("client"))
                {
                    Placement placement = (Placement)Game.getInstance().clientPlacements
                    .get(cacheFile.index);
                    if(placement.height * Game.getInstance().scale != newFrame.width ||
                            placement.padding * Game.getInstance().scale != newFrame.height)
                    {
                        deferredRequests.add(cacheFile);
                        return;
                    }
                }
            }
            cacheFile.attributes.put(cacheFile.index, newFrame);
        } catch(Exception e) {
            // Covers a null or mistyped placement as well as load failures, so the request is
            // retried later rather than lost.
            deferredRequests.add(cacheFile);
        } finally {
            // Runs even on the deferred returns, so a bitmap that failed the size check is still
            // queued.
            if(newFrame != null)
            {
                GameScreen2.getInstance().pendingEffects.add(newFrame);
            }
        }
    }

    /**
     * Does nothing until Game.isReady(). A call made before then leaves the flag unset, so a later
     * call can still start the thread.
     */
    public static void startImageWorker()
    {
        if(threadStarted || !Game.isReady() || threadStarted)
        {
            return;
        }
        threadStarted = true;
        (new Thread(new SyncTask())).start();
    }

    /**
     * The button is created at the fixed offset -28, -10 with the given level, option, ability and
     * unit, and is added to the screen.
     */
    public static BattleScreen2 placeButton(Ability ability,
        Scene screen, int x, int y, int level, int option, Unit unit)
    {
        BattleScreen2 imgWidget = new BattleScreen2(-28, -10, level, option,
            screen, ability, unit);
        screen.addWidget(imgWidget);
        return imgWidget;
    }

    /**
     * Opens the item menu beside the selected grid cell. Column is selected % cellHeight, and row
     * is selected / cellHeight minus the scroll offset. With cellHeight 4, itemSize 32, selected 9
     * and scroll 1, that gives column 1, row 1, so the menu anchors at (gx + 64, gy + 32).
     */
    public static ContextMenu placeInventoryItem(ClickRegion clickRgn,
        Scene screen, Item item) {
        if(item == null) { return null; }
        // The click region's anchor must be a GridSelector, or the cast throws.
        GridSelector gridSelect = (GridSelector)clickRgn.anchor;
        int iPos =  gridSelect.selected;
        // Indexes past cellHeight * cellHeight are rejected here; placeInGridCell rejects only
        // negatives.
        if(iPos < 0 || iPos >= gridSelect.cellHeight * gridSelect.cellHeight)
        {
            return null;
        }
        // The index is read again after clamping, so the range check above tested the unclamped
        // value.
        gridSelect.clampPosition();
        int iMiniIndex = gridSelect.selected;
        int iMiniX = (iMiniIndex % gridSelect.cellHeight);
        int iMiniY = (iMiniIndex / gridSelect.cellHeight);
        int iPageOffset = gridSelect.scrollOffset;
        // A negative scroll offset counts as zero.
        if(iPageOffset < 0) { iPageOffset = 0; }
        iMiniY -= iPageOffset;
        // Horizontal grids apply the scroll to the column and keep the unscrolled row. In the
        // example above this gives column 0, row 2, so the anchor is (gx + 32, gy + 64).
        if(gridSelect.orientation == 0) //horizontal
        {
            iMiniX = (iMiniIndex % gridSelect.cellHeight) -
                (iPageOffset < 0?0:iPageOffset);
            iMiniY = (iMiniIndex / gridSelect.cellHeight);
        }   
        // The added itemSize puts the anchor one cell to the right of the selected cell.
        int iRealX = (iMiniX * gridSelect.itemSize) + gridSelect.itemSize +
            gridSelect.x;
        int iRealY = (iMiniY * gridSelect.itemSize) + gridSelect.y;
        return placeWindow(screen, iRealX, iRealY,
            gridSelect.itemSize, item);
    }

    /**
     * Same cell arithmetic as placeInventoryItem.
     */
    public static ContextMenu placeInGridCell(ClickRegion clickRgn,
        Scene screen, Item item) {
        if(item == null) { return null; }
        GridSelector gridSelect = (GridSelector)clickRgn.anchor;
        int iPos =  gridSelect.selected;
        if(iPos < 0)
        {
            return null;
        }
        gridSelect.clampPosition();
        int iMiniIndex = gridSelect.selected;
        int iMiniX = (iMiniIndex % gridSelect.cellHeight);
        int iMiniY = (iMiniIndex / gridSelect.cellHeight);
        int iPageOffset = gridSelect.scrollOffset;
        if(iPageOffset < 0) { iPageOffset = 0; }
        iMiniY -= iPageOffset;
        if(gridSelect.orientation == 0) //horizontal
        {
            iMiniX = (iMiniIndex % gridSelect.cellHeight) -
                (iPageOffset < 0?0:iPageOffset);
            iMiniY = (iMiniIndex / gridSelect.cellHeight);
        }   
        int iRealX = (iMiniX * gridSelect.itemSize) + gridSelect.itemSize +
            gridSelect.x;
        int iRealY = (iMiniY * gridSelect.itemSize) + gridSelect.y;
        return placeWindow(screen, iRealX, iRealY,
            gridSelect.itemSize, item);
    }

    /**
     * Wraps an ItemActionPanel in a ContextMenu placed at (iRealX - 32, iRealY + 32) and adds the
     * menu to the scene. Positions are in scene space, so the screen edges are screenWidth -
     * scene.x on the right and -scene.x on the left.
     */
    public static ContextMenu placeWindow(Scene scene, int iRealX,
        int iRealY, int iCellSize, Item item) {
        if(item == null) { return null; }
        ItemActionPanel rightClickItem = new ItemActionPanel(iRealX,
            iRealY, 1044, scene, item);
        // Overflowing the right edge flips the panel to the left of the cell. With screenWidth
        // 480, scene.x 0, panel width 120, iRealX 400 and cell size 32, 400 > 360, so x becomes
        // 400 - 32 - 3 - 120 = 245.
        if(rightClickItem.x > (Game.getInstance().screenWidth -
            rightClickItem.width - scene.x))
        {
            rightClickItem.x = (short)(iRealX - iCellSize - 3 -
                rightClickItem.width);
        } else if(rightClickItem.x < (iRealX - (iCellSize / 2))) {
            rightClickItem.x = (short)(iRealX - (3 + rightClickItem.width));
        }
        // The left clamp comes after the flips, so it wins over them.
        if(rightClickItem.x < -scene.x) { rightClickItem.x = (short)(-scene.x); }
        // Only the bottom edge is checked vertically; the panel is moved up so its bottom meets
        // the screen edge.
        if(rightClickItem.y > (Game.getInstance().screenHeight -
            rightClickItem.height - scene.y))
        {
            rightClickItem.y = (short)(Game.getInstance().screenHeight -
                rightClickItem.height - scene.y);
        }
        ContextMenu buttonGroup = new ContextMenu(iRealX - 32, iRealY + 32,
            rightClickItem);
        scene.addWidget(buttonGroup);
        return buttonGroup;
    }

    /**
     * Anchors the menu 2 px right of the click region, level with its top, with a 32-px cell.
     * Offsets 3 and 4 below differ only in that gap.
     */
    public static ContextMenu placeNearItemOffset2(Scene scene,
        ClickRegion clickRgn, Item item) {
        return UiPainter.placeWindow(scene, clickRgn.right + 2,
            clickRgn.top, 32, item);
    }

    public static ContextMenu placeNearItemOffset3(Scene scene,
        ClickRegion clickRgn, Item item)
    {
        return UiPainter.placeWindow(scene, clickRgn.right + 3,
            clickRgn.top, 32, item);
    }

    public static ContextMenu placeNearItemOffset4(Scene scene, ClickRegion clickRgn,
        Item item) {
        return UiPainter.placeWindow(scene, clickRgn.right + 4,
                clickRgn.top, 32, item);
    }

    /**
     * Adds the dialog at the given position without any edge clamping.
     */
    public static ListDialog placeDualLabel(String sTitle,
        String sDescription, Scene screen, int iXPos, int iYPos)
    {
        ListDialog textPopup =
            new ListDialog(iXPos, iYPos, screen,
            sTitle, sDescription);
        screen.addWidget(textPopup);
        return textPopup;
    }

    /**
     * Adds a text widget and keeps it on screen. Once the widget is shifted more than width / 2
     * left of the anchor, it flips to the left side. With screenWidth 320, widget width 100, iXPos
     * 300 and width 32, the right clamp gives 220. Since 220 < 284, x becomes 300 - 3 - 32 - 100 =
     * 165.
     */
    public static TextWidget placeTextWidget(String sDescription,
        Scene screen, int iXPos, int iYPos, int width)
    {
        TextWidget msgBoxButtons = new TextWidget(iXPos, iYPos, screen,
            sDescription);
        if(msgBoxButtons.x > (Game.getInstance().screenWidth -
            msgBoxButtons.width - screen.x))
        {
            msgBoxButtons.x = (short)(Game.getInstance()
                .screenWidth - msgBoxButtons.width - screen.x);
        }
        if(msgBoxButtons.x < (iXPos - (width / 2)))
        {
            msgBoxButtons.x = (short)(iXPos - 3 - width - msgBoxButtons.width);
        }
        if(msgBoxButtons.x < -screen.x)
        { 
            msgBoxButtons.x = (short)(-screen.x);
        }
        if(msgBoxButtons.y > (Game.getInstance().screenHeight - msgBoxButtons.height -
            screen.y))
        {
            msgBoxButtons.y = (short)(Game.getInstance().screenHeight -
                msgBoxButtons.height - screen.y);
        }
        screen.addWidget(msgBoxButtons);
        return msgBoxButtons;
    }

    /**
     * Same clamping as placeTextWidget, but the flip triggers when x falls below iXPos - 100. With
     * screenWidth 480, popup width 150 and iXPos 460, the right clamp gives 330. Since 330 < 360,
     * x becomes 460 - 353 = 107.
     */
    public static PopupPanel placePopup(Scene screen, int iXPos, int iYPos,
        int width, PopupData popupData)
    {
        PopupPanel popup = new PopupPanel(iXPos, iYPos, screen, popupData);
        if(popup.x > (Game.getInstance().screenWidth -
            popup.width - screen.x))
        {
            popup.x = (short)(Game.getInstance()
                .screenWidth - popup.width - screen.x);
        }
        if(popup.x < iXPos - 100)
        {
            popup.x = (short)(iXPos - (popup.width + 200 + 3));
        }
        if(popup.x < -screen.x)
        { 
            popup.x = (short)(-screen.x);
        }
        if(popup.y > (Game.getInstance().screenHeight -
            popup.height - screen.y))
        {
            popup.y = (short)(Game.getInstance().screenHeight -
                popup.height - screen.y);
        }
        screen.addWidget(popup);
        return popup;
    }

    /**
     * Here any leftward shift from the right clamp flips the panel to end 3 px left of iXPos.
     */
    public static ButtonListPanel placeLabel(String sDescription,
        Scene screen, int iXPos, int iYPos, int width)
    {
        ButtonListPanel msgBoxButtons = new ButtonListPanel(iXPos, iYPos, width,
            screen, sDescription);
        if(msgBoxButtons.x > (Game.getInstance().screenWidth -
            msgBoxButtons.width - screen.x))
        {
            msgBoxButtons.x = (short)(Game.getInstance()
                .screenWidth - msgBoxButtons.width - screen.x);
        }
        if(msgBoxButtons.x < iXPos) { msgBoxButtons.x = (short)(iXPos -
            3 - msgBoxButtons.width); }
        if(msgBoxButtons.x < -screen.x) { 
            msgBoxButtons.x = (short)(-screen.x);
        }
        if(msgBoxButtons.y > (Game.getInstance().screenHeight -
            msgBoxButtons.height - screen.y))
        {
            msgBoxButtons.y = (short)(Game.getInstance().screenHeight -
                msgBoxButtons.height - screen.y);
        }
        screen.addWidget(msgBoxButtons);
        return msgBoxButtons;
    }

    /**
     * Clamps to the screen edges only; the box never flips to the other side of the anchor.
     */
    public static ListPanel2 placeTextBox(Scene screen, int iXPos, int iYPos,
        ListData msgBoxData)
    {
        ListPanel2 textBox = new ListPanel2(iXPos, iYPos, screen, msgBoxData);
        if(textBox.x > (Game.getInstance().screenWidth -
            textBox.width - screen.x))
        {
            textBox.x = (short)(Game.getInstance()
                .screenWidth - textBox.width - screen.x);
        }
        if(textBox.x < -screen.x) { 
            textBox.x = (short)(-screen.x);
        }
        if(textBox.y > (Game.getInstance().screenHeight -
            textBox.height - screen.y))
        {
            textBox.y = (short)(Game.getInstance().screenHeight -
                textBox.height - screen.y);
        }
        screen.addWidget(textBox);
        return textBox;
    }

    /**
     * Draws the icon for an operation type to the right of a label
     * @param g The graphics object to write to
     * @param x The X position of the label
     * @param y The Y position of the label
     * @param sLabel The label the icon follows
     * @param opType The operation type
     */
    public static void drawIconForType(Graphics g, int x, int y, String sLabel, byte opType)
    {
        // Icons start 5 px past the label's width in the title font, 8 px above y.
        int iTempX = x + TextRenderer.getTextWidth(TextRenderer.titleFont, sLabel) + 5;
        int iTempY = y - 8;
        // Picks the base icon; type codes not listed here draw nothing.
        switch(opType)
        {
            case 0:
                {
                    Icons.drawIcon(g, 35, 0, iTempX,
                        iTempY, 0);
                    break;
                }
            case 1:
                {
                    Icons.drawIcon(g, 66, 0, iTempX,
                        iTempY, 0);
                    break;
                }
            case 7:
                {
                    Icons.drawIcon(g, 36, 0, iTempX,
                        iTempY, 0);
                    break;
                }
            case 2:
            case 3:
                {
                    Icons.drawIcon(g, 25, 0, iTempX + 1,
                        iTempY + 3, 0);
                    break;
                }
            case 4:
            case 5:
                {
                    Icons.drawIcon(g, 234, 0, iTempX - 3,
                        iTempY + 2, 0);
                    break;
                }
            case 6:
                {
                    Icons.drawIcon(g, 377, 0, iTempX + 1,
                        iTempY + 2, 0);
                    break;
                }
        }
        // Types 3 and 5 reuse the base icons of 2 and 4 and add overlay icon 44 at their own
        // offsets.
        switch(opType)
        {
            case 3:
                {
                    Icons.drawIcon(g, 44, 0, iTempX + 10,
                        iTempY + 8, 0);
                    break;
                }
            case 5:
                {
                    Icons.drawIcon(g, 44, 0, iTempX + 8,
                        iTempY + 6, 0);
                }
        }
    }

    public static void drawItem(Graphics g, int iX, int iY, Item item,
        boolean bSelected)
    {
        UiPainter.drawItemSlot(g, iX, iY, item, bSelected, false, -1, null);
    }

    /**
     * Passes default tile 0, which is drawn when the slot is empty.
     */
    public static void drawItemAtSlot(Graphics g, int iX, int iY,
        Item item, boolean bSelected, int iIndex)
    {
        UiPainter.drawItemSlot(g, iX, iY, item, bSelected, true, 0, null);
    }

    /**
     * The label is drawn only when item is null.
     */
    public static void drawItemLabeled(Graphics g, int iX, int iY,
        Item item, boolean bSelected, String sLabel)
    {
        UiPainter.drawItemSlot(g, iX, iY, item, bSelected, true, -1, sLabel);
    }

    public static void drawItemSelected(Graphics g, int iX, int iY,
        Item item, boolean bSelected)
    {
        UiPainter.drawItemSlot(g, iX, iY, item, bSelected, true, -1, null);
    }

    public static void drawItemWithLabel(Graphics g, int iX, int iY,
        Item item, boolean bSelected, String sDesc)
    {
        UiPainter.drawItemSlot(g, iX, iY, item, bSelected, false, -1, sDesc);
    }

    // The forms below are the same drawing and placing under the names their callers use.
    public static void drawItemCell(Graphics g, int iX, int iY, Item item,
        boolean bSelected)
    {
        UiPainter.drawItem(g, iX, iY, item, bSelected);
    }

    public static void drawItemSlot(Graphics g, int iX, int iY, Item item,
        boolean bSelected)
    {
        UiPainter.drawItem(g, iX, iY, item, bSelected);
    }

    public static void drawItemSlot(Graphics g, int iX, int iY, Item item,
        boolean bSelected, String sLabel)
    {
        UiPainter.drawItemLabeled(g, iX, iY, item, bSelected, sLabel);
    }

    public static void drawCell(Graphics g, int iX, int iY, Item item,
        boolean bSelected, String sLabel)
    {
        UiPainter.drawItemLabeled(g, iX, iY, item, bSelected, sLabel);
    }

    public static void drawCurrency(Graphics g, int x, int y, String sLabel, byte opType)
    {
        UiPainter.drawIconForType(g, x, y, sLabel, opType);
    }

    public static ContextMenu openDetails(ClickRegion clickRgn, Scene screen, Item item)
    {
        return UiPainter.placeInGridCell(clickRgn, screen, item);
    }

    public static ContextMenu placeInInventoryItem(ClickRegion clickRgn, Scene screen, Item item)
    {
        return UiPainter.placeInventoryItem(clickRgn, screen, item);
    }

    public static ContextMenu placeNearItem(Scene scene, ClickRegion clickRgn, Item item)
    {
        return UiPainter.placeNearItemOffset2(scene, clickRgn, item);
    }

    public static ContextMenu createTooltip(Scene scene, ClickRegion clickRgn, Item item)
    {
        return UiPainter.placeNearItemOffset2(scene, clickRgn, item);
    }

    public static TextWidget createHint(String sDescription, Scene screen, int iXPos, int iYPos,
        int width)
    {
        return UiPainter.placeTextWidget(sDescription, screen, iXPos, iYPos, width);
    }

    /**
     * Draws the slot background, then either the default tile and label (empty slot) or the item
     * with its count and badges. The selection overlay comes last so it sits on top.
     */
    private static void drawItemSlot(Graphics g, int iX, int iY, Item item,
        boolean bSelected, boolean bLong, int iDefaultTile, String sLabel) {
        Icons.drawIcon(g, 53, 0, iX, iY, 0);
        if(iDefaultTile >= 0) {
            if(item == null) {
                Icons.drawIcon(g, iDefaultTile, 0, iX + 14,
                    iY + 14, 3);
            }
        }
        if(item == null && sLabel != null) {
            // up to three words of the label, one per line
            String[] tokens = Util.split(sLabel, " ");
            // Words past the third are not drawn. Three words sit at y + 7, 14, 21; two at y + 10,
            // 18; one at y + 14.
            if(tokens.length > 2) {
                TextRenderer.drawTextAt(
                    TextRenderer.shadowFont, g, tokens[0],
                    iX + 14, iY + 7,
                    2, 0xFFFFFFFF, 0xFF633600);
                TextRenderer.drawTextAt(
                    TextRenderer.shadowFont, g, tokens[1],
                    iX + 14, iY + 14,
                    2, 0xFFFFFFFF, 0xFF633600);
                TextRenderer.drawTextAt(
                    TextRenderer.shadowFont, g, tokens[2],
                    iX + 14, iY + 21,
                    2, 0xFFFFFFFF, 0xFF633600);
            }
            else if(tokens.length > 1) {
                TextRenderer.drawTextAt(
                    TextRenderer.shadowFont, g, tokens[0],
                    iX + 14, iY + 10,
                    2, 0xFFFFFFFF, 0xFF633600);
                TextRenderer.drawTextAt(
                    TextRenderer.shadowFont, g, tokens[1],
                    iX + 14, iY + 18,
                    2, 0xFFFFFFFF, 0xFF633600);
            }
            else {
                TextRenderer.drawTextAt(
                    TextRenderer.shadowFont, g, tokens[0],
                    iX + 14, iY + 14,
                    2, 0xFFFFFFFF, 0xFF633600);
            }
        }
        // Saved so the origin can be restored after item.render moves it.
        int iOldOffX = g.offsetX;
        int iOldOffY = g.offsetY;
        if(item != null) {
            // The saved offsets cancel out, so the net move is (iX + 14, iY + 15) from the current
            // origin.
            g.translate(-iOldOffX + iOldOffX + iX + 14,
                -iOldOffY + iOldOffY + iY + 15);
            item.render(g);
        }
        // Translates by the difference back to the saved offsets, whatever render left behind;
        // this also runs when no item was drawn.
        g.translate(-g.offsetX + iOldOffX, -g.offsetY + iOldOffY);
        if(item != null) {
            // Item 826 shows its count when marked, even at 1 or less.
            if(item.getStackCount() > 1 || (
                item.id == 826 && item.marked))
            {
                TextRenderer.drawText(Graphics.loadFont(72),
                    g, Item.formatCount(item.getStackCount()),
                    iX + 26, iY + 23,
                    1, 0xFFFFFFFF, 0xFF633600);
            }
            if(item.marked)
            {
                GfxUtil.drawScaledFrame(g, 44, 0, iX + 2,
                    iY + 2, 6, 7);
            }
            if(item.getDefinition().typeCode == 11) {
                Icons.drawIcon(g, 685, 0, iX + 9,
                    iY + 2, 0);
            }
        }
        if(bSelected) { Icons.drawIcon(g, 40, 0, iX - 1, iY - 1, 0); }
    }

    /**
     * The first translate cancels the current offset, so the second sets an absolute origin.
     */
    public void setOrigin(Graphics g, int x, int y)
    {
        g.translate(-g.offsetX, -g.offsetY);
        g.translate(x, y);
    }

    /**
     * Builds a frame from icons: right is the fill, bottom the corner icon, left the horizontal
     * edge icon and top the vertical edge icon. The fill is inset by corWidth and corHeight on
     * each side and drawn with transform.
     */
    public final void drawRoundedRect(Graphics g, int x, int y,
        int width, int height, int right, int bottom, int left, int top,
        int corWidth, int corHeight, int transform)
    {
        boolean noTex = false;
        // Fill 61 is swapped for -11, and icon 61 is drawn afterwards as a centered square.
        if(right == 61)
        {
            right = -11;
            noTex = true;
        }
        int unit = 0;
        // Sizes are in unscaled units: a 24-px corner icon at scale 2 gives 12.
        int cornerWidth = Icons.getIcon(bottom).width /
            Game.getInstance().scale;
        // Edge thickness comes from the edge icon, or the corner width when that icon is empty.
        if(!Icons.isEmptyIcon(left))
        {
            unit = Icons.getIcon(left).width / Game.getInstance().scale;
        } else {
            unit = cornerWidth;
        }
        // Returns before translating, so a zero size leaves the graphics origin untouched.
        if(cornerWidth == 0 || unit == 0) { return; }
        int iOldOffX = g.offsetX;
        int iOldOffY = g.offsetY;
        g.translate(x, y);
        // Fill 643 goes through drawIconPart; every other fill is a scaled frame.
        if(right == 643)
        {
            Icons.drawIconPart(g, right, -360, corWidth, corHeight, 0, 0, 0, 0,
                    width - (corWidth * 2),
                height - (corHeight * 2), 20);
        } else {
            GfxUtil.drawScaledFrame(g, right, transform, corWidth, corHeight,
                width - (corWidth * 2), height - (corHeight * 2));
        }
        //edges
        GfxUtil.drawScaledFrame(g, left, 0, cornerWidth,
            0, width - (cornerWidth * 2), unit);
        // Top and bottom edges span between the corners and are rotated 0 and 180; the side edges
        // below use -90 and 90.
        GfxUtil.drawScaledFrame(g, left, 180, cornerWidth,
            height - unit, width - (cornerWidth * 2), unit);
        GfxUtil.drawScaledFrame(g, top, -90, 0, cornerWidth,
            unit, height - (cornerWidth * 2));
        GfxUtil.drawScaledFrame(g, top, 90, width - unit,
            cornerWidth, unit, height - (cornerWidth * 2));
        //corners
        Icons.drawIcon(g, bottom, 0, 0, 0, 20);
        Icons.drawIcon(g, bottom, -360, width, 0, 24);
        Icons.drawIcon(g, bottom, -180, 0, height, 36);
        Icons.drawIcon(g, bottom, 180, width, height, 40);
        if(noTex)
        {
            // The square's side is the smaller dimension minus 10, centered. For 100x60 the side
            // is 50, placed at (25, 5).
            int choiceSize = width - 10;
            if(width > height)
            {
                choiceSize = height - 10;
            }
            int halfSize = choiceSize / 2;
            int choiceOffset = (width / 2) - halfSize;
            GfxUtil.drawScaledFrame(g, 61, 0, choiceOffset,
                (height / 2) - halfSize, choiceSize, choiceSize);
        }
        // Restores the origin saved before the relative translate.
        setOrigin(g, iOldOffX, iOldOffY);
    }

    /**
     * Transform 3 never matches the tinted cases in drawPanelStyled, so the panel is drawn
     * untinted with its fill inset 3 horizontally and 1 vertically.
     */
    public final void drawPanel(Graphics g, int x, int y, int width, int height,
        int panel, int rightBorder, int bottomBorder)
    {
        drawPanelStyled(g, x, y, width, height, panel, rightBorder,
            bottomBorder, 3, 1);
    }

    /**
     * Draws an open-sided panel from fixed icons 3 (corner) and 4 (edge). The fill is inset 1 px
     * vertically, top and bottom edges run width - cornerWidth, and only the right edge and two
     * right corners are drawn.
     */
    public final void drawSmallPanel(Graphics g, int x, int y, int width,
        int height, int panel, int rightBorder, int bottomBorder,
        int right, int top, int left, int transform)
    {
        boolean noTex = false;
        if(panel == 61)
        {
            panel = -11;
            noTex = true;
        }
        int unit = 0;
        int iOldOffX = g.offsetX;
        int iOldOffY = g.offsetY;
        g.translate(x, y);
        int cornerWidth = Icons.getIcon(3).width /
            Game.getInstance().scale;
        if(!Icons.isEmptyIcon(4))
        {
            unit = Icons.getIcon(4).width / Game.getInstance().scale;
        } else {
            unit = cornerWidth;
        }
        if(panel == 643)
        {
            Icons.drawIconPart(g, panel, -360, 0, 1, 0, 0, 0, 0,
                    width + 0,
                height - 2, 20);
        } else {
            GfxUtil.drawScaledFrame(g, panel, transform, 0, 1,
                width + 0, height - 2);
        }
        //edges
        GfxUtil.drawScaledFrame(g, 4, 0, 0, 0,
            width - (cornerWidth * 2) + cornerWidth, unit);
        GfxUtil.drawScaledFrame(g, 4, 180, 0,
            height - unit, width - (cornerWidth * 2) + cornerWidth, unit);
        GfxUtil.drawScaledFrame(g, 4, 90, width - unit,
            cornerWidth, unit, height - (cornerWidth * 2));
        //corners
        Icons.drawIcon(g, 3, -360, width, 0, 24);
        Icons.drawIcon(g, 3, 180, width, height, 40);
        if(noTex)
        {
            // The square's side is height - 10, at ((width - height) / 2 + 5, 5). For 100x40 that
            // is a 30-px square at (35, 5).
            int choiceOffset = (width - height) / 2 + 5;
            int choiceSize = height - 10;
            GfxUtil.drawScaledFrame(g, 61, 0, choiceOffset, 5,
                choiceSize, choiceSize);
        }
        setOrigin(g, iOldOffX, iOldOffY);
    }

    /**
     * Two combinations (panel -11 or 61 with borders 22 and 23 and transform 1) are drawn under a
     * tint, with -11 swapped for fill 61 and borders 55 and 56. drawPanelCore always gets 1 and 0
     * as its last two arguments.
     */
    public final void drawPanelStyled(Graphics g, int x, int y, int width,
        int height, int panel, int rightBorder, int bottomBorder,
        int transform, int cornerHeight)
    {
        if(panel == -11 && rightBorder == 22 && bottomBorder == 23 &&
            transform == 1)
        {
            g.setTint(0xFFD2BF9E);
            drawPanelCore(g, x, y, width, height, 61, 55, 56, transform, 1, 0);
        } else if(panel == 61 && rightBorder == 22 && bottomBorder == 23 &&
            transform == 1)
        {
            g.setTint(0xFFD2BF9E);
            drawPanelCore(g, x, y, width, height, panel, rightBorder,
                    bottomBorder, transform, 1, 0);
        } else {
            drawPanelCore(g, x, y, width, height, panel, rightBorder,
                    bottomBorder, transform, 1, 0);
            // Returns before reset because no tint was set on this path.
            return;
        }
        g.reset();
    }

    /**
     * Maps arguments onto drawRoundedRect: panel is the fill, rightBorder the corner, bottomBorder
     * both edge icons, transform and cornerHeight the fill insets, and tileSize the fill
     * transform.
     */
    public final void drawPanelCore(Graphics g, int x, int y, int width,
        int height, int panel, int rightBorder, int bottomBorder,
        int transform, int cornerHeight, int tileSize)
    {
        drawRoundedRect(g, x, y, width, height, panel, rightBorder,
            bottomBorder, bottomBorder, transform, cornerHeight, tileSize);
    }

    /**
     * Draws a titled dialog frame and records the title, type and narration flag in fields. It
     * leaves the graphics origin at (x, y) on return. menuRealHeight keeps the requested height
     * for the inner panels after compact mode enlarges height.
     */
    public final void drawDialog(Graphics g, int x, int y, int width,
        int height, String sViewerName, byte iDialogType, boolean bNarration)
    {
        int menuRealHeight = height;
        if(compact)
        {
            height = Game.getInstance().screenHeight;
            // Config byte 29 at 0 caps the compact frame at 240 px.
            if(ConfigStore.getInstance().getByte(29) == 0)
            {
                if(Game.getInstance().screenHeight > 240)
                {
                    height = 240;
                }
            }
        }
        text = sViewerName;
        mode = iDialogType;
        drawFrame = bNarration;
        setOrigin(g, x, y);
        try {
            if(compact)
            {
                drawPanelStyled(g, 0, 0, width, height, -7304835, 3, 4, 1, 1);
            } else {
                drawPanelStyled(g, 0, 0, width, height, 61, 3, 4, 1, 1);
            }
            int framesize = width - 4;
            GfxUtil.drawTexture(g, Icons.getIcon(643), 0, 0, framesize, 25,
                0, 2, 2, framesize * Game.getInstance().scale,
                25 * Game.getInstance().scale, 20);
            // Type 2 centers the title at width / 2, type 0 puts it at x 10, and other types draw
            // no title.
            if(iDialogType == 2)
            {
                TextRenderer.drawTextAt(TextRenderer.labelFont, g, sViewerName,
                    width / 2, 14, 2, -19945, 0);
            } else if(iDialogType == 0) {
                TextRenderer.drawTextAt(TextRenderer.labelFont, g, sViewerName,
                    10, 14,
                    0, -19945, 0);
            }
        } catch(Exception ex) {
            // plain fallback frame when the textured one cannot be drawn
            g.setColor(0xFF854119);
            g.fillRect(0, 0, width, height);
            g.setColor(0xFF633600);
            g.fillRect(1, 1, width - 2, height - 2);
            g.setColor(0xFFC16C27);
            g.fillRect(2, 2, width - 4, height - 4);
            g.setColor(0xFFDE6E12);
            g.fillRect(2, 2, width - 4, 25);
            g.setColor(0xFFFCF497);
            g.fillRect(2, 26, width - 4, 1);
            if(!bNarration)
            {
                Icons.drawIcon(g, 24, 0, -1, -1, 0);
            }
            g.reset();
        }
        // Example with width 300, menuRealHeight 200, height 400 and byte 29 > 0: panels at (7,
        // 32) 286x162, (7, 200) 286x193, and a tinted one at (10, 203) 280x187.
        if(highlighted)
        {
            drawPanel(g, 7, 32, width - 14, menuRealHeight - 38, 61, 55, 56);
            if(ConfigStore.getInstance().getByte(29) > 0)
            {
                drawPanel(g, 7, menuRealHeight, width - 14,
                    height - menuRealHeight - 7, -11, 55, 56);
            }
            if(height > 270)
            {
                g.setTint(0xFFD2BF9E);
                drawPanel(g, 10, menuRealHeight + 3, width - 14 - 6,
                    (height - menuRealHeight) - 7 - 6, 61, 55, 56);
                g.reset();
            }
        } else {
            if(compact)
            {
                int realHeight;
                if(ConfigStore.getInstance().getByte(29) > 0)
                {
                    realHeight =
                        Game.getInstance().screenHeight - 39;
                } else {
                    // Compact panels are at most 200 px high unless config byte 29 is set.
                    realHeight = height > 200?200:height;
                }
                drawPanel(g, 7, 32, width - 14,
                    realHeight, 61, 55, 56);
            }
        }
    }

    /**
     * Always draws a type-2 dialog, with a centered title and the fallback icon.
     */
    public final void drawTextBox(Graphics g, int x, int y, int width,
            int height, String sViewerName, byte iDialogType)
    {
        drawDialog(g, x, y, width, height, sViewerName, (byte)2, false);
        setOrigin(g, g.offsetX, g.offsetY);
    }

    // The frames above under the names and argument forms their callers use.
    public final void drawWindow(Graphics g, int x, int y, int width,
        int height, String sViewerName, byte iDialogType, boolean bNarration)
    {
        drawDialog(g, x, y, width, height, sViewerName, iDialogType, bNarration);
    }

    public final void drawFrame(Graphics g, int x, int y, int width,
        int height, String sViewerName, byte iDialogType, boolean bNarration)
    {
        drawDialog(g, x, y, width, height, sViewerName, iDialogType, bNarration);
    }

    public final void drawTitledPanel(Graphics g, int x, int y, int width,
        int height, String sViewerName, byte iDialogType, boolean bNarration)
    {
        drawDialog(g, x, y, width, height, sViewerName, iDialogType, bNarration);
    }

    public final void drawPanelStyled(Graphics g, int x, int y, int width,
        int height, String sViewerName, byte iDialogType, boolean bNarration)
    {
        drawDialog(g, x, y, width, height, sViewerName, iDialogType, bNarration);
    }

    public final void drawFrame(Graphics g, int x, int y, int width,
        int height, int panel, int rightBorder, int bottomBorder,
        int transform, int cornerHeight)
    {
        drawPanelStyled(g, x, y, width, height, panel, rightBorder,
            bottomBorder, transform, cornerHeight);
    }

    public final void drawHeaderBar(Graphics g, int x, int y, int width,
        int height, int panel, int rightBorder, int bottomBorder,
        int transform, int cornerHeight)
    {
        drawPanelStyled(g, x, y, width, height, panel, rightBorder,
            bottomBorder, transform, cornerHeight);
    }

    public final void drawRoundedRect(Graphics g, int x, int y, int width,
        int height, int panel, int rightBorder, int bottomBorder)
    {
        drawPanel(g, x, y, width, height, panel, rightBorder, bottomBorder);
    }

    public final void drawBox(Graphics g, int x, int y, int width,
        int height, int panel, int rightBorder, int bottomBorder,
        int transform, int cornerHeight, int tileSize)
    {
        drawPanelCore(g, x, y, width, height, panel, rightBorder,
            bottomBorder, transform, cornerHeight, tileSize);
    }

    public final void drawFrameBox(Graphics g, int x, int y,
        int width, int height, int right, int bottom, int left, int top,
        int corWidth, int corHeight, int transform)
    {
        drawRoundedRect(g, x, y, width, height, right, bottom, left, top,
            corWidth, corHeight, transform);
    }

    public static void drawItemSelected(Graphics g, int iX, int iY,
        Item item, boolean bSelected, String sLabel)
    {
        UiPainter.drawItemLabeled(g, iX, iY, item, bSelected, sLabel);
    }

    /**
     * Values are narrowed to short, so 40000 becomes -25536.
     */
    public void setSize(int iWidth, int iHeight)
    {
        width = (short)iWidth;
        height = (short)iHeight;
    }

    /**
     * Forwards to Point.set; setLocation and moveTo do the same.
     */
    public void setPosition(int iX, int iY)
    {
        set(iX, iY);
    }

    public void setLocation(int iX, int iY)
    {
        set(iX, iY);
    }

    public void moveTo(int iX, int iY)
    {
        set(iX, iY);
    }
}
