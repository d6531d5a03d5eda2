/*
 * A text field with maxLength 8 that reads its content as a number and paints it formatted,
 * followed by one of four status texts chosen by statusType. After the base update runs, update
 * refreshes countdownText from that same number. The status line is drawn only when the parent is
 * not a KeyboardPanel, at (5, 29) relative to the field.
 */
package app.game;

import app.text.NameTranslations;

public final class StatusLabel extends TextField {

    private String countdownText;
    private byte statusType;

    public StatusLabel(int w, int h, int size, String placeholder, Scene scene,
                       int flags, int extraFlags, int cursorFlags) {
        super(w, h, size, placeholder, scene, 0, 2);
        this.countdownText = "";
        this.maxLength = 8;
        // Starts at 0, which makes paint choose statusTexts[2].
        this.statusType = 0;
        // The scroller starts at x 5 and spans the width minus 32 pixels and the height minus 4.
        ScrollPanel scrollPanel = new ScrollPanel((byte) 0, 5, 2, this.width - 10 - 22, this.height - 4, this.width, 0);
        this.scroller = scrollPanel;

    }

    @Override
    public final void update() {
        super.update();
        this.countdownText = Util.formatNumber(this.getIntValue());
    }

    @Override
    public final void paint(Graphics g) {
        // The frame is drawn before the base paint so the field's content lies on top; its height
        // is 2h - 6, for example 44 when the height is 25.
        GfxUtil.drawScaledFrame(g, 305, 0, 0, 2, this.width, (this.height * 2) - 6);
        super.paint(g);
        if (!(this.parent instanceof KeyboardPanel)) {
            setOrigin(g, this.parent.x + this.x, this.parent.y + this.y);
            // Types 2 and 3 use colour -2560, types 0 and 1 use -3089954, and any other value
            // draws no status line.
            if (this.statusType == 2) {
                TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.formatNumber(getIntValue()) + " " + NameTranslations.statusTexts[0], 5, 29, 0, -2560, 0xff000000);
            } else if (this.statusType == 3) {
                TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.formatNumber(getIntValue()) + " " + NameTranslations.statusTexts[1], 5, 29, 0, -2560, 0xff000000);
            } else if (this.statusType == 0) {
                TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.formatNumber(getIntValue()) + " " + NameTranslations.statusTexts[2], 5, 29, 0, -3089954, 0xff000000);
            } else if (this.statusType == 1) {
                TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.formatNumber(getIntValue()) + " " + NameTranslations.statusTexts[3], 5, 29, 0, -3089954, 0xff000000);
            }
        }
    }
}
