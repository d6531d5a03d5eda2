/*
 * Implements an on-screen keyboard popup that borrows a text field from its parent scene, places
 * it just above a 46-key grid and turns taps into edits. handleEvent only records the tapped key
 * in pendingChar, or toggles shift or the letter/symbol layer. tick later applies that pending
 * character to the field. On the letter layer it rebuilds the word before the cursor so tone keys
 * put a marked vowel in place. notifyEvent adds extra backspaces based on the time between key 39
 * events. The constructor can shift the other scenes so the field stays visible; onClosed undoes
 * that shift, gives the field back and either submits or clamps its value.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.Vector;

/**
 * The panel is the field's parent while it is open, so every coordinate given to the field in the
 * constructor is relative to the panel's top-left corner.
 */
public final class KeyboardPanel extends PopupMenu {
    /**
     * The field being edited. It is reparented into this panel for the panel's lifetime and
     * restored in onClosed.
     */
    private TextField target;
    private TextRenderer textRenderer;
    /**
     * Vertical shift applied to the other scenes; it is zero or negative (upward) and is applied
     * again with the opposite sign in onClosed.
     */
    private int scrollOffset;
    /**
     * savedX/savedY hold the field's own x/y before reparenting and are written back in onClosed;
     * fieldX/fieldY below are its absolute position from getX/getY.
     */
    private short savedY;
    private short savedX;
    private short fieldX;
    private short fieldY;
    /**
     * The scene that owned the field before the keyboard opened; the field is added back to it on
     * close.
     */
    private Scene previousListener;
    public TextListener listener;
    /**
     * Character waiting for tick: -1 means nothing, -2 asks onClosed to submit chat input, values
     * below 32 (8 for backspace) go to the field's clickState, and anything else is inserted as
     * text.
     */
    private int pendingChar = -1;
    /**
     * After a non-embedded key tap this is the key index (region code minus 1000), which tick uses
     * to tell the two '.' keys apart.
     */
    private int lastKeyCode = -1;
    /**
     * 0 selects the letter row of baseChars and 1 the digit/symbol row; numeric fields are locked
     * to 1.
     */
    private int layer = 0;
    private int keyWidth = 0;
    private int keyHeight = 0;
    private Button[] keys;
    /**
     * Text from the start of the current word up to the cursor, rebuilt by tick on every printable
     * key.
     */
    public String wordBuffer = "";
    private boolean shifted;
    /**
     * Set when a space follows text ending in '.', so the next letter comes out upper case;
     * cleared by the first non-space key after it.
     */
    private boolean autoCapPending;
    private int wordStart;
    /**
     * One character per key index (46 each) for the two layers; in layer 0 indices 4 to 8 are the
     * tone keys.
     */
    private char[][] baseChars = new char[2][];
    /**
     * Row 0 holds plain vowels and rows 1 to 5 their toned forms; a column is the same base vowel
     * in every row, so a tone change keeps the column and switches the row.
     */
    private char[][] accentTable = new char[6][];
    private boolean numericMode;
    private int keyGap;
    private int startX;
    private int topMargin;
    private boolean bigScreen;

    private int tapCount;
    private long lastTapTime;
    public boolean suppressNext;
    public boolean embedded;

    /**
     * Shared across instances and released in onClosed.
     */
    private static Bitmap lastResource;

    /**
     * Builds the keys, picks the layer from the field's input type, then moves the field into the
     * panel. shiftOthers false leaves the other scenes where they are even if the panel covers the
     * field.
     */
    public KeyboardPanel(ScreenManager manager, TextField field, boolean animate, boolean shiftOthers) {
        try {
            this.embedded = false;
            this.hasFooter = false;
            this.phase = 5;
            this.parentScreen = manager;
            // Screens wider than 400 pixels get the taller 145-pixel panel with 25-pixel keys.
            this.bigScreen = Game.getGame().screenWidth > 400;
            this.target = field;
            this.layoutKeys();
            this.numericMode = field.inputType == 2;
            this.layer = this.numericMode?1:0;
            this.textRenderer = TextRenderer.labelFont;
            // Scroll only when the field's bottom edge falls below the panel top. Example: screen
            // height 480 with the big panel gives panel y 335; a field at y 340 with height 20 has
            // bottom 360, so scrollOffset = 335 - 340 - 20 - 1 = -26 and everything moves up 26
            // pixels.
            int fieldBottom = field.getY() + field.height;
            short panelY = this.y;
            if(fieldBottom > panelY) {
                this.scrollOffset = panelY - field.getY() - field.height - 1;
            }

            if(!shiftOthers) {
                this.scrollOffset = 0;
            }

            // fieldY below is read after this shift, so it is the field's absolute position once
            // the other scenes have moved.
            this.moveOthers(this.scrollOffset);
            this.savedX = field.x;
            this.savedY = field.y;
            this.fieldX = (short)field.getX();
            this.fieldY = (short)field.getY();

            // The old parent drops the field before it is re-added to this panel, so only one
            // container draws it and routes input to it.
            this.previousListener = field.parent;
            this.previousListener.removeWidget(field);
            this.target = field;
            field.parent = this;
            field.x = (short)(this.fieldX + this.startX - this.startX);
            // A field that the panel would still overlap is set one field height above the panel.
            // Otherwise it keeps its screen position: since the panel y is screenHeight - height,
            // -(screenHeight - height - fieldY) equals fieldY - panelY.
            if(this.fieldY + field.height > this.y) {
                field.y = (short)(-field.height);
            } else {
                field.y = (short)(-(Game.getGame().screenHeight - this.height - this.fieldY));
            }

            this.addWidget(field);
            // A TextListener parent is told about the field here and detached in onClosed; when
            // the parent is not a listener, onClosed clamps the value to the field's min and max
            // instead.
            if(this.previousListener instanceof TextListener) {
                (this.listener = (TextListener)this.previousListener).attach(field);
            }

            // field.parent is now this panel, so this clears the panel's own scroll animation.
            field.parent.scrollAnim = null;
        } catch (Exception e) {
            Util.logError(e);
        }

    }

