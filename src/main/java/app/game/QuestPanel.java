/*
 * Clickable panel listing at most the first six roster entries of the client's inventory. tick
 * watches the entry count and, when it changes, resizes the panel and clears rendered; paint then
 * redraws the frame, icons and names into a static cached bitmap once, and after that only blits
 * it while Client.effectsE is open. A click pushes a new BattleScreen.
 */
package app.game;

import com.badlogic.gdx.graphics.Pixmap;

import java.util.Vector;

public final class QuestPanel extends Widget {
    /**
     * The last row count seen by this panel.
     */
    private int lastCount = 0;
    private boolean rendered;
    /**
     * Static, so every instance draws into and replaces this one bitmap.
     */
    public static Bitmap cachedImage;

    public QuestPanel(int x, int y, int width, int height, Scene parent) {
        this.setPosition(x, y);
        this.setSize(90, 32);
        this.parent = parent;
        this.rendered = false;
    }

    @Override
    public final Vector createItems() {
        Vector items = new Vector();
        if (!Client.getInstance().effectsE.isAvailable()) {
            return items;
        } else {
            // The region covers the whole panel and carries code 4000, handled in handleEvent
            // below.
            items.addElement(new ClickRegion(4000, 0, 0, this.width, this.height, null, this));
            return items;
        }
    }

    @Override
    public final void handleEvent(ClickRegion item, int pressType, int holdTicks) {
        if (item.code == 4000) {
            BattleScreen.savedState = 0;
            Client.getInstance().pushScreen(new BattleScreen(Client.getInstance()));
            UiManager.getInstance().playSound0();
            UiManager.getInstance().restartSound1();
        }

    }

    @Override
    public final void onInit() {
        super.onInit();
    }

    @Override
    public final void tick() {
        int count = 0;
        if (Client.getInstance().inventory != null) {
            count = Client.getInstance().inventory.entries.size();
        }

        // The count is capped at six, matching the rows that paint draws.
        if (count > 6) {
            count = 6;
        }

        if (count != lastCount) {
            lastCount = count;
            // Height is 16 per row with a floor of 32: four entries give 64, one gives 32.
            // lastCount starts at 0, so an empty list keeps the constructor's height of 32.
            count *= 16;
            if (count < 32) {
                count = 32;
            }

            this.setSize(this.width, count);
            // Clearing rendered makes the next paint rebuild the cached image at the new size.
            this.rendered = false;
        }

        // A pointer last seen inside the panel switches the panel controller off.
        if (Util.containsPoint(this.x, this.y, this.x + this.width, this.y + this.height, Game.getGame().panelController.lastX, Game.getGame().panelController.lastY)) {
            Game.getGame().panelController.active = false;
        }

    }

    @Override
    public final void paint(Graphics g) {
        try {
            if (!this.rendered) {
                // The flag is set before drawing, so a failure partway is not retried until the
                // count changes again.
                this.rendered = true;
                // The previous cache is discarded before a new one is allocated in device pixels,
                // width and height times Game.scale.
                Storage.discard(cachedImage);
                cachedImage = Bitmap.create(this.width * Game.getGame().scale, this.height * Game.getGame().scale);
                Pixmap canvas = cachedImage.pixmap;
                Client.getInstance();
                Client.drawRoundedFrame(canvas, this, 0, 0, 0);

                try {
                    if (Client.getInstance().inventory != null && Client.getInstance().inventory.entries.size() != 0) {
                        for (int i = 0; i < Client.getInstance().inventory.entries.size() && i < 6; ++i) {
                            RosterEntry entry = (RosterEntry) Client.getInstance().inventory.entries.get(i);
                            Bitmap icon = Icons.loadIcon(entry.getSlotLevel());
                            CellRenderer frame = new CellRenderer();
                            frame.setSize(13, 13);
                            Client.getInstance();
                            // Rows sit 15 units apart, each with a 13 by 13 frame at x 3.
                            int rowY = i * 15;
                            Client.drawRoundedFrame(canvas, frame, 3, rowY + 2, 0);
                            // Copies the icon's 18 by 18 region, offset by one scale unit, into an
                            // 11 by 11 area at x 4, y rowY + 5, with every value multiplied by
                            // scale.
                            GfxUtil.drawRegion(canvas, icon.pixmap, Game.getGame().scale, Game
                                    .getGame().scale, Game.getGame().scale * 18, Game.getGame().scale * 18, Game
                                    .getGame().scale * 4, Game.getGame().scale * (rowY + 5), Game
                                    .getGame().scale * 11, Game.getGame().scale * 11, Pixmap.Blending.SourceOver);
                            TextRenderer font;
                            String text;
                            if (i == 0) {
                                font = TextRenderer.shadowFont;
                                // The first row's name gets a yellow color prefix.
                                text = "c#yellow" + entry.name;
                            } else {
                                font = TextRenderer.shadowFont;
                                text = entry.name;
                            }

                            TextRenderer.drawTextHighlight(font, canvas, text, 20, rowY + 6, 0, -1, -10275328);
                        }
                    } else {
                        TextRenderer.drawTextHighlight(TextRenderer.shadowFont, canvas, Strings.lang.emptyListLabel + " (0)", 6, 6, 0, -6488, -10275328);
                    }
                } catch (Exception e) {
                }

                // effectsE is placed at the panel's width, 14 units below its height.
                Client.getInstance().effectsE.placeAt(this.width, (short) (this.height + 14));
                Game.getGame().redrawPending = false;
            }

            // While effectsE is closed the cache is kept but not drawn.
            if (!Client.getInstance().effectsE.isOpen()) {
                Client.getInstance().effectsE.isAvailable();
                return;
            }

            g.drawImage(cachedImage, 0, 0);
        } catch (Exception e) {
        }

    }
}
