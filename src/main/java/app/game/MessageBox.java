/*
 * Shows a fixed-size dialog with a wrapped message, and closes itself when it receives a click
 * with code 100, after the base class has handled it.
 */
package app.game;

public final class MessageBox extends ActorBase
{
    private String[] lines;

    public MessageBox(final String s, final ScreenManager screenManager) {
        this.phase = 1;
        this.setSize(230, 150);
        this.parentScreen = screenManager;
        // Wrapping to 200 px leaves a margin inside the 230 px box.
        this.lines = TextRenderer.wrapTextToArray(TextRenderer.titleFont, s, 200);
        this.createCenteredText(Strings.dialogTitle, -7);
    }

    @Override
    public final void handleEvent(final int n, final Object o, final Callback callback) {
    }

    @Override
    public final void handleEvent(final ClickRegion clickRegion, final int n, final int n2) {
        super.handleEvent(clickRegion, n, n2);
        if (clickRegion.code == 100) {
            this.close();
        }
    }

    @Override
    public final void paint(final Graphics graphics) {
        this.drawDialog(graphics, this.x, this.y, this.width, this.height, Strings.headerText, (byte)2, this.highlighted);
        for (int i = 0; i < this.lines.length; ++i) {
            // The lines are centred vertically around the middle of the inner area. For example,
            // with 3 lines and an inner height of 120, they land at 62, 74 and 86.
            TextRenderer.drawTextWidth(TextRenderer.titleFont, graphics, this.lines[i], 14, this.getInnerHeight() / 2 + 20 + i * 12 - this.lines.length * 6, 0, -1, -16777216);
        }
    }

    @Override
    public final void tick() {
    }
}
