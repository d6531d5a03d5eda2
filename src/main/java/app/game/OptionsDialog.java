/*
 * Asks for a time of day with an hour list (0 to 23) and a minute list in steps of 5 (0 to 55).
 * Both lists start on the scene's current hour and minute when those are not negative. Apply sends
 * the two lists' model.count values and closes the dialog.
 */
package app.game;

import java.util.Vector;

public final class OptionsDialog extends ActorBase {

    private GridScene scene;
    private ScrollList hourSlider;
    private ScrollList minuteSlider;

    public OptionsDialog(ScreenManager ui) {
        // Requires the current screen to be a GridScene, or the cast throws.
        scene = (GridScene) ui.current;
        phase = 2;
        parentScreen = ui;
        hasFooter = false;
        showAt(220, 110);
        addFooterButton(Strings.Strings.applyLabel, 100);
        short min = 0;
        short max = 23;
        short step = 1;
        // (23 - 0) / 1 + 1 gives 24 entries, so each hour's index equals its value.
        short[] data = new short[(max - min) / step + 1];
        String[] names = new String[data.length];
        for( short l = 0; l < data.length; l += step ) {
            names[l] = min + l + "";
            data[l] = (short) (l + min);
        }

        hourSlider = createScrollList(24, 40, 50, 5, new ListData(100, data, names), this, 0);
        // Because index equals hour, the scene's hour can be selected directly.
        if( scene.hour >= 0 ) {
            hourSlider.setSelected(scene.hour);
        }
        min = 0;
        max = 55;
        step = 5;
        // (55 - 0) / 5 + 1 gives 12 entries: 0, 5, ..., 55.
        data = new short[(max - min) / step + 1];
        names = new String[data.length];
        for( short l = 0; l < data.length; l++ ) {
            data[l] = (short) (min + l * step);
            names[l] = "" + data[l];
        }
        minuteSlider = createScrollList(72 + 36 + 6, 40, 50, 5, new ListData(101, data, names), this, 0);
        if( scene.minute >= 0 ) {
            // Divides by 5 to turn minutes into an index: minute 35 selects index 7.
            minuteSlider.setSelected(scene.minute / 5);
        }
    }

    @Override
    public final void handleEvent(int i, Object obj, Callback k) {
    }

    @Override
    public final void handleEvent(ClickRegion region, int i, int i2) {
        super.handleEvent(region, i, i2);
        try {
            switch( region.code ) {
                case 100: {
                    // A send failure is caught here so close still runs.
                    try {
                        Packet p = Packet.createMovePacket((byte) -9);
                        p.writeByte(hourSlider.model.count);
                        p.writeByte(minuteSlider.model.count);
                        p.sendIfConnected();
                    } catch( Exception exception ) {
                    }
                    close();
                    break;
                }
            }
        } catch( Exception exception ) {
        }
    }

    @Override
    public final Vector createItems() {
        Vector v = super.createItems();
        // Adds a region covering the whole dialog with panelBackground.
        v.addElement(new ClickRegion(0, 0, 0, width, height, panelBackground, this));
        return v;
    }

    @Override
    public final void paint(Graphics g) {
        drawFrame(g);
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.Strings.timePrompt, 10, 10 * 2, 0, -1, 0xFF000000);
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.Strings.hourLabel, (hourSlider.x + hourSlider.width) + 5, minuteSlider.y + 8, 0, -1, 0xFF000000);
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.Strings.minuteLabel, (minuteSlider.x + minuteSlider.width) + 5, minuteSlider.y + 8, 0, -1, 0xFF000000);
    }

    @Override
    public final void tick() {
    }

}
