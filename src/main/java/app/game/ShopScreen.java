/*
 * Shop panel, 200 by 100, showing two items read from a packet at construction, one per
 * single-cell slider. A click on a slider (code 300) highlights it, opens a focus widget for a
 * zero-priced duplicate of its item and plays a sound. Code 1000 closes the window and opens the
 * website. The highlight is reset at the start of every event.
 */
package app.game;

import java.util.Vector;

public final class ShopScreen extends ActorBase {

    public ShopScreen(final ScreenManager screenManager0, final Packet packet) {
        this.selectedIndex = -1;
        this.slots = new Slider[2];
        this.items = new Item[2];

        this.phase = 2;
        this.parentScreen = screenManager0;
        this.hasFooter = false;
        this.setSize(200, 100);
        (this.panelBackground = new BoundedFollower((byte) 0, 0, 0, this.width, this.height, 1, 1)).target = this;
        for (int i = 0; i < this.slots.length; ++i) {
            // Sliders sit 34 pixels apart, starting 30 left of centre: x is 70 and 104 for a width
            // of 200.
            this.slots[i] = new Slider((byte) 1, this.width / 2 - 30 + i * 34, 48, 30, 30, 1, 1);
        }
        try {
            // Items are read from the packet in order. If a read throws, reading stops, and any
            // later entries stay null.
            for (int n = 0; n < this.items.length; ++n) {
                (this.items[n] = new Item()).readFrom(packet);
                // With two items, item 0 gets price 10 and item 1 gets price 12.
                switch (n) {
                    case 1: {
                        this.items[n].price = 12;
                        continue;
                    }
                    case 2: {
                        this.items[n].price = 14;
                        continue;
                    }
                    case 3: {
                        this.items[n].price = 16;
                        continue;
                    }
                    case 0: {
                        this.items[n].price = 10;
                        continue;
                    }
                }
            }
        }
        catch (Exception ex) {}
    }

    @Override
    public final void handleEvent(final int n, final Object o, final Callback widget2) {
    }

    @Override
    public final void handleEvent(final ClickRegion clickRegion, final int n, final int n2) {
        // Reset on every event, so the highlight lasts only until the next event unless code 300
        // sets it again.
        this.selectedIndex = -1;
        super.handleEvent(clickRegion, n, n2);
        switch (clickRegion.code) {
            case 300: {
                // The tag is the slider index given to createNodeWithData. The price is zeroed on
                // the duplicate shown in the widget, not on items[i].
                final Item duplicate = this.items[this.selectedIndex = (Integer) clickRegion.tag].duplicate();
                duplicate.price = 0;
                this.focusWidget = UiPainter.placeNearItemOffset2(this, clickRegion, duplicate);
                SoundManager.getInstance().playSound16();
                break;
            }
            case 1000: {
                this.closeWindow();
                GameScreen2.getInstance();
                GameScreen2.openWebsite();
                break;
            }
        }
    }

    @Override
    public final Vector createItems() {
        final Vector vector = new Vector();
        for (int i = 0; i < this.slots.length; ++i) {
            // Each slider's node carries code 300 and its index as data, which handleEvent reads
            // back as the tag.
            vector.addElement(this.slots[i].createNodeWithData(300, this, i));
        }
        vector.addElement(this.panelBackground.createNodeAt(-9999, this));
        return vector;
    }

    @Override
    public final void paint(final Graphics ba) {
        this.drawFrame(ba);
        TextRenderer.drawTextAt(TextRenderer.titleFont, ba, Strings.shopTitle, this.width / 2, 25, 2, -2560, -10275328);
        for (int i = 0; i < this.slots.length; ++i) {
            final Slider slider = this.slots[i];
            // The slider whose index equals selectedIndex is drawn highlighted.
            UiPainter.drawItem(ba, slider.x, slider.y, this.items[i], this.selectedIndex == i);
        }
    }

    @Override
    public final void tick() {
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i].updateLayout();
        }
    }

    private Slider[] slots;
    private Item[] items;
    private int selectedIndex;
}
