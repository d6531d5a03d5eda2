/*
 * Holds a width for a text span in one of two ways. From a start and a count n, the width is (n +
 * 2) times the game scale; for example, n = 3 at scale 2 gives 10. From a label, the width is the
 * measured width in the font plus one scale unit.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

public final class TextMetrics {

    public int start;
    public float width;
    public String label;
    public int size;

    public TextMetrics(final int start, final int n) {
        this.start = start;
        this.width = (n + 2) * Game.getInstance().scale;
    }

    public TextMetrics(final int n, final BitmapFont bitmapFont, final String label, final int size) {
        this.label = label;
        this.size = size;
        this.width = Graphics.measure(n, bitmapFont, label).width + Game.getInstance().scale;
    }
}
