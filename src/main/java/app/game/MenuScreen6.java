/*
 * Builds the start menu and routes its buttons to game actions. The constructor lays out a server
 * name field with a button beside it, a play button and a right-hand column of four buttons, each
 * carrying the id that handleEvent switches on. handleEvent connects, pushes sub-screens, switches
 * servers or opens confirmation dialogs, and those dialogs answer through the click-region
 * handleEvent by region code. tick keeps the field text and button visibility in step with the
 * current server and account, and runs automatic reconnect attempts. menuState is shared by both
 * event handlers and read by paint.
 */
package app.game;

import java.util.Vector;

public final class MenuScreen6 extends LevelScreen {
    /**
     * Static handle that each constructor call overwrites, so it points at the most recently built
     * menu.
     */
    private static MenuScreen6 instance;
    /**
     * Time in ms of the last automatic connect made by tick. It starts at 0, so the first
     * auto-connect tick fires at once because now - 0 exceeds 15000.
     */
    private long lastRequestTime;
    /**
     * Any event id but 1010 sets this to -1. Id 1010 flips it between 1 and -1, and a click on
     * full-screen region 2000 resets it to -1.
     */
    private int menuState = 0;
    private int centerX;
    private int centerY;
    private int labelX;
    private int labelY;
    private Button nameField;
    private Button confirmButton;
    private Button playButton;
    /**
     * Buttons whose captions paint takes from menuItemLabels at the same index; the constructor
     * leaves it empty.
     */
    private Vector menuItems;
    private final Button exitButton;

    public MenuScreen6() {
        instance = this;
        this.centerX = width / 2;
        this.centerY = height / 2;
        this.labelX = this.centerX - 25;
        this.labelY = this.centerY;
        // The field sits 10 px below center, starting 60 px left of it. The confirm button is
        // placed from the field's x and width, so the field must exist first.
        this.nameField = this.newLabel(this.centerX - 60, this.labelY + 10, "", this, 1004, -10);
        this.confirmButton = this.newLabel(this.nameField.x + this.nameField.width + 5, this.nameField.y + 2, "", this, 1004, 12);
        this.playButton = this.newLabel(this.centerX - 40, this.labelY + 50, Strings.Strings.playLabel, this, 1001, 7);
        this.menuItems = new Vector();
        Game.getInstance().prepareMenu();
        // The column x is scaled (panelWidth / 2 + 40) in from the right edge. The four buttons
        // stack at scaled 30, 60, 90 and 120 from the bottom, with ids 1011, 1013, 1007 and 1008.
        this.newLabel(width - Util.scaled(Analytics.getInstance().panelWidth / 2 + 40), height - Util.scaled(30), Strings.Strings.startMenuLabels[1], this, 1011, '\u02a9');
        this.newLabel(width - Util.scaled(Analytics.getInstance().panelWidth / 2 + 40), height - Util.scaled(90), Strings.Strings.startMenuLabels[2], this, 1007, '\u02a8');
        this.newLabel(width - Util.scaled(Analytics.getInstance().panelWidth / 2 + 40), height - Util.scaled(60), Strings.Strings.startMenuLabels[8], this, 1013, -52);
        // Kept in a field because tick hides it whenever there is no account id.
        this.exitButton = this.newLabel(width - Util.scaled(Analytics.getInstance().panelWidth / 2 + 40), height - Util.scaled(120), Strings.Strings.startMenuLabels[5], this, 1008, -679);
        // The column is 40 wide, an icon's width; without the icons' art the buttons are as wide as
        // their captions, so each is moved left to end 4 px before the column's right edge.
        int columnX = width - Util.scaled(Analytics.getInstance().panelWidth / 2 + 40);
        // Only Buttons sitting exactly at columnX move. For example, with columnX 500 a 20 px wide
        // button moves to x 516 and ends at 536.
        for (Object widget : this.widgets) {
            if (widget instanceof Button && ((Button) widget).x == columnX)
                ((Button) widget).setPosition(columnX + 36 - ((Button) widget).width, ((Button) widget).y);
        }
    }

    /**
     * Writes the account id, then the protocol and app versions as shorts, under tag -76. A
     * failure is logged and the method returns whatever packet was built, or null if creation
     * itself threw.
     */
    public static Packet buildProfilePacket() {
        Packet packet = null;

        try {
            packet = Packet.createMovePacket((byte) -76);
            packet.writeString(Analytics.getInstance().getAccountId());
            packet.writeShort(Game.getInstance().protocolVersion);
            packet.writeShort(Game.getInstance().appVersion);
        } catch (Exception e) {
            Util.logException(e);
        }

        return packet;
    }

