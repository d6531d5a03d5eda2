/*
 * Base scene for popup dialogs that open either centred or sliding in from a screen edge, chosen
 * by config byte 29, with up to ten shortcut buttons laid out below the panel. layoutAndPlace and
 * showAt size and position the popup and its header, and buildButtons places the shortcuts.
 * createItems and sortByPriority emit the click regions: -9996 regions, which handleEvent treats
 * as a request to close, and -9999 regions over the title bar and footer. handleEvent runs the
 * shortcut codes 5651 to 5660 only while active, and code 9999 flips the static blinkPhase shared
 * by every popup. close either removes the screens of this phase at once or starts a slide-out,
 * which the countdown at the top of createItems and sortByPriority finishes, so the flags closing,
 * slideMode and fullScreen must agree across these calls.
 */
package app.game;

import java.util.Vector;

public abstract class PopupMenu extends Scene {

    /**
     * Shared by every popup, not per instance: on screens under 300 px tall it picks which row of
     * five shortcuts buildButtons shows (false shows buttons 0 to 4, true shows 5 to 9).
     * handleEvent flips it on a 9999 arrow click at most once per 300 ms.
     */
    private static boolean blinkPhase;
    /**
     * Owner of this popup; close, closeNow, showAt's small path, the countdown in createItems and
     * sortByPriority, and some notifyAction codes dereference it, so it must be set before any of
     * them runs.
     */
    public ScreenManager parentScreen;
    /**
     * Built lazily by createItems or sortByPriority at this popup's width and 28 px tall, with
     * this as its target; its width and height bound the -9999 title-bar region.
     */
    public BoundedFollower panelBackground;
    /**
     * With a footer, getBottomY reserves 64 px instead of 33, and the centred layouts add a second
     * -9999 region over the bottom 32 px.
     */
    public boolean hasFooter;
    /**
     * Set when close starts a slide-out; while true, -9996 clicks are ignored, and the next
     * createItems or sortByPriority that finds scrollAnim null removes the screen and clears it.
     */
    public boolean closing;
    // Slides in from the screen edge (layoutAndPlace) rather than opening centred.
    public boolean slideMode;
    // Takes the whole screen height and is centred vertically.
    public boolean fullScreen;
    // Set when a tall screen lays the popup out with its shortcut buttons; their clicks count only then.
    public boolean active;
    /**
     * Created on first layout by createHeader with command id -7, which notifyAction answers by
     * closing; removeHeader nulls it so the next layout builds a new one.
     */
    protected Button headerLabel;
    /**
     * Ten shortcut buttons, created once: index i in 0 to 4 is the first row and i + 5 its partner
     * in the second row.
     */
    private Button[] buttons;
    /**
     * Time of the last accepted 9999 click, used to throttle blinkPhase flips to one per 300 ms.
     */
    private long lastTick;
    /**
     * The arrows exist only when the screen was under 300 px tall at the first buildButtons; both
     * use command 9999.
     */
    private Button leftArrow;
    private Button rightArrow;

    public PopupMenu() {
        // phase is also the key passed to removeScreensOfType when this popup is removed, and
        // phase 2 selects the alternative header placement.
        phase = 3;
    }

    /**
     * Phase 2 gets a label at (width - 17, 3) with last argument 52; other phases get one at
     * (width - 5, 5) with 49 in slide mode or -26 otherwise. layoutAndPlace and showAt reposition
     * it right after.
     */
    private Button createHeader() {
        if (phase == 2) {
            return newLabel(width - 17, 3, "", this, -7, 52);
        }
        int x;
        int y;
        if (slideMode) {
            x = width - 5;
            y = 49;
        } else {
            x = width - 5;
            y = -26;
        }
        return newLabel(x, 5, "", this, -7, y);
    }

    /**
     * Clearing slideMode and fullScreen before close makes close take its immediate-removal
     * branch, so the shortcut actions below drop the popup at once instead of sliding it out.
     */
    private void resetState() {
        active = false;
        closing = false;
        fullScreen = false;
        slideMode = false;
        close();
    }

    /**
     * Title-bar height; getContentTop, contentTop, getTop, getTitleHeight and getContentHeight all
     * derive from it, so an override moves all of them.
     */
    public int getItemHeight() {
        return 29;
    }

