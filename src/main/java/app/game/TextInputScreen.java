/*
 * Small 220 by 125 dialog that shows the current unit's points and a hint, and collects a value of
 * up to 12 characters. Pressing the OK action, code 100, sends the value as a short in a move
 * packet and closes the dialog. A click region covering the whole panel is added to the base
 * regions.
 */
package app.game;

import java.util.Vector;

public final class TextInputScreen extends ActorBase {
    private StatusLabel input;

    public TextInputScreen(ScreenManager display) {
        this.phase = 2;
        this.parentScreen = display;
        this.hasFooter = false;
        this.setSize(220, 125);
        input = new StatusLabel(85, 40, 100, "", this, 0, 2, 0);
        // Input is capped at 12 characters.
        input.maxLength = 12;
        addComponent(input);
        createActionButton(Strings.current.okLabel, 100);
    }


    public final void handleEvent(ClickRegion region, int x, int y) {
        super.handleEvent(region, x, y);
        try {
            switch (region.code) {
                case 100:
                    try {
                        // The value is sent as a short and the dialog closes. Any exception while
                        // reading or sending shows the error text instead.
                        Packet p = Packet.createMovePacket((byte) -95);
                        p.writeShort(input.getShortValue());
                        p.sendIfConnected();
                        this.close();
                    } catch (Exception e) {
                        Game.instance().hud.showMessage(Strings.current.inputErrorText, -1);
                    }
            }
        } catch (Exception exc) {
        }

    }

    public final void tick() {
    }

    public final void paint(Graphics g) {
        drawBackground(g);
        // The points line is the prefix, the formatted ap of the current unit and the suffix.
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, (new StringBuilder()).append(Strings.current.pointsPrefix).append(Util.formatNumber(Unit.current().ap)).append(Strings.current.pointsSuffix).toString(), 30, 28, 0, -1, -16777216);
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.current.inputHint, 30, 50, 0, -1, -16777216);
    }

    public final Vector createItems() {
        Vector items = super.createItems();
        // The region spans the full dialog with code 0, so clicks anywhere on the panel reach
        // handleEvent.
        items.addElement(new ClickRegion(0, 0, 0, this.width, this.height, this.panelBackground, this));
        return items;
    }

    public final void handleEvent(int i, Object obj, Callback callback) {
    }

}
