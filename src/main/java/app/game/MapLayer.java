/*
 * Static helpers pair each non-null button with a one-row slider of the same bounds, matched by
 * array index; on each update a button turns active exactly when its slider's pending value is not
 * -1. The instance methods paint the panel frame and the buttons.
 */
package app.game;

public abstract class MapLayer extends Widget {
    public static void updateSlots(Button[] buttons, Slider[] grids) {
        // Runs over grids.length and skips null buttons, which match the null sliders that
        // createGrids leaves.
        for (int i = 0; i < grids.length; ++i) {
            if (buttons[i] != null) {
                grids[i].updateLayout();
                if (grids[i].pending != -1) {
                    buttons[i].active = true;
                } else {
                    buttons[i].active = false;
                }
            }
        }
    }

    public static Slider[] createGrids(Button[] buttons) {
        Slider[] grids = new Slider[buttons.length];

        for (int i = 0; i < grids.length; ++i) {
            if (buttons[i] != null) {
                grids[i] = new Slider((byte)1, buttons[i].x, buttons[i].y, buttons[i].width, buttons[i].height, buttons[i].height, 1);
            }
        }

        return grids;
    }

    public final void drawFrame(Graphics g) {
        drawPanelStyled(g, 0, 0, this.width, this.height, 61, 22, 23, 1, 1);
    }

    public final void drawItems(Graphics g, Button[] items, int ox, int oy) {
        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null) {
                // The origin is reset for every item, so each translate is relative to ox, oy and
                // not to the previous item.
                setOrigin(g, ox, oy);
                Point item = items[i];
                g.translate(item.x, item.y);
                items[i].paint(g);
            }
        }
    }

    public final void drawAltFrame(Graphics g) {
        drawPanelStyled(g, 0, 0, this.width, this.height, -11, 22, 23, 1, 1);
    }
}