    // The content starts below the title bar, at getItemHeight.
    public final int getContentTop() {
        return getItemHeight();
    }

    public final int contentTop() {
        return getItemHeight();
    }

    public final int getTop() {
        return getItemHeight();
    }

    public final Button createCenteredText(String text, int id) {
        // Example: width 200 gives a label at x 63, 29 px above the bottom edge.
        return newLabel(width / 2 - 37, height - 29, text, this, id, 7);
    }

    public final ToggleButton createToggle(int x, int y, String text, int id) {
        return newImage(x, y, text, this, id);
    }

    public final ToggleButton newToggle(int x, int y, String text, int id) {
        return createToggle(x, y, text, id);
    }

    public final ToggleButton addToggle(int x, int y, String text, int id) {
        return createToggle(x, y, text, id);
    }

    @Override
    public void handleEvent(ClickRegion region, int x, int y) {
        // Shortcut and arrow clicks count only after layoutAndPlace set active on a screen at
        // least 270 px tall.
        if (active) {
            int code = region.code;
            // 9999 comes from the two arrow labels; every other code is a shortcut id from
            // buildButtons.
            if (code != 9999) {
                int id;
                ScreenManager screen;
                Scene newScreen;
                switch(code) {
                    case 5651:
                        // Each shortcut first runs resetState so this popup is removed before the
                        // target screen or request is opened, then plays the click sound.
                        resetState();
                        GameScreen2.getInstance();
                        id = 86;
                        GameScreen2.sendSetTarget(id);
                        UiManager.getInstance().restartSound1();
                        break;
                    case 5652:
                        resetState();
                        GameScreen2.getInstance();
                        id = 88;
                        GameScreen2.sendSetTarget(id);
                        UiManager.getInstance().restartSound1();
                        break;
                    case 5653:
                        resetState();
                        screen = GameScreen2.getInstance();
                        newScreen = new MailboxScreen(GameScreen2.getInstance());
                        screen.pushScreen(newScreen);
                        UiManager.getInstance().restartSound1();
                        break;
                    case 5654:
                        resetState();
                        String[][] channels = ChatScene.channelNames;
                        GameScreen2.getInstance();
                        // Sends 111 when ChatScene.channelNames is set and 56 while it is null.
                        id = channels == null ? 56 : 111;
                        GameScreen2.sendSetTarget(id);
                        UiManager.getInstance().restartSound1();
                        break;
                    case 5655:
                        resetState();
                        GameScreen2.getInstance().openMainMenu();
                        UiManager.getInstance().restartSound1();
                        break;
                    case 5656:
                        resetState();
                        GameScreen2.getInstance().createController();
                        UiManager.getInstance().restartSound1();
                        break;
                    case 5657:
                        resetState();
                        screen = GameScreen2.getInstance();
                        newScreen = new ShopScreen3(GameScreen2.getInstance());
                        screen.pushScreen(newScreen);
                        UiManager.getInstance().restartSound1();
                        break;
                    case 5658:
                        resetState();
                        GameScreen2.getInstance();
                        id = 72;
                        GameScreen2.sendSetTarget(id);
                        UiManager.getInstance().restartSound1();
                        break;
                    case 5659:
                        resetState();
                        // Unlike the other screen shortcuts, this one pushes onto parentScreen
                        // rather than onto the GameScreen2 instance.
                        screen = parentScreen;
                        newScreen = new BattleScreen(GameScreen2.getInstance());
                        screen.pushScreen(newScreen);
                        UiManager.getInstance().restartSound1();
                        break;
                    case 5660:
                        resetState();
                        GameScreen2.getInstance();
                        id = 54;
                        GameScreen2.sendSetTarget(id);
                        UiManager.getInstance().restartSound1();
                        break;
                }
            } else {
                // Clicks within 300 ms of the last accepted one still play the sound but do not
                // flip the row or rebuild.
                if (System.currentTimeMillis() - lastTick >= 300L) {
                    lastTick = System.currentTimeMillis();
                    blinkPhase ^= true;
                    buildButtons();
                }
                UiManager.getInstance().playSound16();
            }
        }
        // -9996 comes from the regions built in createItems and sortByPriority; a popup already
        // sliding out ignores it.
        if (region.code == -9996 && !closing) {
            // The close is skipped while input is pressed and either itemCount is 5 with
            // currentLevel below 9, or this is an OptionsScreen3 with itemCount 3 at level 0.
            if (Game.getState().inputState.isPressed()
                    && (GameScreen2.getInstance().itemCount == 5 && GameScreen2.getInstance().currentLevel < 9
                    || this instanceof OptionsScreen3 && GameScreen2.getInstance().itemCount == 3 && GameScreen2.getInstance().currentLevel == 0)) {
                return;
            }
            close();
            onClosed();
        }
    }