    @Override
    public final void handleEvent(int id, Object value, Callback source) {
        // Runs before the switch, so every action except 1010 starts with the toggle closed.
        if (id != 1010) {
            this.menuState = -1;
        }

        int attempt;
        short[] options;
        int count;
        switch (id) {
            // With an account id it prepares and starts a connection; without one it asks for
            // login instead.
            case 1001 -> {
                Game.getInstance().autoConnectCancelled = false;
                if (Analytics.getInstance().getAccountId() != null) {
                    try {
                        // At most 10 rounds of 100 ms, so the wait for an open connection to close
                        // lasts about one second.
                        attempt = 0;

                        // waits 100 ms per attempt while a connection is still open
                        while (attempt < 10) {
                            if (Connection.getInstance().isConnected()) {
                                Util.sleep(100L);
                            }

                            ++attempt;
                        }

                        // Host and port are copied from the current server only if nothing is
                        // still connected. An exception here is swallowed, and connect() still
                        // runs afterwards.
                        if (!Connection.getInstance().isConnected()) {
                            Game.getInstance().serverHost = Game.getInstance().currentServer.host;
                            Game.getInstance().serverPort = Game.getInstance().currentServer.port;
                            Connection.getInstance();
                        }
                    } catch (Exception e) {
                    }

                    this.connect();
                } else {
                    Analytics.getInstance().requestLogin();
                }
            }
            case 1002 -> {
                // Option codes index optionLabels. Lite mode drops codes 3 and 4, so the labels
                // become optionLabels[1], [2] and [5].
                if (Game.liteMode) {
                    options = new short[]{1, 2, 5};
                } else {
                    options = new short[]{1, 2, 3, 4, 5};
                }

                count = options.length;
                String[] labels = new String[count];

                for (int i = 0; i < count; ++i) {
                    labels[i] = Strings.Strings.optionLabels[options[i]];
                }

                this.pushScreen(new LevelSelectScreen(this, new ListData(0, options, labels), 0));
            }
            // The server list reports its pick back with id 1005, which arrives below with the
            // chosen ServerEntry as value.
            case 1004 -> this.pushScreen(new ServerListScreen(Game.getInstance().currentServer, this, 1005));
            case 1005 -> {
                // An open connection is closed first, with switchingServer set before the
                // disconnect call.
                if (Connection.getInstance().isConnected()) {
                    Game.getInstance().switchingServer = true;
                    Connection.getInstance().disconnect();
                }

                Game.getInstance().selectServer((ServerEntry) value);
            }
            case 1006 -> this.pushScreen(new LoginScreen(this));
            case 1007 -> this.pushScreen(new InfoScreen(this));
            // Confirming comes back as region code 2003, which exits the app.
            case 1008 -> this.showConfirmDialog(Strings.Strings.exitConfirmMessage, 2003, this);
            case 1009 -> {
                try {
                    Packet.createMovePacket((byte) -121).send();
                } catch (Exception e) {
                    Util.logException(e);
                }
            }
            case 1010 -> {
                if (this.menuState > 0) {
                    this.menuState = -1;
                } else {
                    this.menuState = 1;
                }
            }
            // Confirming comes back as region code 2001, which resets Storage.
            case 1011 -> Game.getInstance().screenManager.showConfirmDialog(Strings.Strings.storageConfirmMessage, 2001, this);
            case 1012 -> this.pushScreen(new OptionsScreen2(this));
            case 1013 -> Analytics.getInstance().getClass();
        }
    }

    @Override
    public final void handleSimpleEvent(int id, Object value) {
    }

    @Override
    public final void handleEvent(ClickRegion region, int touchX, int touchY) {
        super.handleEvent(region, touchX, touchY);
        switch (region.code) {
            // Code 2000 is the full-screen region from createItems, so a click on empty space
            // closes the toggle.
            case 2000 -> this.menuState = -1;
            case 2001 -> Storage.reset();
            case 2003 -> {
                Analytics.getInstance();
                Analytics.exitApp();
            }
        }
    }

    @Override
    public final void clearFinishedAnim() {
    }

    @Override
    public final void update() {
    }

    @Override
    public final Vector createItems() {
        Vector items = super.createItems();
        // Appended after the base items, a region covering the whole screen.
        items.add(new ClickRegion(2000, 0, 0, width, height, null, this));
        return items;
    }

