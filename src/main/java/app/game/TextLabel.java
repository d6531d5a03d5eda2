/*
 * Builds a small bubble sized to its wrapped text, keeping at most four markup tags in that text.
 * The bubble shrinks to the widest line, but not below 40 by 20 px. update centres it above a
 * given point each frame; draw paints the panel, the pointer icon and the centred lines.
 */
package app.game;

/**
 * Bubble with a pointer icon drawn under it; update reports expiry 10 s after construction.
 */
public final class TextLabel extends UiPainter {
    private String[] lines;
    private long lastTime;
    private boolean hasMarkup;
    private int lineSpacing;

    public TextLabel(String s) {
        this.lineSpacing = 8;
        this.setSize(80, 20);
        // more than four markup tags: strip the surplus ones from the text, scanning again after each removal
        boolean rescan = true;
        while (rescan) {
            rescan = false;
            try {
                String lowerCase = s.toLowerCase();
                int found = 0;
                // Each key found is cut from the lowercase copy and the scan restarts from the
                // first entry, so every occurrence counts. On the fifth, that key's first
                // occurrence is removed from s. A label with six tags ends with four after two
                // rescans.
                for (int i = 0; i < FontEntry.entries.length; ++i) {
                    final int index = lowerCase.indexOf(FontEntry.entries[i].key);
                    if (index >= 0) {
                        this.hasMarkup = true;
                        if (++found > 4) {
                            final int n = s.toLowerCase().indexOf(FontEntry.entries[i].key);
                            s = s.substring(0, n) + s.substring(n + FontEntry.entries[i].key.length(), s.length());
                            rescan = true;
                            break;
                        }
                        lowerCase = lowerCase.substring(0, index) + lowerCase.substring(index + FontEntry.entries[i].key.length(), lowerCase.length());
                        i = -1;
                    }
                }
            }
            catch (Exception ex) {
            }
        }
        this.lastTime = Util.currentTime();
        // Wraps to 70 px, the default width minus 10.
        this.lines = TextRenderer.wrapTextToArray(TextRenderer.titleFont, s, this.width - 10);
        // Narrows to the widest line plus 10. For example, a 40 px line gives 50, plus 20 for
        // plain text makes 70.
        final int n7 = TextRenderer.getMaxWidth(TextRenderer.shadowFont, this.lines) + 10;
        if (n7 < this.width) {
            this.width = (short)n7;
        }
        if (this.width < 0) {
            this.width = 0;
        }
        // Height is (lines + 1) * 8, so three lines give 32.
        this.height = (short)(this.lines.length * this.lineSpacing + this.lineSpacing);
        if (this.lines.length * this.lineSpacing + this.lineSpacing > 20) {
            this.height = (short)(this.lines.length * this.lineSpacing + this.lineSpacing);
        }
        // Markup adds 5 px of height and 30 px of width; plain text adds 20 px of width only.
        if (this.hasMarkup) {
            this.height += 5;
            this.width += 30;
        }
        else {
            this.width += 20;
        }
        if (this.width < 40) {
            this.width = 40;
        }
        if (this.height < 20) {
            this.height = 20;
        }
    }

    public final void draw(final Graphics graphics) {
        graphics.setColor(-8492991);
        this.drawPanel(graphics, this.x, this.y, this.width, this.height, -12, 380, -12);
        // The pointer icon is centred under the bubble, 5 px below its bottom edge.
        Icons.drawIcon(graphics, 381, 0, this.x + this.width / 2 + 1, this.y + this.height + 5, 33);
        graphics.resetClip();
        int n = this.y;
        if (this.hasMarkup) {
            n += 2;
        }
        // Each drawTextWidth result is passed into the next call.
        int n2 = -1;
        for (int i = 0; i < this.lines.length; ++i) {
            // Line i is centred at y + 8 + 8 * i, shifted down 2 px when the text has markup.
            n2 = TextRenderer.drawTextWidth(TextRenderer.bannerFont, graphics, this.lines[i], this.x + this.width / 2, n + this.lineSpacing + this.lineSpacing * i, 2, n2, 0);
        }
    }

    public final void paint(final Graphics graphics) {
        this.draw(graphics);
    }

    public final boolean update(final int n, final int n2) {
        // Centres the bubble horizontally on n and puts its bottom 7 px above n2.
        this.x = (short)(n - this.width / 2);
        this.y = (short)(n2 - this.height - 7);
        return Util.currentTime() - this.lastTime > 10000L;
    }
}