    public final TextField createIconButton(int x, int y, int iconIndex, String text, int id) {
        // Width is fixed at 50 and the last argument at 0.
        return newSizedInputField(x, y, 50, text, this, id, 0);
    }

    public final void layoutAndPlace(int px) {
        // Clearing closing stops the closing check in createItems and sortByPriority from removing
        // the popup; a running scrollStep countdown is not reset here.
        closing = false;
        int y;
        // A full-screen popup keeps its size and is only centred vertically.
        if (fullScreen) {
            y = (Game.getState().screenHeight - height) / 2;
        } else {
            int screenHeight = Game.getState().screenHeight;
            // Any non-full-screen layout turns slide mode on, which later makes close slide out
            // instead of removing at once.
            slideMode = true;
            int maxHeight = 240;
            // Screens of 270 px or more get the shortcut layout: active is set, the width is
            // raised to at least 250, and in centred mode (byte 29 = 0) the height is capped at
            // 240.
            if (screenHeight >= 270 && !fullScreen) {
                if (ConfigStore.getInstance().getByte(29) == 0 && screenHeight > 240) {
                    screenHeight = 240;
                }
                active = true;
                if (px < 250) px = 250;
            }
            // Height is the screen height up to 240, else 240. Example: a 320 px screen, px 200
            // and byte 29 = 0 give active and setSize(250, 240); a 200 px screen gives
            // setSize(200, 200) with active unchanged.
            setSize(px, screenHeight <= 240 || fullScreen ? screenHeight : maxHeight);
            y = 0;
        }
        if (headerLabel == null) {
            headerLabel = createHeader();
        }
        // Full-screen popups in slide mode still take the -26 header offset here, unlike in
        // showAt.
        if (phase == 2 || slideMode && !fullScreen) {
            headerLabel.setVerticalOffset(52);
            headerLabel.setPosition(px - 17, 3);
        } else {
            headerLabel.setVerticalOffset(-26);
            headerLabel.setPosition(px - 20, 0);
        }
        buildButtons();
        // Byte 29 selects placement: 0 centres on the screen; 1 starts just off the left edge at
        // -px and slides to x equal to the layout height; 2 starts at screenWidth minus that
        // height and slides left by px, so its right edge ends that far from the screen's right
        // edge. Other values leave the position unchanged.
        if (ConfigStore.getInstance().getByte(29) == 0) {
            setPosition(Game.getState().screenWidth / 2 - width / 2, Game.getState().screenHeight / 2 - height / 2);
        } else if (ConfigStore.getInstance().getByte(29) == 1) {
            setPosition(-px, y);
            animateTo(0, Analytics.getLayout().height, this.y);
        } else if (ConfigStore.getInstance().getByte(29) == 2) {
            setPosition(Game.getState().screenWidth - Analytics.getLayout().height, y);
            animateTo(0, Game.getState().screenWidth - px - Analytics.getLayout().height, this.y);
        }
    }

    @Override
    public void handleSimpleEvent(int eventId, Object data) {
        // Simple events go through the same id table as handleCommand.
        handleCommand(eventId, data);
    }

    /**
     * For 4001 to 4005, data must be a ListData, or the cast throws. 4005 opens the player menu on
     * the name.
     */
    public final void handleCommand(int eventId, Object data) {
        // Ids outside 4001 to 4005 are ignored and data is not touched.
        switch (eventId) {
            case 4001:
                GameScreen2.getInstance();
                GameScreen2.sendCommand(((ListData) data).title);
                break;
            case 4002:
                GameScreen2.getInstance();
                GameScreen2.sendChatMessage(((ListData) data).title);
                break;
            case 4003:
                GameScreen2.getInstance();
                GameScreen2.showPanel(((ListData) data).title, this);
                break;
            case 4004:
                GameScreen2.getInstance().sendAction(((ListData) data).title);
                break;
            case 4005:
                GameScreen2.getInstance().openPlayerMenu(((ListData) data).title);
                break;
        }
    }