    @Override
    public final void paint(Graphics g) {
        // While the countdown runs, each paint lowers it by one, and the paint that reaches 0
        // shuts down without drawing. For example, 3 gives two normal frames, then shutdown on the
        // third.
        if (Analytics.getInstance().countdown > 0) {
            Analytics.getInstance().countdown--;
            if (Analytics.getInstance().countdown == 0) {
                Game.getInstance().shutdown();
                return;
            }
        }

        super.paint(g);
        g.setOrigin(this.x, this.y);
        // PreloadTask stores texture "108" under key 8. It is drawn at a quarter of its size times
        // scale, centered on the play button, 30 px above center; if it is missing, nothing is
        // drawn.
        Bitmap image = (Bitmap) Analytics.images.get(8);
        if (image != null) {
            int imageWidth = image.width;
            int imageHeight = image.height;
            g.drawRegion(image, 0, 0, imageWidth, imageHeight, 0,
                    this.playButton.x + this.playButton.width / 2,
                    this.centerY - 30,
                    imageWidth / 4 * Game.getInstance().scale,
                    imageHeight / 4 * Game.getInstance().scale,
                    33);
        }

        // Inset 8 px from the top and 8 px plus half the panel width from the right.
        TextRenderer.drawPlainText(g, Strings.Strings.versionLabel + Util.formatVersion(Game.getInstance().appVersion), this.width - 8 - Analytics.getInstance().panelWidth / 2, 8, 1, -1);
        TextRenderer.drawTextWithFont(Game.liteMode ? TextRenderer.dialogFont : TextRenderer.dialogFont, g,
                Game.liteMode ? Strings.Strings.liteTitle : Strings.Strings.fullTitle,
                this.playButton.x + this.playButton.width / 2,
                this.nameField.y - 12,
                2,
                -2560,
                -16742145);

        Button item;
        // A pressed item's caption shifts 1 px right and down, so it follows the pressed button
        // art.
        if (this.menuState == 2) {
            for (int i = 0; i < this.menuItems.size(); ++i) {
                item = (Button) this.menuItems.elementAt(i);
                if (item.isPressed()) {
                    TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.Strings.menuItemLabels[i], item.x - 4, item.y + 9, 1, -1, -16777216);
                } else {
                    TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.Strings.menuItemLabels[i], item.x - 5, item.y + 8, 1, -1, -16777216);
                }
            }
        }

        UiManager.getInstance().setTrack(-1);
        // Shown near the bottom while CellRenderer's thread has been started.
        if (CellRenderer.threadStarted) {
            TextRenderer.drawTextEffect(TextRenderer.titleFont, g, Strings.Strings.loadingNotice, Game.getInstance().screenWidth / 2, Game.getInstance().screenHeight - Util.scaled(45), 2, -2560, 2, 1);
        }
    }

    @Override
    public final void tick() {
        super.tick();
        // Recomputed every tick, so exit appears as soon as an account id exists.
        this.exitButton.setHidden(Analytics.getInstance().getAccountId() == null);
        this.nameField.text = Game.getInstance().currentServer.getName();
        if (Game.liteMode) {
            this.confirmButton.setHidden(true);
            this.nameField.setLocked(true);
            // Recentred on each tick, after the text is reset from the current server name.
            this.nameField.setPosition(this.centerX - this.nameField.width / 2, this.nameField.y);
        }

        long now = System.currentTimeMillis();
        if (Game.autoConnect > 0 && !Game.getInstance().autoConnectCancelled) {
            long lastRequest = this.lastRequestTime;
            // retries every 15 seconds and shows the remaining time every 5 seconds
            if (now - lastRequest > 15000L) {
                this.lastRequestTime = now;
                this.connect();
                return;
            }

            // The check holds when elapsed whole seconds are 3, 8 or 13, showing 13, 8 and 3
            // seconds left. It posts on every tick within those seconds.
            if (((now - lastRequest) / 1000L + 2L) % 5L == 0L) {
                postMessage(Util.formatInt(Strings.Strings.retryCountdownLabel, (int) (16L - (now - lastRequest) / 1000L)), -1);
            }
        }
    }

    /**
     * When offline it only posts a notice. Otherwise it pushes the home screen and starts a
     * LoaderTask for this screen on a new thread.
     */
    public final void connect() {
        if (!Util.isOnline()) {
            postMessage(Strings.Strings.noConnectionMessage, -1);
        } else {
            this.pushHomeScreen();
            new Thread(new LoaderTask(this)).start();
        }
    }
}
