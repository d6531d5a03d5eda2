/*
 * A lazily created singleton overlay that shows centred text lines in a box 200 px narrower than
 * the screen, 70 px tall, 120 px above the bottom edge. addMessage takes at most one message per
 * 100 ms into the visible lines; faster arrivals are queued in pending, which in this file is only
 * filled and emptied by clearMessages. draw translates to the box origin, paints every line
 * centred at its own alpha and colour, then restores the translation.
 */
package app.game;

import java.util.Vector;

public final class MessageBox2 extends UiPainter
{
    private static MessageBox2 instance;
    
    public Vector lines;
    public Vector history;
    public Vector pending;
    public int maxLines;
    public long lastMessageTime;
    
    public MessageBox2() {
        super();
        this.setSize(Game.getInstance().screenWidth - 200, 70);
        this.setPosition(Game.getInstance().screenWidth / 2 - this.width / 2, Game.getInstance().screenHeight - 120);
        this.lines = new Vector();
        this.history = new Vector();
        this.pending = new Vector();
    }
    
    public static Vector getLines(final MessageBox2 messageBox2) {
        return messageBox2.lines;
    }
    
    public static MessageBox2 getInstance() {
        if (MessageBox2.instance == null) {
            MessageBox2.instance = new MessageBox2();
        }
        return MessageBox2.instance;
    }
    
    public final void clearMessages() {
        this.lines.clear();
        this.history.clear();
        this.pending.clear();
    }
    
    public final void draw(final Graphics graphics) {
        try {
            final int savedX = graphics.translateX;
            final int savedY = graphics.translateY;
            this.setOrigin(graphics, this.x, this.y);
            for (int i = 0; i < this.lines.size(); ++i) {
                final ChatLine chatLine = (ChatLine) this.lines.elementAt(i);
                graphics.setAlpha(chatLine.alpha);
                // Text over 100 characters is drawn as two rows 10 px apart, split after the last
                // space at or before the midpoint. For a 140-character line, j starts at 70 and
                // counts down; a space at index 63 gives j = 64, so the first row holds characters
                // 0 to 63. If the first half has no space, nothing is drawn for that line.
                if (chatLine.text.length() > 100) {
                    // split long lines at a space in the first half
                    for (int j = chatLine.text.length() / 2; j > 0; --j) {
                        if (chatLine.text.substring(j - 1, j).equals(" ")) {
                            TextRenderer.drawTextTop(chatLine.font, graphics, chatLine.text.substring(0, j), this.width / 2, chatLine.y, 2, chatLine.color);
                            final String text = chatLine.text;
                            TextRenderer.drawTextTop(chatLine.font, graphics, text.substring(j, text.length()), this.width / 2, chatLine.y + 10, 2, chatLine.color);
                            break;
                        }
                    }
                }
                else {
                    TextRenderer.drawTextTop(chatLine.font, graphics, chatLine.text, this.width / 2, chatLine.y, 2, chatLine.color);
                }
                // Alpha is reset to opaque after each line so the next draw call does not inherit
                // it.
                graphics.alpha = 1.0f;
            }
            this.setOrigin(graphics, savedX, savedY);
        }
        catch (Exception ex) {}
    }
    
    public final void addMessage(final String text, final TextRenderer font, final int color) {
        // Messages arriving within 100 ms of the last accepted one are queued instead of shown.
        if (System.currentTimeMillis() - this.lastMessageTime < 100L) {
            // The oldest queued message is dropped once the queue passes 100, so it holds at most
            // 101.
            if (this.pending.size() > 100) {
                this.pending.remove(0);
            }
            this.pending.add(new ChatLine(this, text, font, color));
            return;
        }
        this.lastMessageTime = System.currentTimeMillis();
        if (this.lines.size() == 0) {
            this.lines.add(new ChatLine(this, text, font, color));
            return;
        }
        // Once the newest line's y has reached the box height, the new line is placed 15 px above
        // it; otherwise ChatLine picks its own position.
        final int lineY = ((ChatLine) this.lines.lastElement()).y;
        if (lineY >= this.height) {
            this.lines.add(new ChatLine(this, text, font, color, lineY - 15));
            return;
        }
        this.lines.add(new ChatLine(this, text, font, color));
    }
    
    /**
     * Only the visible lines are searched, with an exact, case-sensitive match.
     */
    public final boolean containsText(final String s) {
        for (int i = 0; i < this.lines.size(); ++i) {
            if (((ChatLine) this.lines.get(i)).text.equals(s)) {
                return true;
            }
        }
        return false;
    }
}