    public final int getBottomY() {
        // Example: height 240 gives 207, or 176 with a footer; getContentHeight is then 178 or
        // 147.
        return !hasFooter ? height - 33 : height - 64;
    }

    /**
     * Height of the content between the title bar and the bottom reserve.
     */
    public final int getContentHeight() {
        return getBottomY() - getItemHeight();
    }

    public final int getInnerHeight() {
        return getContentHeight();
    }

    public final Button createLeftAlignedText(String text, int id) {
        // Left and right texts sit at width / 2 - 65 and width / 2 + 5, on the same line as
        // createCenteredText.
        return newLabel(width / 2 - 65, height - 29, text, this, id, -8);
    }

    public final Button createRightAlignedText(String text, int id) {
        return newLabel(width / 2 + 5, height - 29, text, this, id, -8);
    }

    protected final void buildButtons() {
        // The four arrays are parallel: column i pairs slotIds[i] and iconIdsA[i] for the
        // first-row button with menuIds[i] and iconIdsB[i] for the second, and the labels come
        // from ShopNames[i] and ShopNames[i + 5], so ShopNames needs at least ten entries.
        int[] slotIds = new int[] { 5657, 5658, 5659, 5660, 5656 };
        int[] menuIds = new int[] { 5651, 5652, 5653, 5654, 5655 };
        int[] iconIdsA = new int[] { 674, 675, 676, 677, 673 };
        int[] iconIdsB = new int[] { 687, 688, 689, 690, 680 };
        // Buttons and arrows are built once; a later change of screen height does not add or
        // remove the arrows.
        if (buttons == null) {
            buttons = new Button[10];
            if (Game.getState().screenHeight < 300) {
                rightArrow = newLabel(0, 0, "", this, 9999, 287);
                leftArrow = newLabel(0, 0, "", this, 9999, 287);
                leftArrow.rotation = -360;
            }
        }
        int i;
        for (i = 0; i < 5; ++i) {
            Button[] row = buttons;
            // Both buttons of a column are created together, and only when the column's first-row
            // slot is empty.
            if (row[i] == null) {
                row[i] = newLabel(0, 0, Resources.NameTranslations.ShopNames[i], this, slotIds[i], iconIdsA[i]);
                Button[] row1 = buttons;
                int j = i + 5;
                row1[j] = newLabel(0, 0, Resources.NameTranslations.ShopNames[j], this, menuIds[i], iconIdsB[i]);
            }
        }
        // Five columns in sixths of the width: column c sits at (c + 1) * spacing - 13. Example:
        // width 240 gives spacing 40 and x 27, 67, 107, 147, 187.
        int spacing = width / 6;
        // The rows share the space below the window in thirds: all the space under a window at
        // the top (byte 29 = 1, 2), half of it under a centred one (byte 29 = 0).
        int rowY = (Game.getState().screenHeight - height) / (ConfigStore.getInstance().getByte(29) == 0 ? 6 : 3) + 2;
        // i is reused from 0 for the enable loop at the end, which covers all ten buttons on
        // either path.
        i = 0;
        if (Game.getState().screenHeight >= 300) {
            for (int col = 0; col < 5; ++col) {
                Point cell = buttons[col];
                int x = col * spacing + spacing - 13;
                cell.set(x, height - 20 + rowY);
                buttons[col + 5].setPosition(x, height - 20 + rowY + rowY);
            }
        } else {
            // Short screens show one row at a time; blinkPhase selects which one.
            int startY = (Game.getState().screenHeight - height) / 2 + 3;
            for (int i2 = 0; i2 < 5; ++i2) {
                if (blinkPhase) {
                    buttons[i2 + 5].setPosition(Util.halfOf(width % spacing) + spacing + i2 * spacing - 13, height - 20 + startY);
                    buttons[i2].setPosition(-100, -100);
                } else {
                    buttons[i2 + 5].setPosition(-100, -100);
                    buttons[i2].setPosition(Util.halfOf(width % spacing) + spacing + i2 * spacing - 13, height - 20 + startY);
                }
            }
        }
        // Buttons and arrows are enabled unless the shortcut layout is active with a sliding
        // placement (byte 29 above 0).
        boolean enabled = !this.active || ConfigStore.getInstance().getByte(29) <= 0;
        if (this.leftArrow != null) {
            // The arrows follow the y of the visible row, read from buttons[0] or buttons[6].
            leftArrow.setPosition(11, (!blinkPhase ? buttons[0] : buttons[6]).y + Util.halfOf(8));
            leftArrow.setEnabled(enabled);
        }
        if (this.rightArrow != null) {
            rightArrow.setPosition(width - 27, (!blinkPhase ? buttons[0] : buttons[6]).y + Util.halfOf(8));
            rightArrow.setEnabled(enabled);
        }
        while (i < buttons.length) {
            buttons[i].setEnabled(enabled);
            ++i;
        }
    }

