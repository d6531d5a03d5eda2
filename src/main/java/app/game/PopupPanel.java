package app.game;

import java.util.Vector;

/**
 * Popup of 200 x 100 that shows a PopupData next to the point it was placed at. A tap anywhere on
 * it removes it; TextWidget shares that.
 */
public class PopupPanel extends MapLayer {
    public PopupData data;

    public PopupPanel(int x, int y, Scene scene, PopupData data) {
        this(x, y, scene);
        this.data = data;
        setSize(200, 100);
    }

    PopupPanel(int x, int y, Scene scene) {
        this.parent = scene;
        setPosition(x, y);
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
    public void paint(Graphics g) {
        drawFrame(g);
    }

    @Override
    public final void tick() {
    }
}
