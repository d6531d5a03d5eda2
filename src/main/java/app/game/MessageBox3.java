/*
 * Shows queued text messages one at a time in a box centred near the bottom of the screen. advance
 * takes the head of the queue, lays it out through prepareCurrent, then counts calls until the
 * item's wrapWidth is reached and drops it. drawMessage paints the wrapped lines of the current
 * item. getInstance returns one shared box.
 */
package app.game;

import java.util.Vector;

public final class MessageBox3 extends UiPainter {
    private static MessageBox3 instance;
    
    public TextItem current;
    private String[] lines;
    private int lineIndex;
    public Vector queue = new Vector();

    public static MessageBox3 getInstance() {
        if (instance == null) {
            instance = new MessageBox3();
        }

        // Each getInstance call resets y to 10; prepareCurrent moves the box again when a message
        // starts.
        instance.moveTo(instance.x, 10);
        return instance;
    }

    public final void drawMessage(Graphics g) {
        try {
            int originX = g.translateX;
            int originY = g.translateY;
            this.setOrigin(g, this.x, this.y);
            if (this.current != null) {
                this.drawPanelStyled(g, -10, -8, this.width + 20, this.height + 16, -11, 55, 56, 1, 1);

                for(int line = 0; line < this.lines.length; ++line) {
                    TextRenderer.drawTextTop(this.current.font, g, this.lines[line], this.width / 2, this.height / 2 - 1 + TextRenderer.getLineHeight(this.current.font) / 2 + TextRenderer.getLineHeight(this.current.font) * line - this.lines.length * TextRenderer.getLineHeight(this.current.font) / 2, 2, this.current.maxLength);
                }
            }

            this.setOrigin(g, originX, originY);
        } catch (Exception e) {
            Util.logError(e);
        }

    }

    /**
     * Replaces each occurrence of target from left to right, searching only the text after each
     * match, so the inserted replacement is never searched again.
     */
    public static String replace(String text, String target, String replacement) {
        StringBuffer buffer = new StringBuffer();

        while(true) {
            int index;
            int next = (index = text.indexOf(target)) + target.length();
            if (index == -1) {
                buffer.append(text);
                return buffer.toString();
            }

            buffer.append(text.substring(0, index) + replacement);
            text = text.substring(next);
        }
    }

    public final void clear() {
        this.current = null;
        this.queue.clear();
    }

    public void prepareCurrent() {
        this.lineIndex = 0;
        TextItem item = (TextItem) this.queue.firstElement();
        this.current = item;
        // Width is the text width capped at screen width minus 200, so on a 480-wide screen text
        // wraps at 280 at most.
        if ((this.width = (short) TextRenderer.getTextWidth(item.font, item.text)) > Game.getInstance().screenWidth - 200) {
            this.width = (short)(Game.getInstance().screenWidth - 200);
        }

        this.lines = TextRenderer.wrapTextToArray(this.current.font, this.current.text, this.width);
        // wrapWidth becomes the display time in advance calls: 50 per line and at least 80, so one
        // line lasts 80 calls and three last 150.
        if ((this.current.wrapWidth = this.lines.length * 50) < 80) {
            this.current.wrapWidth = 80;
        }

        this.height = (short)(this.lines.length * TextRenderer.getLineHeight(this.current.font));
        // Centred horizontally, with its bottom edge 24 above the bottom of the screen.
        this.moveTo(Game.getInstance().screenWidth / 2 - this.width / 2, Game.getInstance().screenHeight - this.height - 24);
    }

    public final void advance() {
        try {
            if (this.current == null && this.queue.size() > 0) {
                this.prepareCurrent();
            }

            // Each call counts one step; on reaching wrapWidth the item leaves the queue head and
            // the next call starts the following item. Exceptions are ignored.
            if (this.current != null && ++this.lineIndex == this.current.wrapWidth) {
                this.current = null;
                this.queue.removeElementAt(0);
            }
        } catch (Exception e) {
            ;
        }

    }

}
