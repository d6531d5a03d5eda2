/*
 * A map entity that draws a label above a point, in one of three styles chosen by type. setBounds
 * or setTextBounds stores a rectangle and places the entity from it; setTextBounds also builds the
 * one or two text lines from the item indexed by style, which paintOverlay needs for every type it
 * draws. Each paint snaps y to the tile found at the current position before drawing, and the
 * bound getters report a fixed box offset from that position.
 */
package app.game;

public final class SpeechBubble extends Entity {

    public short type;
    public short style;
    public short left;
    public short top;
    public short right;
    public short bottom;
    public int spacing;
    private String[] lines = null;
    public int textOffsetX = 0;
    public int textOffsetY = 0;

    public SpeechBubble(int x, int y) {
        // Starts at the origin; setBounds or setTextBounds places it.
        setPosition(0, 0);
    }

    @Override
    public final int getRight() {
        // The bounds form a fixed 60 x 23 box around the position: x - 28 to x + 32, y - 54 to y -
        // 31.
        return this.x + 32;
    }

    @Override
    public final int getBottom() {
        return this.y + -31;
    }

    @Override
    public final int getLeft() {
        return this.x + -28;
    }

    @Override
    public final int getTop() {
        return this.y + -54;
    }

    @Override
    public final int getLayer() {
        return 4;
    }

    @Override
    public final String getName() {
        return null;
    }

    @Override
    public final String getDescription() {
        return null;
    }

    @Override
    public final void paintBase(Graphics g) { }

    @Override
    public final void paintOverlay(Graphics g) {
        // y is replaced by the found tile's y on every paint, which also moves the bounds reported
        // above.
        Rect tile = Unit.findTile(this.x, this.y);
        if (tile != null) {
            this.y = tile.y;
        }
        short x = this.x;
        int textX = x - 3;
        short kind = type;
        // Types 48 and 50 draw nothing; 56, and 58 when y is below 80, draw the lines joined into
        // one string in a frame; all others draw the icon bubble.
        if (kind != 48 && kind != 50) {
            int index;
            int lineX;
            String text;
            TextRenderer font;
            int lineY;
            if (kind != 56) {
                int bottomY;
                // bottomY is assigned only when type is 58, so for 58 the joined path runs when y
                // < 80.
                if (kind != 58 || (bottomY = this.y) >= 80) {
                    // Left of x 300 the icon is drawn with the -360 argument and the text moves to
                    // x + 4; otherwise the icon sits at x and text starts at x - 3. Example: x 100
                    // with two lines puts both at x 106, at y - 48 and y - 38.
                    if (x < 300) {
                        textX = x + 4;
                        Icons.drawIcon(g, 29, -360, x + 5, this.y, 33);
                    } else {
                        Icons.drawIcon(g, 29, 0, x, this.y, 33);
                    }
                    // lines is set only by setTextBounds; painting a drawn type before that call
                    // dereferences null.
                    String[] segments = lines;
                    if (segments.length > 1) {
                        TextRenderer font1 = TextRenderer.titleFont;
                        String line0 = segments[0];
                        textX += 2;
                        TextRenderer.drawTextWithFont(font1, g, line0, textX, this.y - 48, 2, -6488, -11184811);
                        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, lines[1], textX, this.y - 38, 2, -6488, -11184811);
                    } else {
                        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, segments[0], textX + 2, this.y - 43, 2, -6488, -11184811);
                    }
                } else {
                    lineX = x - 5;
                    bottomY -= 5;
                    text = "";
                    // Lines are joined with single spaces, with none after the last.
                    for (index = 0; index < lines.length; ++index) {
                        text = text + lines[index];
                        if (index < lines.length - 1) {
                            text = text + " ";
                        }
                    }
                    // The frame here is drawn at y 0 while the text sits at y - 6.
                    DrawUtil.drawScaledFrame(g, -5, 0, lineX - 40, 0, 80, 20);
                    font = TextRenderer.titleFont;
                    lineY = bottomY - 1;
                    TextRenderer.drawTextWithFont(font, g, text, lineX, lineY, 2, -6488, -11184811);
                }
            } else {
                lineX = x - 30;
                // Type 56 draws an 85 x 20 frame whose left edge is 45 px left of x - 30, 78 px
                // above y, with the text 10 px below the frame's top.
                int top = this.y - 78;
                text = "";
                for (index = 0; index < lines.length; ++index) {
                    text = text + lines[index];
                    if (index < lines.length - 1) {
                        text = text + " ";
                    }
                }
                DrawUtil.drawScaledFrame(g, -5, 0, lineX - 45, top, 85, 20);
                font = TextRenderer.titleFont;
                lineY = top + 10;
                TextRenderer.drawTextWithFont(font, g, text, lineX, lineY, 2, -6488, -11184811);
            }
        }
    }

    public final void setBounds(short type, short style, short left, short top, short right, short bottom) {
        this.type = type;
        this.style = style;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        // Places the entity at the rectangle's centre. Example: left 10, right 50, top 0, bottom
        // 20 gives (30, 10).
        setPosition(left + (right - left) / 2, top + (bottom - top) / 2);
    }

    public final void setTextBounds(short type, short style, short left, short top, short right, short bottom, short offsetX, short offsetY) {
        this.type = type;
        this.style = style;
        // Stored bounds are widened by 5 on every side, but the position uses the unwidened
        // values: horizontal centre, bottom edge.
        this.left = (short) (left - 5);
        this.top = (short) (top - 5);
        this.right = (short) (right + 5);
        this.bottom = (short) (bottom + 5);
        setPosition(left + (right - left) / 2, bottom);
        // style indexes Game.getState().items, so it must be a valid item index.
        String label = Game.getState().items[style].label;
        // Labels of up to 11 characters stay on one line; longer ones go through
        // splitIntoTwoLines.
        if (label.length() <= 11) {
            lines = new String[] { label };
        } else {
            lines = TextRenderer.splitIntoTwoLines(label, 2);
        }
        this.textOffsetX = offsetX;
        this.textOffsetY = offsetY;
    }
}