    /**
     * Moves every scene on the screen stack by offset except keyboard panels and the Client scene;
     * a positive offset moves scenes down.
     */
    private void moveOthers(int offset) {
        for(int i = 0; i < this.parentScreen.screenStack.size(); ++i) {
            Scene scene = (Scene)this.parentScreen.screenStack.elementAt(i);
            if(!(scene instanceof KeyboardPanel) && !(scene instanceof Client)) {
                scene.moveTo(scene.x, scene.y + offset);
            }
        }

    }

    /**
     * Sizes the panel, anchors it to the bottom of the screen and rebuilds all 46 key buttons and
     * the character tables. It runs again on each layer switch. Each key's event code is 1000 plus
     * its index.
     */
    private void layoutKeys() {
        if(this.bigScreen) {
            this.setSize(Game.getGame().screenWidth, 145);
            this.moveTo(0, Game.getGame().screenHeight - this.height);
            this.keyHeight = 25;
        } else {
            this.setSize(Game.getGame().screenWidth, 120);
            this.moveTo(0, Game.getGame().screenHeight - this.height);
            this.keyHeight = 20;
        }

        // Eleven keys across plus 32 pixels of slack; for a 480-pixel screen keyWidth = 448 / 11 =
        // 40.
        this.keyWidth = (Game.getGame().screenWidth - 32) / 11;
        this.keyGap = 2;
        // Centres the 11-key row: with keyWidth 40 and gap 2 on a 480-pixel screen, startX = 240 -
        // 6 * 42 + 21 = 9.
        this.startX = Game.getGame().screenWidth / 2 - 6 * (this.keyWidth + this.keyGap) + (this.keyWidth + this.keyGap) / 2;
        this.topMargin = 5;
        this.keys = new Button[46];

        int i;
        // Rows 0 and 2 hold ten keys and are offset by half a key step; row 1 holds eleven keys at
        // startX.
        for(i = 0; i < 10; ++i) {
            this.keys[i] = this.newLabel(this.startX + (this.keyWidth + this.keyGap) * i + (this.keyWidth + this.keyGap) / 2, this.topMargin, "", this, i + 1000, -1);
            this.keys[i].setSize(this.keyWidth, this.keyHeight);
        }

        for(i = 0; i < 11; ++i) {
            this.keys[10 + i] = this.newLabel(this.startX + (this.keyWidth + this.keyGap) * i, this.topMargin + (this.keyHeight + this.keyGap), "", this, i + 1010, -1);
            this.keys[10 + i].setSize(this.keyWidth, this.keyHeight);
        }

        for(i = 0; i < 10; ++i) {
            this.keys[21 + i] = this.newLabel(this.startX + (this.keyWidth + this.keyGap) * i + (this.keyWidth + this.keyGap) / 2, this.topMargin + (this.keyHeight + this.keyGap) * 2, "", this, i + 1021, -1);
            this.keys[21 + i].setSize(this.keyWidth, this.keyHeight);
        }

        // Row 3: key 31 (shift) is wide, followed by seven ordinary keys and wide key 39
        // (backspace). Both wide widths are measured from the centre of keys[22].
        this.keys[31] = this.newLabel(this.startX, this.topMargin + (this.keyHeight + this.keyGap) * 3, "", this, 1031, -1);
        this.keys[31].setSize(this.keys[22].x + this.keys[22].width / 2 - this.startX - this.keyGap, this.keyHeight);

        for(i = 0; i < 7; ++i) {
            this.keys[32 + i] = this.newLabel(this.startX + this.keys[31].width + this.keyGap + (this.keyWidth + this.keyGap) * i, this.topMargin + (this.keyHeight + this.keyGap) * 3, "", this, 1032 + i, -1);
            this.keys[32 + i].setSize(this.keyWidth, this.keyHeight);
        }

        this.keys[39] = this.newLabel(this.keys[38].x + this.keys[38].width + this.keyGap, this.topMargin + (this.keyHeight + this.keyGap) * 3, "", this, 1039, -1);
        this.keys[39].setSize(this.keys[22].x + this.keys[22].width / 2 - this.startX, this.keyHeight);
        // Row 4: key 40 switches layers, 41 is '.com' or the chat button, 42 is the wide space key
        // sized from keys[34] to one step past keys[36], 43 and 44 are comma and period, and 45
        // confirms or cancels.
        this.keys[40] = this.newLabel(this.startX, this.topMargin + (this.keyHeight + this.keyGap) * 4, "", this, 1040, -1);
        this.keys[40].setSize(this.keys[22].x + this.keys[22].width / 2 - this.startX - this.keyGap, this.keyHeight);
        this.keys[41] = this.newLabel(this.keys[40].x + this.keys[40].width + this.keyGap, this.topMargin + (this.keyHeight + this.keyGap) * 4, "", this, 1041, -1);
        this.keys[41].setSize(this.keyWidth, this.keyHeight);
        this.keys[42] = this.newLabel(this.keys[41].x + this.keys[41].width + this.keyGap, this.topMargin + (this.keyHeight + this.keyGap) * 4, "", this, 1042, -1);
        this.keys[42].setSize(this.keys[36].x + this.keys[36].width + this.keyWidth + this.keyGap - this.keys[34].x, this.keyHeight);
        this.keys[43] = this.newLabel(this.keys[42].x + this.keys[42].width + this.keyGap, this.topMargin + (this.keyHeight + this.keyGap) * 4, "", this, 1043, -1);
        this.keys[43].setSize(this.keyWidth, this.keyHeight);
        this.keys[44] = this.newLabel(this.keys[43].x + this.keys[43].width + this.keyGap, this.topMargin + (this.keyHeight + this.keyGap) * 4, "", this, 1044, -1);
        this.keys[44].setSize(this.keyWidth, this.keyHeight);
        this.keys[45] = this.newLabel(this.keys[44].x + this.keys[44].width + this.keyGap, this.topMargin + (this.keyHeight + this.keyGap) * 4, "", this, 1045, -1);
        this.keys[45].setSize(this.keys[22].x + this.keys[22].width / 2 - this.startX, this.keyHeight);
        // Index by key: baseChars[layer][keyIndex] is the character a key types and the label it
        // shows. Spaces mark keys whose action or label is handled elsewhere (31, 39, 40, 42 and
        // 45).
        this.baseChars[0] = new char[]{'ă', 'â', 'ê', 'ô', '\u02cb', '\u02ca', '~', '\u02c0', '.', 'đ', 'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p', 'ư', 'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', 'ơ', ' ', 'z', 'x', 'c', 'v', 'b', 'n', 'm', ' ', ' ', '@', ' ', ',', '.', ' '};
        this.baseChars[1] = new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '@', '#', '$', '%', '&', '-', '+', '(', ')', '_', '*', '"', '\'', ':', ';', '!', '?', '\\', '/', '{', '}', ' ', '~', '[', ']', '=', '<', '>', '|', ' ', ' ', '_', ' ', ',', '.', ' '};
        // All six rows have 24 columns: twelve lower-case vowels followed by the same twelve in
        // upper case.
        this.accentTable[0] = new char[]{'a', 'ă', 'â', 'o', 'ơ', 'ô', 'ê', 'e', 'ư', 'u', 'i', 'y', 'A', 'Ă', 'Â', 'O', 'Ơ', 'Ô', 'Ê', 'E', 'Ư', 'U', 'I', 'Y'};
        this.accentTable[1] = new char[]{'á', 'ắ', 'ấ', 'ó', 'ớ', 'ố', 'ế', 'é', 'ứ', 'ú', 'í', 'ý', 'Á', 'Ắ', 'Ấ', 'Ó', 'Ớ', 'Ố', 'Ế', 'É', 'Ứ', 'Ú', 'Í', 'Ý'};
        this.accentTable[2] = new char[]{'ả', 'ẳ', 'ẩ', 'ỏ', 'ở', 'ổ', 'ể', 'ẻ', 'ử', 'ủ', 'ỉ', 'ỷ', 'Ả', 'Ẳ', 'Ẩ', 'Ỏ', 'Ở', 'Ổ', 'Ể', 'Ẻ', 'Ử', 'Ủ', 'Ỉ', 'Ỷ'};
        this.accentTable[3] = new char[]{'ã', 'ẵ', 'ẫ', 'õ', 'ỡ', 'ỗ', 'ễ', 'ẽ', 'ữ', 'ũ', 'ĩ', 'ỹ', 'Ã', 'Ẵ', 'Ẫ', 'Õ', 'Ỡ', 'Ỗ', 'Ễ', 'Ẽ', 'Ữ', 'Ũ', 'Ĩ', 'Ỹ'};
        this.accentTable[4] = new char[]{'à', 'ằ', 'ầ', 'ò', 'ờ', 'ồ', 'ề', 'è', 'ừ', 'ù', 'ì', 'ỳ', 'À', 'Ằ', 'Ầ', 'Ò', 'Ờ', 'Ồ', 'Ề', 'È', 'Ừ', 'Ù', 'Ì', 'Ỳ'};
        this.accentTable[5] = new char[]{'ạ', 'ặ', 'ậ', 'ọ', 'ợ', 'ộ', 'ệ', 'ẹ', 'ự', 'ụ', 'ị', 'ỵ', 'Ạ', 'Ặ', 'Ậ', 'Ọ', 'Ợ', 'Ộ', 'Ệ', 'Ẹ', 'Ự', 'Ụ', 'Ị', 'Ỵ'};
    }

    @Override
    public final void handleEvent(int eventId, Object value, Callback source) {
        if(!this.embedded && eventId == 8001) {
            this.target.appendText(value.toString());
            this.close();
        }

    }

    @Override
    public final void handleEvent(ClickRegion region, int x, int y) {
        super.handleEvent(region, x, y);
        this.lastKeyCode = region.code;
        // Non-embedded keys replace lastKeyCode with the key index, so 1039 becomes 39.
        if(region.code != 5000 && region.code != 1045) {
            if(!this.embedded) {
                this.lastKeyCode = region.code - 1000;
                if(this.lastKeyCode == 39) {
                    // suppressNext is set by notifyEvent when it already queued a backspace for
                    // this press, so the press adds no second one.
                    if(!this.suppressNext) {
                        this.pendingChar = 8;
                    }

                    this.suppressNext = false;
                    return;
                }

                // Read before the special-key checks below. Each special key resets pendingChar to
                // -1 so that it types nothing.
                this.pendingChar = this.baseChars[this.layer][this.lastKeyCode];
                // Numeric fields accept only '0' to '9' (48 to 57); any other key is ignored
                // without closing.
                if(this.numericMode && (this.pendingChar < 48 || this.pendingChar > 57)) {
                    this.pendingChar = -1;
                    return;
                }

                // Shift upper-cases only the letter layer, through String.toUpperCase on the base
                // character.
                if(this.layer == 0 && this.shifted) {
                    this.pendingChar = String.valueOf(this.baseChars[0][this.lastKeyCode]).toUpperCase().charAt(0);
                }

                if(this.lastKeyCode == 31) {
                    if(this.layer == 0) {
                        // Shift toggles only on the letter layer; in numeric or symbol mode the
                        // key does nothing.
                        this.shifted = !this.shifted;
                        this.tapCount = 0;
                    }

                    this.pendingChar = -1;
                    return;
                }

                // The layer switch is disabled for numeric fields, which stay on layer 1.
                if(this.lastKeyCode == 40 && !this.numericMode) {
                    this.layer = this.layer != 0?0:1;
                    this.tapCount = 0;
                    this.layoutKeys();
                    this.pendingChar = -1;
                    return;
                }

                if(this.lastKeyCode == 41) {
                    // Centred fields on the letter layer make key 41 a chat action: once
                    // Util.elapsedTime() is past the client's lastActivity a cooldown message is
                    // sent, otherwise a Countdown widget opens above the key and reports back
                    // through event 8001.
                    if(this.target.centered && this.layer == 0) {
                        if(Util.elapsedTime() > Client.getInstance().lastActivity) {
                            this.parentScreen.sendChatMessage(Strings.instance.chatCooldown, -1);
                        } else {
                            this.addWidget(this.focusWidget = new Countdown(region.owner.x - 44, region.owner.y - 88, 8001, this));
                        }
                    } else {
                        // Other fields get '.com' appended, but only if the result still fits
                        // maxLength; otherwise nothing changes.
                        String withSuffix = this.target.getText() + ".com";
                        if(withSuffix.length() <= this.target.maxLength) {
                            this.target.setText(withSuffix);
                        }
                    }

                    this.pendingChar = -1;
                    return;
                }

                // Ordinary keys keep their character for the next tick
                return;
            }
        } else {
            // Tapping outside or key 45 types nothing; key 45 on a centred field marks -2 so
            // onClosed submits the text as chat.
            this.pendingChar = -1;
            if(region.code == 1045 && this.target.centered) {
                this.pendingChar = -2;
            }
        }

        this.close();
    }

    @Override
    public final Vector createItems() {
        Vector items = new Vector();
        ClickRegion region;
        if(this.embedded) {
            region = new ClickRegion(5000, 0, -Game.getGame().screenHeight, Game.getGame().screenWidth, Game.getGame().screenHeight * 2, null, this);
        } else {
            region = new ClickRegion(5000, 0, -this.y, Game.getGame().screenWidth, Game.getGame().screenHeight - this.height, null, this);
        }

        items.add(region);
        return items;
    }

    @Override
    public final void onClosed() {
        if(this.pendingChar == -2) {
            Client.getInstance().handleChatInput(this.target);
        }

        this.moveOthers(-this.scrollOffset);
        this.target.parent = this.previousListener;
        this.target.x = this.savedX;
        this.target.y = this.savedY;
        // Numeric fields are rewritten from their integer value so the stored text matches
        // getIntValue.
        if(this.target.inputType == 2) {
            this.target.setText(String.valueOf(this.target.getIntValue()));
        }

        this.removeWidget(this.target);
        this.previousListener.addWidget(this.target);
        if(this.listener != null) {
            this.listener.detach(this.target);
        } else {
            // Integer.MIN_VALUE and Integer.MAX_VALUE mean no bound; otherwise out-of-range values
            // are clamped to the bound as text.
            if(this.target.minValue != Integer.MIN_VALUE && this.target.getIntValue() < this.target.minValue) {
                this.target.setText("" + this.target.minValue);
            }

            if(this.target.maxValue != Integer.MAX_VALUE && this.target.getIntValue() > this.target.maxValue) {
                this.target.setText("" + this.target.maxValue);
            }
        }

        if(lastResource != null) {
            lastResource.release();
            lastResource = null;
        }

        // tick hides the field on every frame while open; it is shown again here.
        this.target.hidden = false;
        // When the field is the client's compass button or the options panel's panel widget, it is
        // parked at (-200, -200) and re-enabled instead of staying at its restored position.
        if(Client.getInstance().compassButton != null && Client.getInstance().compassButton.equals(this.target)) {
            this.target.moveTo(-200, -200);
            this.target.setEnabled(true);
        }

        if(OptionsScreen3.getInstance().panel != null && OptionsScreen3.getInstance().panel.equals(this.target)) {
            this.target.moveTo(-200, -200);
            this.target.setEnabled(true);
        }

        DrawUtil.dialog = null;
        if(this.embedded) {
            Browser.instance.view.setVisible(false);
        }

    }

    @Override
    public final void paint(Graphics graphics) {
        try {
            for(int i = 0; i < widgets.size(); ++i) {
                Callback widget = (Widget)widgets.elementAt(i);
                if(widget instanceof Countdown) {
                    continue;
                }

                widget.paintAt(graphics);
            }

            if(!embedded) {
                graphics.setColor(-10205144);
                graphics.fillRect(0, 0, this.width, this.height);

                for(int index = 0; index < this.keys.length; ++index) {
                    graphics.setColor(-7370113);
                    graphics.fillRect(this.keys[index].x, this.keys[index].y, this.keys[index].width, this.keys[index].height);
                    graphics.setColor(10695177);
                    graphics.drawRect(this.keys[index].x, this.keys[index].y, this.keys[index].width, this.keys[index].height);
                    // Labels default to the key's character in the current layer; the branches
                    // below replace it for the special keys.
                    String label = String.valueOf(this.baseChars[this.layer][index]);
                    if(index == 31) {
                        // The shift key's icon is greyed in numeric mode because shift is disabled
                        // there.
                        if(this.numericMode) {
                            graphics.setTextColor(-11184811);
                        }

                        int centerX = this.keys[index].x + this.keys[index].width / 2;
                        int centerY = this.keys[index].y + this.keys[index].height / 2;
                        // Flag 0 marks a pressed key; the icon or text moves down one pixel to
                        // look pressed.
                        if(this.keys[index].hasFlag(0)) {
                            ++centerY;
                        }

                        Icons.drawIcon(graphics, 98, 0, centerX, centerY, 3);
                        if(this.numericMode) {
                            graphics.resetColor();
                        }
                    } else if(index == 39) {
                        int centerX = this.keys[index].x + this.keys[index].width / 2;
                        int centerY = this.keys[index].y + this.keys[index].height / 2;
                        if(this.keys[index].hasFlag(0)) {
                            ++centerY;
                        }

                        Icons.drawIcon(graphics, 99, 0, centerX, centerY, 3);
                    } else {
                        if(index == 40) {
                            if(this.layer == 0) {
                                label = "?123";
                            } else {
                                label = "ABC";
                            }
                        } else if(index == 41) {
                            // In chat mode key 41 shows an icon instead of text and skips the
                            // shared text and preview code through continue.
                            if(this.target.centered && this.layer == 0) {
                                int centerX = this.keys[index].x + this.keys[index].width / 2;
                                int centerY = this.keys[index].y + this.keys[index].height / 2;
                                Icons.drawIcon(graphics, 38, 0, centerX + 1, centerY, 3);
                                continue;
                            }

                            label = ".com";
                        } else if(index == 45) {
                            if(this.target.centered) {
                                label = Strings.instance.confirmLabel;
                            } else {
                                label = Strings.instance.cancelLabel;
                            }
                        }

                        // Shift upper-cases every label, including the fixed texts set above.
                        if(this.shifted) {
                            label = label.toUpperCase();
                        }

                        int textInset = this.keys[index].hasFlag(0) ? 1 : 0;
                        // In numeric mode every key from index 10 up except 45 is greyed; only the
                        // digit row and the confirm/cancel key stay in the normal colour.
                        final int keyTextColor = (this.numericMode && index >= 10 && index != 45) ? -11184811 : -1;

                        if(label.equals("\u02c0")) {
                            BitmapFont font = Graphics.getFont(20.0F);
                            TextRenderer.drawText(font, graphics, "?", this.keys[index].x + this.keys[index].width / 2, this.keys[index].y + this.keys[index].height / 2 + 1 + textInset - 1, 2, keyTextColor, 0);
                            graphics.setColor(-7370113);
                            graphics.fillRect(this.keys[index].x - 3 + this.keys[index].width / 2, this.keys[index].y + this.keys[index].height / 2 + 1 + textInset - 4 + 5, 6, 3);
                        } else if(label.equals("\u02ca")) {
                            BitmapFont font = Graphics.getFont(20.0F);
                            TextRenderer.drawText(font, graphics, "/", this.keys[index].x + this.keys[index].width / 2, this.keys[index].y + this.keys[index].height / 2 + 1 + textInset - 1, 2, keyTextColor, 0);
                            graphics.setColor(-7370113);
                            graphics.fillRect(this.keys[index].x - 3 + this.keys[index].width / 2, this.keys[index].y + this.keys[index].height / 2 + 1 + textInset - 4 + 3, 6, 5);
                        } else if(label.equals("\u02cb")) {
                            BitmapFont font = Graphics.getFont(20.0F);
                            TextRenderer.drawText(font, graphics, "\\", this.keys[index].x + this.keys[index].width / 2, this.keys[index].y + this.keys[index].height / 2 + 1 + textInset - 1, 2, keyTextColor, 0);
                            graphics.setColor(-7370113);
                            graphics.fillRect(this.keys[index].x - 3 + this.keys[index].width / 2, this.keys[index].y + this.keys[index].height / 2 + 1 + textInset - 4 + 3, 6, 5);
                        } else {
                            TextRenderer.drawTextAt(this.textRenderer, graphics, label, this.keys[index].x + this.keys[index].width / 2, this.keys[index].y + this.keys[index].height / 2 + 1 + textInset, 2, keyTextColor, 0);
                        }

                        // Pressed character keys show an enlarged preview above the key
                        if(this.keys[index].hasFlag(0) && this.keys[index].hasFlag(0) && (!this.numericMode && index != 40 && index != 42 && index != 45 || this.numericMode && index < 10)) {
                            // The preview box is one key height plus 2 pixels above the key and
                            // reuses the same glyph-and-mask drawing, shifted up by the same
                            // amount.
                            graphics.setColor(10695177);
                            graphics.fillRect(this.keys[index].x, this.keys[index].y - this.keys[index].height - 2, this.keys[index].width, this.keys[index].height);
                            graphics.setColor(10695177);
                            graphics.drawRect(this.keys[index].x, this.keys[index].y - this.keys[index].height - 2, this.keys[index].width, this.keys[index].height);
                            if(label.equals("\u02c0")) {
                                BitmapFont font = Graphics.getFont(20.0F);
                                TextRenderer.drawText(font, graphics, "?", this.keys[index].x + this.keys[index].width / 2, this.keys[index].y + this.keys[index].height / 2 - this.keys[index].height - 2 - 2, 2, keyTextColor, 0);
                                graphics.fillRect(this.keys[index].x - 3 + this.keys[index].width / 2, this.keys[index].y + this.keys[index].height / 2 - this.keys[index].height - 2 - 4 + 5, 6, 3);
                            } else if(label.equals("\u02ca")) {
                                BitmapFont font = Graphics.getFont(20.0F);
                                TextRenderer.drawText(font, graphics, "/", this.keys[index].x + this.keys[index].width / 2, this.keys[index].y + this.keys[index].height / 2 - this.keys[index].height - 2 - 2, 2, keyTextColor, 0);
                                graphics.fillRect(this.keys[index].x - 3 + this.keys[index].width / 2, this.keys[index].y + this.keys[index].height / 2 - this.keys[index].height - 2 - 4 + 3, 6, 5);
                            } else if(label.equals("\u02cb")) {
                                BitmapFont font = Graphics.getFont(20.0F);
                                TextRenderer.drawText(font, graphics, "\\", this.keys[index].x + this.keys[index].width / 2, this.keys[index].y + this.keys[index].height / 2 - this.keys[index].height - 2 - 2, 2, keyTextColor, 0);
                                graphics.fillRect(this.keys[index].x - 3 + this.keys[index].width / 2, this.keys[index].y + this.keys[index].height / 2 - this.keys[index].height - 2 - 4 + 3, 6, 5);
                            } else {
                                TextRenderer.drawTextAt(TextRenderer.labelFont, graphics, label, this.keys[index].x + this.keys[index].width / 2, this.keys[index].y + this.keys[index].height / 2 - this.keys[index].height - 2, 2, -1, 0);
                            }
                        }
                    }
                }

                // The Countdown opened by key 41 is drawn with the origin moved to its own
                // position.
                if(this.focusWidget != null) {
                    this.setOrigin(graphics, this.focusWidget.getX(), this.focusWidget.getY());
                    this.focusWidget.paint(graphics);
                }
            }

        } catch (Exception e) {
            Util.logError(e);
        }

    }

    @Override
    public final void tick() {
        String text = this.target.getText();
        // A full field takes no more input other than backspace unless overwriteMode is set and a
        // key is pending. In that case the text is cleared and the key starts it again.
        if(text.length() >= this.target.maxLength && this.pendingChar != 8) {
            if(!this.target.overwriteMode || this.pendingChar == -1) {
                return;
            }

            this.target.setText("");
            text = "";
        }

        // Values 32 and up are printable and edit the text directly; smaller values such as
        // backspace (8) are passed to the field's clickState queue.
        if(this.pendingChar >= 0) {
            if(this.pendingChar >= 32 && this.pendingChar >= 0) {
                TextField target = this.target;
                this.wordBuffer = "";
                this.wordStart = 0;

                if(text.length() > 0) {
                    // getMinHeight is used here as an offset into the text: the text index of the
                    // cursor is cursor + offset. wordStart is stored without that offset.
                    int offset = target.getMinHeight();
                    int index = target.cursor + offset - 1;

                    // Scans back from the character before the cursor to the nearest space.
                    // Example: text "xin cha" with offset 0 and cursor 7 finds the space at 3, so
                    // wordStart is 4 and wordBuffer is "cha". With no space, wordStart stays 0.
                    while(index >= 0) {
                        if(text.charAt(index) == 32) {
                            this.wordStart = index + 1 - offset;
                            break;
                        }

                        --index;
                    }

                    this.wordBuffer = text.substring(this.wordStart + offset, offset + target.cursor);
                }

                if(this.layer == 0 && this.wordBuffer.length() > 0) {
                    // Count the vowels of the current word, the last vowel's position and its tone row
                    int vowelCount = 0;
                    int lastVowel = -1;
                    int toneRow = 0;
                    boolean hasY = false;

                    int pos;
                    int row;
                    int col;
                    // A character counts as a vowel if it appears anywhere in accentTable. toneRow
                    // keeps the row of the last toned vowel, hasY is set only by a plain 'y' or
                    // 'Y', and lastVowel is the last vowel's index.
                    for(pos = 0; pos < this.wordBuffer.length(); ++pos) {
                        for(row = 0; row < this.accentTable.length; ++row) {
                            for(col = 0; col < this.accentTable[row].length; ++col) {
                                if(this.wordBuffer.charAt(pos) == this.accentTable[row][col]) {
                                    ++vowelCount;
                                    if(this.accentTable[row][col] == 121 || this.accentTable[row][col] == 89) {
                                        hasY = true;
                                    }

                                    if(row > 0) {
                                        toneRow = row;
                                    }

                                    lastVowel = pos;
                                }
                            }
                        }
                    }

                    char[] toneKeys;
                    // Key 44 also types '.', the same character as tone key 8, so lastKeyCode
                    // excludes it and it types a normal period.
                    if(this.layer == 0 && (this.pendingChar == (toneKeys = this.baseChars[0])[4] || this.pendingChar == toneKeys[5] || this.pendingChar == toneKeys[6] || this.pendingChar == toneKeys[7] || this.lastKeyCode != 44 && this.pendingChar == toneKeys[8])) {
                        // A tone key puts its mark on the vowel that carries the tone and rewrites the word
                        boolean found = false;
                        // A lone vowel, or two vowels where the word ends in a vowel, takes the
                        // tone on the first vowel found. Example: "hoa" plus the row-1 tone key
                        // gives vowelCount 2 and lastVowel 2 = length - 1, so 'o' becomes 'ó' and
                        // the word becomes "hóa".
                        if(vowelCount == 1 || vowelCount == 2 && lastVowel == this.wordBuffer.length() - 1) {
                            single:
                            for(pos = 0; pos < this.wordBuffer.length(); ++pos) {
                                for(row = 0; row < this.accentTable.length; ++row) {
                                    for(col = 0; col < this.accentTable[row].length; ++col) {
                                        if(this.wordBuffer.charAt(pos) == this.accentTable[row][col]) {
                                            found = true;
                                            if(this.pendingChar == toneKeys[4]) {
                                                // Tone key 4 selects row 4, key 5 row 1, key 6 row
                                                // 3, key 7 row 2 and key 8 row 5. String.replace
                                                // changes every copy of that character in the word,
                                                // not only the one at pos.
                                                this.wordBuffer = this.wordBuffer.replace(this.wordBuffer.charAt(pos), this.accentTable[4][col]);
                                            } else if(this.pendingChar == toneKeys[5]) {
                                                this.wordBuffer = this.wordBuffer.replace(this.wordBuffer.charAt(pos), this.accentTable[1][col]);
                                            } else if(this.pendingChar == toneKeys[6]) {
                                                this.wordBuffer = this.wordBuffer.replace(this.wordBuffer.charAt(pos), this.accentTable[3][col]);
                                            } else if(this.pendingChar == toneKeys[7]) {
                                                this.wordBuffer = this.wordBuffer.replace(this.wordBuffer.charAt(pos), this.accentTable[2][col]);
                                            } else if(this.pendingChar == toneKeys[8]) {
                                                this.wordBuffer = this.wordBuffer.replace(this.wordBuffer.charAt(pos), this.accentTable[5][col]);
                                            }
                                            break single;
                                        }
                                    }
                                }
                            }
                        } else {
                            // matchIndex counts vowels seen so far. Two vowels use the second
                            // vowel. Three vowels without a plain y use the second, and three with
                            // a plain y use the third. Example: "hoan" has vowels at 1 and 2, the
                            // word does not end in a vowel, so 'a' at lastVowel gets the tone, as
                            // in "hoán".
                            int matchIndex = 0;
                            outer:
                            for(pos = 0; pos < this.wordBuffer.length(); ++pos) {
                                for(row = 0; row < this.accentTable.length; ++row) {
                                    for(col = 0; col < this.accentTable[row].length; ++col) {
                                        if(this.wordBuffer.charAt(pos) == this.accentTable[row][col]) {
                                            if(vowelCount == 2 && matchIndex > vowelCount - 2 && lastVowel == pos || vowelCount == 3 && matchIndex > 0 && !hasY || vowelCount == 3 && matchIndex > 1 && hasY) {
                                                found = true;
                                                if(this.pendingChar == toneKeys[4]) {
                                                    this.wordBuffer = this.wordBuffer.replace(this.wordBuffer.charAt(pos), this.accentTable[4][col]);
                                                } else if(this.pendingChar == toneKeys[5]) {
                                                    this.wordBuffer = this.wordBuffer.replace(this.wordBuffer.charAt(pos), this.accentTable[1][col]);
                                                } else if(this.pendingChar == toneKeys[6]) {
                                                    this.wordBuffer = this.wordBuffer.replace(this.wordBuffer.charAt(pos), this.accentTable[3][col]);
                                                } else if(this.pendingChar == toneKeys[7]) {
                                                    this.wordBuffer = this.wordBuffer.replace(this.wordBuffer.charAt(pos), this.accentTable[2][col]);
                                                } else if(this.pendingChar == toneKeys[8]) {
                                                    this.wordBuffer = this.wordBuffer.replace(this.wordBuffer.charAt(pos), this.accentTable[5][col]);
                                                }
                                                break outer;
                                            }

                                            ++matchIndex;
                                        }
                                    }
                                }
                            }
                        }

                        // The rewritten word replaces the word range and the tone character itself
                        // is never inserted. If no vowel was found, the tone key does nothing.
                        if(found) {
                            target.insertText(this.wordBuffer, this.wordStart, target.cursor);
                        }
                    } else {
                        // Move an existing tone mark onto the last vowel once the word grows
                        boolean changed = false;
                        // When a word that already has a tone gets another letter (not space, '.'
                        // or ','), the tone moves to the last vowel. Example: "hóa" plus 'n'
                        // resets 'ó' to 'o' and sets 'a' to 'á', so "hoán" is inserted.
                        if(vowelCount >= 2 && this.pendingChar != 32 && this.pendingChar != 46 && this.pendingChar != 44 && toneRow > 0) {
                            shift:
                            for(pos = 0; pos < this.wordBuffer.length(); ++pos) {
                                for(row = 0; row < this.accentTable.length; ++row) {
                                    for(col = 0; col < this.accentTable[row].length; ++col) {
                                        if(this.wordBuffer.charAt(pos) == this.accentTable[row][col]) {
                                            if(pos == lastVowel) {
                                                this.wordBuffer = this.wordBuffer.replace(this.wordBuffer.charAt(pos), this.accentTable[toneRow][col]);
                                                break shift;
                                            }

                                            this.wordBuffer = this.wordBuffer.replace(this.wordBuffer.charAt(pos), this.accentTable[0][col]);
                                            changed = true;
                                        }
                                    }
                                }
                            }
                        }

                        if(changed) {
                            // The rewritten word plus the new character go in together, with the
                            // range running from wordStart to cursor + 1.
                            target.insertText(this.wordBuffer + (char)this.pendingChar, this.wordStart, target.cursor + 1);
                        } else {
                            // Space after text ending in '.' turns shift on for the next key; that
                            // key is upper-cased in handleEvent, and tick then turns shift off
                            // once it is inserted.
                            if(this.pendingChar == 32 && !this.autoCapPending && text.endsWith(".")) {
                                this.autoCapPending = true;
                                this.shifted = true;
                            } else if(this.autoCapPending && this.pendingChar != 32) {
                                this.shifted = false;
                                this.autoCapPending = false;
                            }

                            this.wordBuffer = this.wordBuffer + (char)this.pendingChar;
                            target.insertText("" + (char)this.pendingChar, target.cursor, target.cursor + 1);
                        }
                    }
                } else if(this.layer == 0 && (this.lastKeyCode < 4 || this.lastKeyCode > 8) || this.layer == 1) {
                    if(this.pendingChar == 32 && !this.autoCapPending && text.endsWith(".")) {
                        this.autoCapPending = true;
                        this.shifted = true;
                    } else if(this.autoCapPending && this.pendingChar != 32) {
                        this.shifted = false;
                        this.autoCapPending = false;
                    }

                    target.insertText("" + (char)this.pendingChar, target.cursor, target.cursor + 1);
                }
            } else {
                this.target.clickState.queueChar((char) this.pendingChar);
            }

            this.pendingChar = -1;
        }

        // While the keyboard is open the field is marked hidden every frame; onClosed resets it.
        this.target.hidden = true;
        if(this.embedded) {
            Browser.instance.view.setVisible(true);
        }

    }

    @Override
    public final void notifyEvent(int eventId, Object value) {
        long now = Util.currentTime();
        if(this.lastTapTime == 0L) {
            this.lastTapTime = now;
        } else {
            long elapsed = now - this.lastTapTime;
            if(elapsed > 100L) {
                if(eventId != 1039) {
                    this.lastTapTime = 0L;
                } else {
                    this.suppressNext = true;
                    this.lastTapTime = 0L;
                    // The backspace goes straight to the field's queue, and suppressNext stops
                    // handleEvent from adding another when key 39 is released.
                    this.target.clickState.queueChar((char) 8);
                }
            }
        }

    }
}
