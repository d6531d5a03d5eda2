package app.game;

/**
 * Tooltip box with a short wrapped text, placed beside the point it explains. A tap on it removes
 * it.
 */
public final class TextWidget extends PopupPanel {
    private String[] lines;

    public TextWidget(int x, int y, Scene scene, String text) {
        super(x, y, scene);
        // Lines wrap at 150 px; the box is 10 px wider than its longest line.
        lines = TextRenderer.wrapTextToArray(TextRenderer.titleFont, text, 150);
        setSize(TextRenderer.getMaxWidth(TextRenderer.titleFont, lines) + 10, lines.length * 13 + 10);
    }

    @Override
    public final void paint(Graphics g) {
        super.paint(g);
        for (int i = 0; i < lines.length; i++) {
            // -16777216 is opaque black.
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, lines[i], 5, 5 + 13 * i, 0, -1, -16777216);
        }
    }
}
