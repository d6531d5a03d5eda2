/*
 * Builds and shows a small timed info panel for one WorldObject. The constructor collects the
 * object's label, two timing lines when the object qualifies, its name label and one label per
 * child. It word-wraps these into ItemGroup2 lines tagged with a kind id and sizes a Slider to the
 * line count. paint picks the font and text for each kind and fills in durations at draw time.
 * tick removes the panel from its Scene five seconds after it was built or last received an event.
 */
package app.game;

import java.util.Vector;

public final class ListScreen extends MapLayer {
    private WorldObject target;
    private Slider listBox;
    private long lastUpdate;
    private ItemGroup2[] lines;
    /**
     * Type ids whose objects get no timing lines. The same test runs in both constructor loops,
     * which must agree so that j == 1 and j == 2 land on the timing lines.
     */
    private static Vector skipCodes = new Vector();
    
    static {
        ListScreen.skipCodes.add(Integer.valueOf(37));
        ListScreen.skipCodes.add(Integer.valueOf(67));
        ListScreen.skipCodes.add(Integer.valueOf(68));
        ListScreen.skipCodes.add(Integer.valueOf(69));
        ListScreen.skipCodes.add(Integer.valueOf(70));
        ListScreen.skipCodes.add(Integer.valueOf(71));
        ListScreen.skipCodes.add(Integer.valueOf(72));
    }
    
    public ListScreen(final int n, final int n2, final Scene scene, final WorldObject target) {
        this.parent = scene;
        this.target = target;
        this.setPosition(n, n2);
        // Starts the five-second lifetime that tick checks.
        this.lastUpdate = Util.now();
        final Vector<String> vector = new Vector<String>();
        final String s = "c#yellow" + target.getInfo().label;
        vector.addElement(target.highlighted ? (s + Strings.suffix) : s);
        // The two timing lines are only ever added together, under the same condition that is
        // tested again when ids are assigned.
        if (!ListScreen.skipCodes.contains(target.typeId) && target.duration >= 0) {
            vector.addElement("c#white" + Strings.labels[0]);
            vector.addElement("c#white" + Strings.labels[1]);
        }
        if (target.getInfo().name.length() > 0) {
            vector.addElement("c#white" + target.getLabel());
        }
        for (int i = 0; i < target.children.size(); ++i) {
            vector.addElement("c#white" + ((WorldObject) target.children.get(i)).getLabel());
        }
        // Width 150 is set before wrapping because the wrap width is this.width - 20, that is 130.
        this.setSize(150, 62);
        final Vector vector2 = new Vector();
        for (int j = 0; j < vector.size(); ++j) {
            String s2 = vector.elementAt(j).toString();
            // Entry 0, the object's label, is wrapped in dialogFont and each resulting piece gets
            // id 0.
            if (j == 0) {
                final Vector wrapText = TextRenderer.wrapText(TextRenderer.dialogFont, s2, this.width - 20);
                for (int k = 0; k < wrapText.size(); ++k) {
                    vector2.add(new ItemGroup2(0, (String)wrapText.elementAt(k)));
                }
            }
            else {
                int id = 0;
                if (!ListScreen.skipCodes.contains(target.typeId) && target.duration >= 0) {
                    // Id 2 marks the full-duration line and id 3 the remaining-time line. Every
                    // other entry gets id 1.
                    if (j == 1) {
                        id = 2;
                    }
                    else if (j == 2) {
                        // For type 118 the remaining-time entry is dropped entirely, so no line
                        // carries id 3.
                        if (target.typeId == 118) {
                            continue;
                        }
                        id = 3;
                    }
                    else {
                        id = 1;
                    }
                }
                else {
                    id = 1;
                }
                final Vector wrapText2 = TextRenderer.wrapText(TextRenderer.titleFont, s2, this.width - 20);
                for (int l = 0; l < wrapText2.size(); ++l) {
                    vector2.add(new ItemGroup2(id, (String)wrapText2.elementAt(l)));
                }
            }
        }
        this.lines = new ItemGroup2[vector2.size()];
        for (int n3 = 0; n3 < vector2.size(); ++n3) {
            this.lines[n3] = (ItemGroup2)vector2.elementAt(n3);
        }
        // Fewer than four lines shrink the panel to height 49. The slider is built afterwards, so
        // its height of this.height - 10 follows the final size.
        if (this.lines.length < 4) {
            this.setSize(150, 49);
        }
        this.listBox = new Slider((byte)1, 0, 5, this.width, this.height - 10, 13, this.lines.length);
    }
    
    @Override
    public final void handleEvent(final ClickRegion clickRegion, final int n, final int n2) {
        // Any event on the list region restarts the lifetime.
        this.lastUpdate = Util.now();
    }
    
    @Override
    public final Vector createItems() {
        final Vector<ClickRegion> vector = new Vector<ClickRegion>();
        // The only region, id 1001, covers the slider's bounds.
        vector.addElement(new ClickRegion(1001, this.listBox.x, this.listBox.y, this.listBox.x + this.listBox.width, this.listBox.y + this.listBox.height, this.listBox, this));
        return vector;
    }
    
    @Override
    public final void paint(final Graphics graphics) {
        this.drawAltFrame(graphics);
        this.drawChild(graphics, this.listBox);
        for (int i = 0; i < this.lines.length; ++i) {
            final ItemGroup2 itemGroup2 = this.lines[i];
            TextRenderer textRenderer = null;
            String s = null;
            // Each line sits one slider item below the previous one, starting 5 down.
            final int n = 5 + this.listBox.itemSize * i;
            final int id = itemGroup2.id;
            if (id != 0) {
                if (id != 2) {
                    if (id != 3) {
                        // For type 113, every id-1 line shows target.getLabel() instead of its own
                        // wrapped text.
                        if (this.target.typeId == 113) {
                            textRenderer = TextRenderer.titleFont;
                            s = this.target.getLabel();
                        }
                        else {
                            textRenderer = TextRenderer.titleFont;
                            s = itemGroup2.name;
                        }
                    }
                    else {
                        textRenderer = TextRenderer.titleFont;
                        // Remaining time is recomputed every paint. For example, duration 30000
                        // with 12500 ms elapsed gives 17500 / 1000 = 17 seconds to format.
                        s = this.lines[i].name + " " + Util.formatSeconds((this.target.duration - (int)(Util.now() - this.target.startTime)) / 1000);
                    }
                }
                else {
                    textRenderer = TextRenderer.titleFont;
                    s = this.lines[i].name + " " + Util.formatSeconds(this.target.duration / 1000);
                }
            }
            else {
                textRenderer = TextRenderer.dialogFont;
                s = itemGroup2.name;
            }
            TextRenderer.drawTextWidth(textRenderer, graphics, s, 6, n, 0, -1, -16777216);
        }
        this.drawOverlay(graphics);
    }
    
    @Override
    public final void tick() {
        this.listBox.updateLayout();
        // With lastUpdate at 1000, the panel is removed on the first tick at or after time 6000.
        if (Util.now() - this.lastUpdate >= 5000L) {
            this.parent.removeWidget(this);
        }
    }
}