    /**
     * Heights of 240 or more, or slide mode, use the full layout. Smaller popups are sized
     * directly and centred over a sliding PopupMenu, 11 px lower, or otherwise over the screen.
     * This path does not rebuild buttons.
     */
    public final void showAt(int x, int y) {
        closing = false;
        // In the small path the second argument is the height; slide mode always takes the full
        // layout, which ignores it.
        if (slideMode || y >= 240) {
            layoutAndPlace(x);
        } else {
            setSize(x, y);
            ScreenManager s = this.parentScreen;
            PopupMenu actor;
            // Example: a 200 x 100 popup on a 480 x 320 screen with no sliding PopupMenu beneath
            // lands at (140, 110).
            Scene current = s.current;
            if (current instanceof PopupMenu) {
                actor = (PopupMenu) current;
            } else {
                actor = null;
            }
            if (actor != null && actor.slideMode) {
                this.setPosition(actor.x + actor.width / 2 - this.width / 2, actor.y + 11 + actor.height / 2 - this.height / 2);
            } else {
                this.setPosition(Game.getState().screenWidth / 2 - this.width / 2, Game.getState().screenHeight / 2 - this.height / 2);
            }
        }
        if (headerLabel == null) {
            headerLabel = createHeader();
        }
        // Here slide mode alone picks the offset-52 header, even for a full-screen popup.
        if (phase == 2 || slideMode) {
            headerLabel.setVerticalOffset(52);
            headerLabel.setPosition(x - 17, 3);
        } else {
            headerLabel.setVerticalOffset(-26);
            headerLabel.setPosition(x - 20, 0);
        }
    }

    public final void removeHeader() {
        removeWidget(headerLabel);
        headerLabel = null;
    }

    @Override
    public void update() { }

    public final void close() {
        // onClosed runs before either branch, so subclasses see it even when removal is deferred.
        onClosed();
        // A centred popup removes every screen of its phase at once.
        if (!slideMode && !fullScreen) {
            parentScreen.removeScreensOfType(phase);
        } else {
            // Slide the panel out; it is removed once scrollStep runs down.
            int x;
            // Byte 29 = 1 slides off to the left, 2 off the right edge; 0 starts no slide and
            // relies on the countdown alone.
            if (ConfigStore.getInstance().getByte(29) == 1) {
                x = -width;
                animateTo(0, x, this.y);
            } else if (ConfigStore.getInstance().getByte(29) == 2) {
                x = Game.getState().screenWidth;
                animateTo(0, x, this.y);
            }
            closing = true;
            // Any running scroll animation is marked finished, and scrollStep 50 lets createItems
            // or sortByPriority remove the popup after 50 further calls even if closing is cleared
            // first.
            Stepper stepper = scrollAnim;
            if (stepper != null) {
                stepper.finished = true;
            }
            scrollStep = 50;
        }
    }

    public final void dismiss() {
        close();
    }

    // The dialog's own actions under the names its subclasses call them by.
    public final void closeWindow() {
        close();
    }

    public final void closeScreen() {
        close();
    }

    public final void goBack() {
        close();
    }

    /**
     * Removal once a slide-out has run down.
     */
    public final void detach() {
        closeNow();
    }

    public final void resetFlagsAndReturn() {
        resetState();
    }

    public final void rebuildButtons() {
        buildButtons();
    }

