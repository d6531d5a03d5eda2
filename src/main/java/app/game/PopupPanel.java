package app.game;

import java.util.Vector;

/**
 * Popup of 200 x 100 that shows a PopupData next to the point it was placed at. A tap anywhere on
 * it removes it.
 */
public final class PopupPanel extends MapLayer {
    public PopupData data;

    public PopupPanel(int x, int y, Scene scene, PopupData data) {
        this.parent = scene;
        this.data = data;
        setPosition(x, y);
        setSize(200, 100);
    }

    @Override
    public final void handleEvent(ClickRegion region, int x, int y) {
        parent.removeWidget(this);
    }

    @Override
    public final Vector createItems() {
        Vector regions = new Vector();
        regions.addElement(new ClickRegion(1000, 0, 0, width, height, null, this));
        return regions;
    }

    @Override
    public final void paint(Graphics g) {
        drawFrame(g);
    }

    @Override
    public final void tick() {
    }
}
