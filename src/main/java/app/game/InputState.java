package app.game;

import java.util.Vector;

/**
 * The pointer's state (held, dragging), and an overlay of labelled entries drawn over every
 * scene, one line each from the top left. It lays its lines out again on the next update after
 * inputDirty is set.
 */
public final class InputState extends UiPainter {
    private static InputState instance;

    public Vector entries = new Vector(); // Target
    public boolean inputDirty;
    public boolean pressed;
    public boolean dragging;

    public static InputState getInstance() {
        if (instance == null) {
            instance = new InputState();
        }
        return instance;
    }

    public final boolean isPressed() {
        return pressed;
    }

    public final void update() {
        if (!inputDirty) {
            return;
        }
        inputDirty = false;
        // Each entry is one 15 px line; the overlay is as wide as its widest label.
        int w = 0;
        for (int i = 0; i < entries.size(); i++) {
            Target t = (Target) entries.elementAt(i);
            int lw = TextRenderer.getStringWidth(t.style, t.label);
            if (lw > w) {
                w = lw;
            }
        }
        setSize(w, entries.size() * 15);
    }

    public final void draw(Graphics g) {
        int savedX = g.translateX;
        int savedY = g.translateY;
        setOrigin(g, x, y);
        for (int i = 0; i < entries.size(); i++) {
            Target t = (Target) entries.elementAt(i);
            TextRenderer.drawTextTop(t.style, g, t.label, 0, i * 15, 0, -1);
        }
        setOrigin(g, savedX, savedY);
    }
}