    // Size setters: showAt sizes the popup and centres it.
    public final void setDialogSize(int w, int h) {
        showAt(w, h);
    }

    public final void setPanelSize(int w, int h) {
        showAt(w, h);
    }

    public final void setDimensions(int w, int h) {
        showAt(w, h);
    }

    public final void setScreenSize(int w, int h) {
        showAt(w, h);
    }

    public final void initScreen(int w, int h) {
        showAt(w, h);
    }

    public final void resize(int w, int h) {
        showAt(w, h);
    }

    // Width setters: layoutAndPlace lays the popup out at that width, full height.
    public final void setWidth(int w) {
        layoutAndPlace(w);
    }

    public final void setWidthLimit(int w) {
        layoutAndPlace(w);
    }

    public final void setMinHeight(int w) {
        layoutAndPlace(w);
    }

    public final void setPanelHeight(int w) {
        layoutAndPlace(w);
    }

    public final void applyWidth(int w) {
        layoutAndPlace(w);
    }

    public final int getBodyHeight() {
        return getContentHeight();
    }

    public final int getTitleHeight() {
        return getItemHeight();
    }

    // Slide animations (see Scene.animateToward and Scene.animateTo).
    public final void slideIn(int dir, int x, int y, int shift) {
        animateToward(dir, x, y, shift);
    }

    public final void animateIn(int dir, int x, int y, int shift) {
        animateToward(dir, x, y, shift);
    }

    public final void slideTo(int dir, int x, int y) {
        animateTo(dir, x, y);
    }

    public final void animateOut(int dir, int x, int y) {
        animateTo(dir, x, y);
    }

    public final boolean isMoving() {
        return isAnimating();
    }

    // One button centred at the bottom (createCenteredText) under the names callers use.
    public Button addButton(String text, int id) {
        return createCenteredText(text, id);
    }

    public final Button newButton(String text, int id) {
        return createCenteredText(text, id);
    }

    public final Button createCenteredButton(String text, int id) {
        return createCenteredText(text, id);
    }

    public final Button createSideButton(String text, int id) {
        return createCenteredText(text, id);
    }

    public final Button addCornerButton(String text, int id) {
        return createCenteredText(text, id);
    }

    public final Button addActionButton(String text, int id) {
        return createCenteredText(text, id);
    }

    public final Button createActionButton(String text, int id) {
        return createCenteredText(text, id);
    }

    public final Button addFooterButton(String text, int id) {
        return createCenteredText(text, id);
    }

    // Fields and lists of a dialog (Scene.newInputField, newBar, newList, newImage).
    public final TextField addTextField(int x, int y, int w, String hint, Scene owner, int type) {
        return newInputField(x, y, w, hint, owner, type);
    }

    public final TextField createInputField(int x, int y, int w, String hint, Scene owner, int type) {
        return newInputField(x, y, w, hint, owner, type);
    }

    public final EditField addEditField(int x, int y, int w, String hint, Scene owner, int type) {
        return newBar(x, y, w, hint, owner, type);
    }

    public final ScrollList createScrollList(int x, int y, int w, int rows, ListData data, Scene owner, int id) {
        return newList(x, y, w, rows, data, owner, id);
    }

    public final ToggleButton addToggle(int x, int y, String text, Scene owner, int id) {
        return newImage(x, y, text, owner, id);
    }

    public final void add(Widget widget) {
        addWidget(widget);
    }

    public final void addComponent(Widget widget) {
        addWidget(widget);
    }

    public final void setFocus(Widget widget) {
        raiseWidget(widget);
    }

    // The name menu of Scene.buildMenu and the menu of Scene.showMenu.
    public final void showItemMenu(String name, int index, int x, int y) {
        buildMenu(name, index, x, y);
    }

    public final void selectRecord(String name, int index, int x, int y) {
        buildMenu(name, index, x, y);
    }

    public final void handleItemClick(String name, int index, int x, int y) {
        buildMenu(name, index, x, y);
    }

    public final void showPopup(Vector entries, String name, int index, int x, int y) {
        showMenu(entries, name, index, x, y);
    }

    public final void closeNow() {
        // Removes at once in every mode, without clearing the flags or the countdown.
        onClosed();
        parentScreen.removeScreensOfType(phase);
    }

