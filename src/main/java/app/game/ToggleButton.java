/*
 * A checkbox widget: a box icon with a text label, sized to the text, that flips checked on each
 * click and reports the new value to its parent scene. It takes part only while neither focused
 * nor enabled2 is set: createItems then emits one click region with its command id, and
 * handleEvent then flips and notifies. paint draws nothing when enabled2 is set and otherwise
 * picks highlight or focus drawing states from isInteractive and focused.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.Vector;

public final class ToggleButton extends Widget {

    public boolean checked;
    public boolean selectable;
    public boolean smallFont;
    /**
     * Icon of the box; the check mark is icon 9, drawn over it.
     */
    private short iconId = 8;
    private String text3;
    private int commandId;

    public ToggleButton(int x, int y, String text, Scene parent, int commandId) {
        this.text3 = text;
        this.parent = parent;
        this.commandId = commandId;
        setPosition(x, y);
        updateSize(false);
    }

    /**
     * True only when neither focused nor enabled2 is set, and either selectable or flag 0 is set;
     * paint uses it to pick the highlighted look.
     */
    private boolean isInteractive() {
        if (!focused && !enabled2) {
            return selectable ? true : hasFlag(0);
        }
        return false;
    }

    private void updateSize(boolean small) {
        smallFont = small;
        int w;
        if (parent instanceof ScaledScene) {
            // In a ScaledScene the width comes from the graphics font, divided by uiScale;
            // otherwise from TextRenderer. 20 px are added for the box, and the height is fixed at
            // 16.
            w = Graphics.getStringWidth(small ? 5 : 0, text3) / Game.getState().uiScale;
        } else {
            w = TextRenderer.getTextWidth(small ? TextRenderer.shadowFont : TextRenderer.titleFont, text3);
        }
        w += 20;
        setSize(w, 16);
    }

    @Override
    public final void handleEvent(ClickRegion region, int x, int y) {
        if (!focused && !enabled2) {
            // The flipped value is passed as data, so for ids PopupMenu.notifyAction does not
            // handle itself, it reaches the parent's three-argument handleEvent.
            boolean isChecked = checked ^= true;
            parent.notifyAction(region.code, isChecked, this);
            UiManager.getInstance().playSound16();
        }
    }

    @Override
    public final void tick() { }

    @Override
    public final Vector createItems() {
        Vector vector = new Vector();
        if (!focused && !enabled2) {
            // No region while focused or enabled2 is set, so clicks never reach handleEvent then.
            vector.addElement(new ClickRegion(commandId, 0, 0, width, height, null, this));
        }
        return vector;
    }

    @Override
    public final void paint(Graphics g) {
        if (!enabled2) {
            short icon = iconId;
            // State 30 wraps the box when interactive and the focus state when focused; each push
            // is matched by a pop under the same test.
            if (isInteractive()) {
                g.pushState(30);
            } else if (this.focused) {
                g.pushFocusState();
            }
            Icons.drawIcon(g, icon, 0, 0, 0, 20);
            if (isInteractive()) {
                g.popState();
            } else if (this.focused) {
                g.popFocusState();
            }
            BitmapFont font = Graphics.getFont(smallFont ? 5 : 0);
            String label;
            int textX;
            int textY;
            int textColor;
            // Interactive labels sit one pixel right of and below the normal (20, 7).
            if (isInteractive()) {
                label = text3;
                textX = 21;
                textY = 8;
                textColor = -1;
            } else {
                boolean isFocused = this.focused;
                label = text3;
                textX = 20;
                textY = 7;
                if (isFocused) {
                    textColor = -4868683;
                } else {
                    textColor = -1;
                }
            }
            TextRenderer.drawText(font, g, label, textX, textY, 0, textColor, -16777216);
            if (checked) {
                if (this.focused) {
                    g.pushFocusState();
                }
                Icons.drawIcon(g, 9, 0, 2, 3, 20);
                if (this.focused) {
                    g.popFocusState();
                }
            }
        }
    }

    public final void setText(String text) {
        this.text3 = text;
        // Re-measures at the current font size so the click region follows the new text.
        updateSize(smallFont);
    }

    public final boolean isAvailable() {
        // Reads enabled, a different field from the enabled2 that gates clicks and painting.
        return enabled;
    }

    public final boolean isOpen() {
        return checked;
    }

    public final void placeAt(int x, int y) {
        setPosition(x, y);
    }
}
