/*
 * Shows a wrapped message in a scrollable panel with a close button. The constructor wraps the
 * text to the panel width less 28, shows at most 10 lines of 13 units and builds a Slider over all
 * lines. paint clips the lines to that slider, then draws the button and slider. Clicking the
 * button, code 2001, removes the panel from its parent scene.
 */
package app.game;

import java.util.Vector;

public final class ButtonListPanel extends MapLayer {

    private Button[] buttons = new Button[1];
    public String[] lines;
    private Slider[] buttonLists;
    private Slider scrollBar;

    public ButtonListPanel(int x, int y, int w, Scene owner, String message) {
        parent = owner;
        setLocation(x, y);
        String[] messages = TextRenderer.wrapTextToArray(TextRenderer.titleFont, message, w - 28);
        lines = messages;
        // Example: 4 lines give 52 + 10 = 62, raised to the 100 minimum; 15 lines are capped at
        // 10, giving 140.
        int height = (messages.length <= 10 ? messages.length : 10) * 13;
        int h = height + 10;
        h = h < 100 ? 100 : h;
        setSize(w, h);
        buttons[0] = new Button(w - 17, 3, 0, 0, "", owner, 2001, 52);
        buttonLists = MapLayer.createGrids(buttons);
        scrollBar = new Slider((byte) 1, 0, 5, w, height, 13, lines.length);
    }

    @Override
    public final void handleEvent(ClickRegion n, int x, int y) {
        int code = n.code;
        if (code == 2001)
            parent.removeWidget(this);
    }

    @Override
    public final Vector createItems() {
        Vector vector = new Vector();
        vector.addElement(buttonLists[0].createNodeAt(buttons[0].actionId, this));
        vector.add(scrollBar.createNodeAt(2000, this));
        // Presses anywhere on the panel, under code 2000, are routed to the scroll bar.
        vector.add(new ClickRegion(2000, 0, 0, width, height, scrollBar, this));
        return vector;
    }

    @Override
    public final void paint(Graphics g) {
        drawFrame(g);
        int translatedX = g.translateX;
        int translatedY = g.translateY;
        beginClip(g, scrollBar);
        for (int i = 0; i < lines.length; i++) {
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, lines[i], 8, 5 + scrollBar.itemSize * i, 0, -1, -16777216);
        }
        endClip(g);
        drawItems(g, buttons, translatedX, translatedY);
        setOrigin(g, translatedX, translatedY);
        scrollBar.drawChild(g, this, 0);
    }

    @Override
    public final void tick() {
        scrollBar.updateLayout();
        MapLayer.updateSlots(buttons, buttonLists);
    }
}