    @Override
    public Vector createItems() {
        // Each call counts a pending slide-out down; the call that reaches 0 removes the popup's
        // phase.
        int remaining = scrollStep;
        if (remaining > 0 && (scrollStep = remaining - 1) == 0) {
            closing = false;
            parentScreen.removeScreensOfType(phase);
        }
        Vector vector = new Vector();
        // Full screen: three -9996 regions built from the screen and popup sizes; handleEvent
        // closes on any of them.
        if (fullScreen) {
            int top = -Game.getState().screenHeight;
            int right = Game.getState().screenWidth;
            vector.addElement(new ClickRegion(-9996, 0, top, right, 0, null, this));
            short h = this.height;
            int o1 = Game.getState().screenWidth;
            short h1 = this.height;
            int bottom = Game.getState().screenHeight + h1;
            vector.addElement(new ClickRegion(-9996, 0, h, o1, bottom, null, this));
            short w = this.width;
            int o2 = Game.getState().screenWidth;
            int doubleHeight = Game.getState().screenHeight * 2;
            vector.addElement(new ClickRegion(-9996, w, 0, o2, doubleHeight, null, this));
            // While not closing, or while scrollAnim is still set, the regions are returned;
            // otherwise control falls through to removal.
            if (!closing || scrollAnim != null) {
                return vector;
            }
        } else {
            // Centred popups only expose -9999 regions over the title bar and, with a footer, the
            // bottom 32 px; phase 2 gets none, and these branches never remove the popup.
            if (!slideMode) {
                if (panelBackground == null) {
                    panelBackground = new BoundedFollower((byte) 0, 0, 0, this.width, 28, 1, 1);
                    panelBackground.target = this;
                }
                if (phase != 2) {
                    BoundedFollower follower = panelBackground;
                    short w = follower.width;
                    short h = follower.height;
                    vector.addElement(new ClickRegion(-9999, 0, 0, w, h, follower, this));
                    if (hasFooter) {
                        short h1 = this.height;
                        BoundedFollower follower1 = panelBackground;
                        short w1 = follower1.width;
                        vector.addElement(new ClickRegion(-9999, 0, h1 - 32, w1, h1, follower1, this));
                        return vector;
                    }
                }
                return vector;
            }
            ClickRegion region;
            // Sliding popups: byte 29 = 1 adds a -9996 region from x = width to the screen width,
            // 2 one from -screenWidth to 0, and any other value the title-bar region.
            if (ConfigStore.getInstance().getByte(29) == 1) {
                short w = this.width;
                int o = Game.getState().screenWidth;
                int p = Game.getState().screenHeight;
                region = new ClickRegion(-9996, w, 0, o, p, null, this);
            } else if (ConfigStore.getInstance().getByte(29) == 2) {
                int left = -Game.getState().screenWidth;
                int p = Game.getState().screenHeight;
                region = new ClickRegion(-9996, left, 0, 0, p, null, this);
            } else {
                if (panelBackground == null) {
                    panelBackground = new BoundedFollower((byte) 0, 0, 0, this.width, 28, 1, 1);
                    panelBackground.target = this;
                }
                BoundedFollower follower = panelBackground;
                short w = follower.width;
                short h = follower.height;
                region = new ClickRegion(-9999, 0, 0, w, h, follower, this);
            }
            vector.addElement(region);
            if (!closing || scrollAnim != null) {
                return vector;
            }
        }
        // Reached only when closing with no scroll animation: clears closing and removes the
        // popup.
        closing = false;
        parentScreen.removeScreensOfType(phase);
        return vector;
    }

    /**
     * Hook run by close and closeNow; the base does nothing.
     */
    public void onClosed() { }

