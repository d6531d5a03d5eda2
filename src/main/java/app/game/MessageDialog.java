/*
 * Builds a modal message popup that wraps its text into lines at construction, paints it in one of
 * several styles, and maps the click codes of its bottom buttons to actions. Codes 2000 to 3000
 * close the popup and go to subView, which the caller must set first. Most codes from 10000 to
 * 10011 close it and then send a packet, submit a login or connect, or open another screen. Other
 * codes go to PopupMenu. In mode 3, tick rewrites the lines with the seconds left and closes the
 * popup once the count goes below minus one.
 */
package app.game;

import java.util.Vector;
import app.text.NameTranslations;
import com.badlogic.gdx.Gdx;

public class MessageDialog extends PopupMenu {

    /**
     * Seconds allowed for a mode 3 countdown; tick subtracts from it the whole seconds elapsed
     * since startTime.
     */
    public int timeLimit;
    /**
     * When set, paint draws this bitmap near the top and renders every line left-aligned below it,
     * ignoring mode.
     */
    public Bitmap icon;
    /**
     * Receives click codes 2000 to 3000 after the popup closes, so it must be non-null before such
     * a code arrives.
     */
    public Callback subView;
    private byte mode; // 1 = highlighted text, 2 = left-aligned text, 3 = countdown
    /**
     * Kept unwrapped so tick can fill it with a new count and paint can compare it with
     * NameTranslations.messageKey.
     */
    public String sourceText;
    /**
     * Whole seconds, Util.now() divided by 1000, taken when the countdown text is wrapped.
     */
    public int startTime;
    /**
     * Sent in a chat packet when code 10002 is clicked; the value -126 instead opens a web address
     * and flushes analytics.
     */
    public byte action;
    /**
     * Frame name passed to drawDialog in paint; callers may replace it after construction.
     */
    public String frameStyle = NameTranslations.defaultFrame;

    public String[] lines;

    public MessageDialog(String str, ScreenManager screen, int style) {
        screen.setSelectedIndex(screen.selectedIndex);
        Scene current = screen.current;
        if (current != null) {
            current.setSelectedIndex(current.selectedIndex);
        }
        this.phase = 4;
        this.parentScreen = screen;
        this.mode = (byte) style;
        this.sourceText = str;
        int width = 205;
        setSize(width, 140);
        if (style == 3) {
            this.startTime = (int) (Util.now() / 1000);
            // In mode 3 the text is a template whose placeholder is filled with timeLimit.
            this.lines = TextRenderer.wrapTextToArray(TextRenderer.titleFont, Util.formatTemplate(str, "" + this.timeLimit), this.width - 30);
        } else {
            this.lines = TextRenderer.wrapTextToArray(TextRenderer.titleFont, str, this.width - 30);
        }
        // Ten or more lines at width 205 widen the dialog to 240 and wrap again, so the same text
        // takes fewer lines.
        if (this.lines.length >= 10) {
            width = 240;
            setSize(240, 140);
            if (style == 3) {
                this.startTime = (int) (Util.now() / 1000);
                this.lines = TextRenderer.wrapTextToArray(TextRenderer.titleFont, Util.formatTemplate(str, "" + this.timeLimit), this.width - 30);
            } else {
                this.lines = TextRenderer.wrapTextToArray(TextRenderer.titleFont, str, this.width - 30);
            }
        }
        // Uses the final line count: 9 lines give a height of (9 + 1) * 20 = 200, while fewer than
        // 7 lines keep 140.
        if (this.lines.length >= 7) {
            setSize(width, (this.lines.length + 1) * 20);
        }
        // Code -7 matches no case in this class's handleEvent, so a click on this close button
        // falls through to PopupMenu.
        createCenteredText(NameTranslations.closeLabel, -7);
    }

