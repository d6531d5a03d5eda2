package app.game;

import java.util.Vector;

// Pop-up panel that lists the labels of a `ListData` object in a slider.
// A label may carry a sub-list of alternates that is shown when it is picked.
public final class ListPanel2 extends MapLayer {

    // The slider managing visibility & selection
    private Slider        layout2;
    // Countdown before the panel closes itself after a click.
    private int           closeTimer;
    /**
     * Holds the name part of each source label; replaced by the picked sub-list on drill-down.
     */
    private String[]      labels;
    /**
     * An entry stays null when its source label has no comma.
     */
    private String[][]    subLabels;
    private ListData      data;
    /**
     * Caps only the panel height; the slider still holds every label.
     */
    private int           visibleRows = 8;

    public ListPanel2(int parentX, int parentY, Scene library, ListData source) {
        this.parent = library;
        this.data   = source;
        setPosition(parentX, parentY);

        labels   = new String[source.labels.length];
        subLabels = new String[source.labels.length][];
        for (int i = 0; i < source.labels.length; i++) {
            // Labels may carry comma-separated alternates: "Name,alt1,alt2"
            String[] parts = Util.split(source.labels[i], ",");
            // The text before the first comma is the shown name.
            labels[i] = parts[0];
            if (parts.length > 1) {
                subLabels[i] = new String[parts.length - 1];
                for (int j = 1; j < parts.length; j++) {
                    subLabels[i][j - 1] = parts[j];
                }
            }
        }
        layoutRows();
    }

    private void layoutRows() {
        int rowH  = 18;
        // Height follows at most visibleRows rows, e.g. 12 labels give 8 * 18 = 144, and the panel
        // is 154 tall.
        int count = labels.length > visibleRows ? visibleRows : labels.length;
        int height = rowH * count;
        setSize(110, height + 10);
        for (int i = 0; i < labels.length; i++) {
            // Width only grows, to the widest label plus 20, so a drill-down never narrows the
            // panel.
            int needed = 20 + TextRenderer.getTextWidthNoPad(TextRenderer.titleFont, labels[i]);
            if (needed > width) width = (short) needed;
        }
        // A new slider is built on every layout, so any earlier selection is dropped.
        layout2 = new Slider((byte) 1, 5, 5, width - 10, height, rowH, labels.length);
    }

    /** A row was tapped.  Either drill into a sub-list, or fire the
        backing action. */
    public final void handleEvent(ClickRegion node, int localX, int localY) {
        Slider list = node.anchor;
        int clicked = list.selected;
        // A negative index means no row is selected.
        if (clicked < 0) return;

        // Sub-list drill-down: only valid when no parent selection exists
        if (data.selection == -1
                && subLabels[clicked] != null
                && subLabels[clicked].length > 0) {
            // The parent row must be stored before labels is swapped, because the sub-list loses
            // the link back to it.
            data.selection = clicked;
            labels = subLabels[clicked];
            list.selected = -1;
            layoutRows();
            return;
        }

        short resolved;
        if (data.selection == -1) {
            // Top-level pick: icons[] is keyed directly by row
            resolved = data.icons[clicked];
        } else {
            // Drill-down pick: the action comes from the parent row
            // remembered in data.selection, which then stores the sub-row.
            resolved = data.icons[data.selection];
            // data.selection now holds the sub-row, so it is no longer -1 and no further
            // drill-down happens.
            data.selection = clicked;
        }
        node.code = resolved;
        parent.notifyAction(node.code, data, this);
        // tick counts this down and removes the panel on the fourth tick after the click.
        closeTimer = 4;
    }

    public final Vector createItems() {
        Vector nodes = new Vector();
        // Single region covering the whole list view.
        nodes.addElement(layout2.createNodeAt(data.type, parent));
        return nodes;
    }

    public final void paint(Graphics g) {
        int saveX = g.translateX;
        int saveY = g.translateY;

        drawFrame(g);
        drawChild(g, layout2);

        for (int i = 0; i < layout2.itemCount; i++) {
            // The selected row gets a highlight and gold text; the pending row is drawn one pixel
            // lower and to the right.
            if (layout2.selected == i) {
                Icons.drawIcon(g, 0xffffffff,
                    layout2.itemSize * i, layout2.width + 2, layout2.itemSize);
                TextRenderer.drawTextWidth(TextRenderer.titleFont, g, labels[i],
                    5, 7 + (layout2.itemSize * i), 0, 0xfffbbe26, 0xff000000);
            } else if (layout2.pending == i) {
                Icons.drawIcon(g, 0,
                    layout2.itemSize * i, layout2.width, layout2.itemSize - 1);
                TextRenderer.drawTextWidth(TextRenderer.titleFont, g, labels[i],
                    6, 8 + (layout2.itemSize * i), 0, 0xffffe6a8, 0xff000000);
            } else {
                TextRenderer.drawTextWidth(TextRenderer.titleFont, g, labels[i],
                    5, 7 + (layout2.itemSize * i), 0, 0xffffe6a8, 0xff000000);
            }
        }

        drawOverlay(g);
        // The saved translation is restored so the slider's extra drawing lines up with the panel
        // origin.
        setOrigin(g, saveX, saveY);
        layout2.drawChild(g, this, 0);
    }

    public final void tick() {
        layout2.updateLayout();
        // Zero means no close is pending.
        if (closeTimer > 0) {
            if (closeTimer == 1) {
                parent.removeWidget(this);
                return;
            }
            --closeTimer;
        }
    }

}