    @Override
    public final void notifyAction(int id, Object data, Callback callback) {
        // Only widget callbacks are handled; anything else is dropped.
        if (callback instanceof Widget) {
            Widget widget = (Widget) callback;
            switch (id) {
                case -11:
                    focusNext();
                    return;
                case -10:
                    Analytics.getLayout();
                    Analytics.flush();
                    return;
                case -9:
                    // -9 closes the popup when the current screen manager is already a
                    // LoginScreen2; otherwise it opens a new level screen, starts its 1000
                    // animation and makes it the current screen manager.
                    if (Game.getState().screenManager instanceof LoginScreen2) {
                        close();
                        return;
                    } else {
                        LevelScreen levelScreen = LoginScreen2.openScreen();
                        levelScreen.startAnimation(1000);
                        Game.getState().screenManager = levelScreen;
                    }
                    return;
                case -8:
                // These ids are passed up to parentScreen; -2 is not among them and falls to the
                // default branch.
                case -6:
                case -5:
                case -4:
                case -3:
                case -1:
                    parentScreen.notifyAction(id, data, callback);
                    return;
                case -7:
                    close();
                    return;
                default:
                    // Other ids go to the widget's parent: without data as a zero-sized
                    // ClickRegion carrying the id, with data through the three-argument
                    // handleEvent.
                    if (data == null) {
                        widget.parent.handleEvent(new ClickRegion(id, 0, 0, 0, 0, null, callback), 0, 0);
                        return;
                    }
                    widget.parent.handleEvent(id, data, callback);
            }
        }
    }

    /**
     * Appends the same kinds of regions as createItems to the caller's vector; unlike createItems,
     * phase 2 still gets the title region, and in slide mode byte 29 values other than 0, 1 and 2
     * add nothing.
     */
    public final void sortByPriority(Vector vector) {
        // Shares the slide-out countdown with createItems, so calling both in one frame counts
        // down twice.
        int remaining = scrollStep;
        if (remaining > 0 && (scrollStep = remaining - 1) == 0) {
            closing = false;
            parentScreen.removeScreensOfType(phase);
        }
        if (fullScreen) {
            int top = -Game.getState().screenHeight;
            int right = Game.getState().screenWidth;
            vector.addElement(new ClickRegion(-9996, 0, top, right, 0, null, this));
            short h = this.height;
            int o1 = Game.getState().screenWidth;
            short h1 = this.height;
            int bottom = Game.getState().screenHeight + h1;
            vector.addElement(new ClickRegion(-9996, 0, h, o1, bottom, null, this));
            short w = this.width;
            int o2 = Game.getState().screenWidth;
            int doubleHeight = Game.getState().screenHeight * 2;
            vector.addElement(new ClickRegion(-9996, w, 0, o2, doubleHeight, null, this));
            if (closing && scrollAnim == null) {
                closing = false;
                parentScreen.removeScreensOfType(phase);
            }
        } else if (!slideMode) {
            if (panelBackground == null) {
                panelBackground = new BoundedFollower((byte) 0, 0, 0, this.width, 28, 1, 1);
                panelBackground.target = this;
            }
            BoundedFollower follower = panelBackground;
            short w = follower.width;
            short h = follower.height;
            vector.addElement(new ClickRegion(-9999, 0, 0, w, h, follower, this));
            if (hasFooter) {
                short h1 = this.height;
                BoundedFollower follower1 = panelBackground;
                short w1 = follower1.width;
                vector.addElement(new ClickRegion(-9999, 0, h1 - 32, w1, h1, follower1, this));
            }
        } else {
            if (ConfigStore.getInstance().getByte(29) == 0) {
                if (panelBackground == null) {
                    panelBackground = new BoundedFollower((byte) 0, 0, 0, this.width, 28, 1, 1);
                    panelBackground.target = this;
                }
                BoundedFollower follower = panelBackground;
                short w = follower.width;
                short h = follower.height;
                vector.addElement(new ClickRegion(-9999, 0, 0, w, h, follower, this));
            }
            ClickRegion region;
            if (ConfigStore.getInstance().getByte(29) == 1) {
                short w = this.width;
                int o = Game.getState().screenWidth;
                int p = Game.getState().screenHeight;
                region = new ClickRegion(-9996, w, 0, o, p, null, this);
                vector.addElement(region);
            } else if (ConfigStore.getInstance().getByte(29) == 2) {
                int left = -Game.getState().screenWidth;
                int p = Game.getState().screenHeight;
                region = new ClickRegion(-9996, left, 0, 0, p, null, this);
                vector.addElement(region);
            }
            if (closing && scrollAnim == null) {
                closing = false;
                parentScreen.removeScreensOfType(phase);
            }
        }
    }

    @Override
    public void notifyEvent(int eventId, Object data) { }
}