    /**
     * Reads and clears the first text field, then sends its text in a packet built for the given
     * chat type; with no text field an empty string is sent, and send errors are logged rather
     * than thrown.
     */
    private void submitInput(byte chatType) {
        try {
            TextField tf = findTextInput();
            String text = "";
            if (tf != null) {
                text = tf.getText();
                tf.setText("");
            }
            Packet p = Packet.createLoginPacket(chatType);
            p.writeString(text);
            p.send();
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    @Override
    public final void handleEvent(int eventType, Object eventData, Callback source) {

    }

    @Override
    public void handleEvent(ClickRegion region, int x, int y) {
        int cmd = region.code;
        // The whole range 2000 to 3000 inclusive is forwarded, so confirm answers such as 2003
        // reach the screen that asked.
        if (cmd >= 2000 && cmd <= 3000) {
            close();
            this.subView.handleEvent(region, x, y);
        } else if (cmd == 20000) {
            this.parentScreen.showTextDialog(NameTranslations.messageKey).widgets.clear();
            SaveScreen.saveRequested = true;
            Analytics.getInstance().countdown = 50;
        } else {
            switch (cmd) {
                case 10000:
                    close();
                    break;
                case 10001:
                    close();
                    break;
                case 10002: {
                    try {
                        byte action = this.action;
                        // The popup closes after this block whether the packet was sent, the
                        // address was opened, or an error was logged.
                        if (action == -126) {
                            Gdx.net.openURI("https://game.example/download");
                            Analytics.getInstance().flush();
                        } else {
                            Packet p = Packet.createChatPacket(action);
                            p.send();
                        }
                    } catch (Exception e) {
                        Util.logError(e);
                    }

                    close();
                    break;
                }
                case 10003: {
                    close();
                    // The popup closes first, then the current scene gets the same click, so that
                    // scene handles code 10003 itself.
                    Scene s = parentScreen.current;
                    if (s instanceof ActorBase) {
                        ((ActorBase) s).handleEvent(region, x, y);
                    }
                    break;
                }
                // Codes 10004 and 10005 send the input text with types -128 and -127 and leave the
                // popup open for more input.
                case 10004:
                    submitInput((byte) -128);
                    break;
                case 10005:
                    submitInput((byte) -127);
                    break;
                case 10006:
                    try {
                        Packet p = Packet.createChatPacket((byte) -122);
                        p.send();
                        // After the -122 packet is sent, a screen manager that is a LoginScreen2
                        // also submits its login.
                        if (Game.getInstance().screenManager instanceof LoginScreen2) {
                            ((LoginScreen2) Game.getInstance().screenManager).submit();
                        }
                    } catch (Exception e) {
                        Util.logError(e);
                    }

                    close();
                    break;
                case 10007:
                    // The action depends on the parent screen's type; any other parent only closes
                    // the popup.
                    if (this.parentScreen instanceof LoginScreen2) {
                        ((LoginScreen2) this.parentScreen).submit();
                    } else if (this.parentScreen instanceof MenuScreen6) {
                        ((MenuScreen6) this.parentScreen).connect();
                    }

                    close();

                    break;
                case 10008: {
                    close();
                    // reconnectPending is set only when a connection exists, and before the
                    // disconnect, so the flag is already true while the disconnect runs.
                    if (Connection.getInstance().isConnected()) {
                        Game.getInstance().reconnectPending = true;
                        Connection.getInstance().disconnect();
                    }
                    break;
                }
                case 10009:
                    close();
                    CellRenderer.startImageWorker();
                    break;
                case 10010:
                    close();
                    Game.idleTicks = 0;
                    break;
                case 10011: {
                    close();
                    AttackOrder t = new AttackOrder(GameScreen2.getInstance());
                    GameScreen2.getInstance().pushScreen(t);
                    // AttackOrder.mode is static and is set after the push but before
                    // selectItem(3) and refresh, so those two calls see mode 3.
                    AttackOrder.mode = 3;
                    t.selectItem(3);
                    t.refresh();
                    break;
                }
                default:
                    super.handleEvent(region, x, y);
                    break;
            }
        }
    }

    @Override
    public final Vector createItems() {
        return super.createItems();
    }

    @Override
    public void paint(Graphics g) {
        drawDialog(g, this.x, this.y, this.width, this.height, this.frameStyle, (byte) 2, true);
        setOrigin(g, this.x + 4, this.y + getItemHeight());
        // With an icon, every line is drawn left-aligned at x 10 and the mode-based styles below
        // are skipped.
        if (this.icon != null) {
            Bitmap icon2 = this.icon;
            g.drawBitmap(icon2, 0, 0, icon2.width, this.icon.height, 0, this.width / 2, 23, 3);
            for (int i = 0; i < this.lines.length; i++) {
                TextRenderer.drawTextWidth(TextRenderer.titleFont, g, this.lines[i], 10, (getBottomY() / 2) + 25 + (i * 12) - (this.lines.length * 6), 0, -1, -16777216);
            }
            return;
        }

        // Looks for any Button whose enabled2 is false; a one-line message whose buttons are all
        // enabled gets the highlighted style.
        boolean allEnabled = true;
        for (int i = 0; i < this.widgets.size(); i++) {
            if ((this.widgets.get(i) instanceof Button) && !((Button) this.widgets.get(i)).enabled2) {
                allEnabled = false;
                break;
            }
        }

        // Wave text is used in mode 1, for the messageKey text, or for one line with all buttons
        // enabled; otherwise mode 2 draws at x 15 and every other mode centres plain text.
        if (this.mode == 1 || this.sourceText.equals(NameTranslations.messageKey) || (allEnabled && this.lines.length == 1)) {
            for (int i = 0; i < this.lines.length; i++) {
                // Lines are centred vertically at y = bottomY / 2 - 4 + 12i - 6n, so 3 lines with
                // bottomY 100 sit at 28, 40 and 52.
                TextRenderer.drawWaveTextDefault(TextRenderer.titleFont, g, this.lines[i], (this.width - 8) / 2, (getBottomY() / 2) - 4 + (i * 12) - (this.lines.length * 6), 2, -2560, 2, 1, 2, 0);
            }
        } else {
            if (this.mode != 2) {
                for (int i = 0; i < this.lines.length; i++) {
                    TextRenderer.drawTextWidth(TextRenderer.titleFont, g, this.lines[i], (this.width - 8) / 2, (getBottomY() / 2) - 4 + (i * 12) - (this.lines.length * 6), 2, -1, -16777216);
                }
                return;
            }

            for (int i = 0; i < this.lines.length; i++) {
                TextRenderer.drawTextWidth(TextRenderer.titleFont, g, this.lines[i], 15, (getBottomY() / 2) - 4 + (i * 12) - (this.lines.length * 6), 0, -1, -16777216);
            }
        }
    }

    @Override
    public final void tick() {
        if (this.mode == 3) {
            // Example: a limit of 10 with 12 seconds elapsed gives -2, which closes the popup,
            // while -1 or 0 are shown as 0.
            int timeLeft = (int) ((long) this.timeLimit - ((Util.now() / 1000) - ((long) this.startTime)));
            if (timeLeft < -1) {
                close();
            }
            if (timeLeft < 0) {
                timeLeft = 0;
            }
            // The text is wrapped again each tick because the number filled into the template can
            // change the line breaks.
            this.lines = TextRenderer.wrapTextToArray(TextRenderer.titleFont, Util.formatTemplate(this.sourceText, "" + timeLeft), this.width - 20);
        }
    }

    /**
     * One button centred at the bottom, like the default close button.
     */
    public final Button addButton(String text, int id) {
        return createCenteredText(text, id);
    }

    /**
     * The left one of two buttons at the bottom, centred in the left half.
     */
    public final Button addLeftButton(String text, int id) {
        return newLabel(width / 4 - 37, height - 29, text, this, id, 7);
    }

    /**
     * The right one of two buttons at the bottom, centred in the right half.
     */
    public final Button addRightButton(String text, int id) {
        return newLabel(width * 3 / 4 - 37, height - 29, text, this, id, 7);
    }

    public final TextField addTextField(int x, int y, int width, String hint, int inputType) {
        return newInputField(x, y, width, hint, this, inputType);
    }

    /**
     * Returns the first TextField among the widgets, or null when there is none.
     */
    public final TextField findTextInput() {
        TextField tf = null;
        for (int i = 0; i < this.widgets.size(); i++) {
            if (this.widgets.get(i) instanceof TextField) {
                tf = (TextField) this.widgets.get(i);
                return tf;
            }
        }
        return tf;
    }
}
