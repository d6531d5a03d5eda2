/*
 * A two-tab item panel where, while items.count is 0, the player fills three ingredient slots and
 * asks the server for a craft. Slot clicks reach handleEvent with codes 1001 to 1003 from
 * createItems; each one sets mode2 and shows either a hint or the slot's item. The code 0 button
 * runs confirmCraft, which checks the slots, asks through a dialog that calls back with code 2001,
 * and then sends a packet. tick drives the slot selectors, the particle emitter and the blink
 * countdown, and paint draws the slots, their names and the alert from that state.
 */
package app.game;

import java.util.Vector;

public final class CraftScreen extends ItemTabPanel {
    /**
     * Frames left in which the alert blinks. confirmCraft sets it to 50 while alertShown is set,
     * and tick counts it down to 0, after which paint shows the alert steadily.
     */
    private int blinkTimer;
    /**
     * While set, confirmCraft only restarts the blink and sends nothing, and the next selectItem
     * clears it along with all three slots.
     */
    public boolean alertShown;
    /**
     * Drawn centered on the second slot; tick drops it once isHeld reports true.
     */
    public Emitter particles;
    /**
     * Selectors for the three slots: two side by side 80 pixels apart, and the third centered
     * between them 45 pixels lower.
     */
    private GridSelector[] slots6;
    private Button backButton;
    // The three ingredient slots; returned to their containers on close.
    public Item[] ingredients;
    // The recipe code of the craft this screen was opened for (60 to 63 and 68 to 71 take one
    // equipment kind each).
    public byte recipe;

    public CraftScreen(ScreenManager manager) {
        super(manager, new String[]{Resources.NameTranslations.craftLabel, Resources.NameTranslations.otherTabLabel});
        // Both fields name one array, so slots filled through the inherited pendingCells are the
        // ingredients read here.
        this.ingredients = this.pendingCells = new Item[3];
        this.slots6 = new GridSelector[3];
        this.slots6[0] = new GridSelector((byte)1, 94, this.getItemHeight() + 20, 30, 30, 30, 1, 1);
        this.slots6[1] = new GridSelector((byte)1, 174, this.getItemHeight() + 20, 30, 30, 30, 1, 1);
        this.slots6[2] = new GridSelector((byte)1, 134, this.getItemHeight() + 65, 30, 30, 30, 1, 1);
        // Its click code 0 is what handleEvent treats as the craft request.
        this.backButton = this.newLabel(this.width - 70, this.height - 33, Resources.NameTranslations.craftLabel, this, 0, -8);
        this.addRowEntry(this.backButton, 0);
    }

    /**
     * Clears the selection on all three slots, then sets it on s. Callers pass s.anchor.selected,
     * which is read before the loop, so that selector keeps its own index while the others are
     * cleared.
     */
    private void selectCell(Slider s, int index) {
        for(int i = 0; i < this.slots6.length; ++i) {
            this.slots6[i].selected = -1;
        }

        s.selected = index;
    }

    /**
     * Checks run in order. A shown alert only restarts the 50-frame blink, any empty slot gives a
     * chat prompt, and the first two ingredients must have equal cost or a mismatch message is
     * sent. With askFirst the player gets a confirm dialog whose code 2001 calls back here with
     * askFirst false.
     */
    private void confirmCraft(boolean askFirst) {
        try {
            if (this.alertShown) {
                this.blinkTimer = 50;
            } else if (this.ingredients[0] == null || this.ingredients[1] == null || this.ingredients[2] == null) {
                Game.getInstance().screenManager.sendChatMessage(Resources.NameTranslations.selectIngredientsText, -65536);
            } else if (this.ingredients[0].getData().cost == this.ingredients[1].getData().cost) {
                if (askFirst) {
                    Game.getInstance().screenManager.showConfirmDialog(Resources.NameTranslations.ingredientLabel + " " + Util.format(Resources.NameTranslations.confirmFormat, Resources.NameTranslations.craftLabel.toLowerCase()), 2001, this);
                    return;
                }

                // Packet layout after the type byte: slot 0 id and quantity, slot 1 id and
                // quantity, then only the quantity of slot 2.
                Packet p = Packet.createMovePacket((byte)-43);
                p.writeByte(this.ingredients[0].id);
                p.writeInt(this.ingredients[0].quantity);
                p.writeByte(this.ingredients[1].id);
                p.writeInt(this.ingredients[1].quantity);
                p.writeInt(this.ingredients[2].quantity);
                p.sendIfConnected();
            } else {
                Game.getInstance().screenManager.sendChatMessage(Resources.NameTranslations.mismatchMessage, -65536);
            }
        } catch (Exception e) {
            // Any exception while checking or building the packet is logged and not rethrown.
            Util.logError(e);
        }

    }

    @Override
    public final void handleEvent(ClickRegion s, int x, int y) {
        // With items.count equal to getItemCount, code 0 closes the panel through the superclass
        // before the normal handling below runs.
        if (this.items.count == this.getItemCount() && s.code == 0) {
            super.onClosed();
        }

        super.handleEvent(s, x, y);
        // Slot codes are handled only while items.count is 0, the same state in which createItems
        // adds the slot nodes and paint draws them.
        if (this.items.count == 0) {
            switch(s.code) {
                case 0:
                    // The first press only asks; sending waits for code 2001.
                    this.confirmCraft(true);
                    break;
                // Codes 1001 to 1003 match the 1001 + i codes that createItems gives the slots.
                // The mode is 1-based, so code 1001 maps to slot 1 and ingredients[0].
                case 1001:
                    this.mode2 = 1;
                    this.selectCell(s.anchor, s.anchor.selected);
                    if (this.ingredients[0] == null) {
                        // An empty slot shows a text hint 32 pixels right of its anchor; a filled
                        // slot shows the item's own widget.
                        this.focusWidget = UiPainter.placeTextWidget(Resources.NameTranslations.firstSlotHint, this, s.anchor.x + 32, s.anchor.y, 100);
                    } else {
                        this.focusWidget = UiPainter.placeInGridCell(s, this, this.ingredients[0]);
                    }
                    break;
                case 1002:
                    this.mode2 = 2;
                    this.selectCell(s.anchor, s.anchor.selected);
                    if (this.ingredients[1] == null) {
                        this.focusWidget = UiPainter.placeTextWidget(Resources.NameTranslations.secondSlotHint, this, s.anchor.x + 32, s.anchor.y, 100);
                    } else {
                        this.focusWidget = UiPainter.placeInGridCell(s, this, this.ingredients[1]);
                    }
                    break;
                case 1003:
                    this.mode2 = 3;
                    this.selectCell(s.anchor, s.anchor.selected);
                    if (this.ingredients[2] == null) {
                        this.focusWidget = UiPainter.placeTextWidget(Resources.NameTranslations.thirdSlotHint, this, s.anchor.x + 32, s.anchor.y, 100);
                    } else {
                        this.focusWidget = UiPainter.placeInGridCell(s, this, this.ingredients[2]);
                    }
                    break;
                // Sent by the confirm dialog that was opened with this screen as listener; this
                // pass sends the packet.
                case 2001:
                    this.confirmCraft(false);
            }
        }

    }

    @Override
    public final Vector createItems() {
        Vector items = super.createItems();
        // Slot nodes are appended after the superclass entries, and only in the items.count 0
        // state.
        if (this.items.count == 0) {
            for(int i = 0; i < this.slots6.length; ++i) {
                items.addElement(this.slots6[i].createNode(1001 + i, this));
            }
        }

        return items;
    }

    @Override
    public final void onClosed() {
        super.onClosed();
    }

    @Override
    public final void paint(Graphics g) {
        try {
            // With no items the empty-title dialog replaces the normal panel, but the craft layout
            // below is still drawn over it when items.count is 0.
            if (this.getItemCount() <= 0) {
                this.drawDialog(g, this.x, this.y, this.width, this.height, Resources.NameTranslations.emptyTitle, (byte)2, this.hasFooter);
            } else {
                super.paint(g);
            }

            if (this.items.count == 0) {
                TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Resources.NameTranslations.selectIngredientsText, (this.width - 8) / 2 + 4, this.getItemHeight() + 11, 2, -10831436, -16777216);
                GridSelector s = this.slots6[0];
                UiPainter.drawItemLabeled(g, s.x, s.y, this.ingredients[0], s.selected >= 0, Resources.NameTranslations.ingredientLabel);
                s = this.slots6[1];
                UiPainter.drawItemLabeled(g, s.x, s.y, this.ingredients[1], s.selected >= 0, Resources.NameTranslations.ingredientLabel);
                s = this.slots6[2];
                UiPainter.drawItemLabeled(g, s.x, s.y, this.ingredients[2], s.selected >= 0, Resources.NameTranslations.thirdSlotLabel);
                // frameCount / 3 % 3 steps through 0, 1 and 2, so the icon moves from x 142 to 140
                // every three frames and then jumps back. For frameCount 7 the offset is 2 and x
                // is 140.
                Icons.drawIcon(g, 95, 0, 142 - Game.getInstance().frameCount / 3 % 3, this.getItemHeight() + 25, 20);
                // Names appear under the two top slots only; the third slot shows no name.
                if (this.ingredients[0] != null) {
                    TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, "(" + this.ingredients[0].getDisplayName() + ")", 108, this.getItemHeight() + 60, 33, -1, -16777216);
                }

                if (this.ingredients[1] != null) {
                    TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, "(" + this.ingredients[1].getDisplayName() + ")", 188, this.getItemHeight() + 60, 33, -1, -16777216);
                }

                // blinks while the timer runs, then stays visible
                if (this.alertShown && (this.blinkTimer > 0 && Game.getInstance().frameCount % 12 > 6 || this.blinkTimer == 0)) {
                    // frameCount % 12 > 6 holds for remainders 7 to 11, so during the countdown
                    // the alert is visible 5 frames out of every 12.
                    TextRenderer.drawTextWidth(TextRenderer.titleFont, g, Util.format(Resources.NameTranslations.alertFormat, Resources.NameTranslations.craftLabel.toLowerCase()), this.width / 2, this.getItemHeight() + 108, 2, -2560, -16777216);
                }

                if (this.particles != null) {
                    // Adding half of itemSize to the slot position centers the emitter on the
                    // second slot.
                    GridSelector slot = this.slots6[1];
                    this.particles.paintChildrenAt(g, slot.x + slot.itemSize / 2, slot.y + slot.itemSize / 2);
                }
            }

        } catch (Exception e) {
            Util.logError(e);
        }
    }

    @Override
    public final void tick() {
        try {
            super.tick();
            // Outside the craft state the cells are rebuilt every tick, and the selectors are not
            // updated.
            if (this.items.count == 0) {
                for(int i = 0; i < this.slots6.length; ++i) {
                    this.slots6[i].update();
                }
            } else {
                this.rebuildCells();
            }

            // Ticks and prunes the emitter, then drops it once isHeld is true so that paint stops
            // drawing it.
            if (this.particles != null) {
                this.particles.tickRemove();
                if (this.particles.isHeld()) {
                    this.particles = null;
                }
            }

            // Stops at 0, which paint reads as the steady alert.
            if (this.blinkTimer > 0) {
                --this.blinkTimer;
            }

        } catch (Exception e) {
            Util.logError(e);
        }
    }

    @Override
    public final void selectItem(int i) {
        // After a craft alert, picking any item clears the alert and empties all three slots, so
        // the next craft starts from empty ones.
        super.selectItem(i);
        if (this.alertShown) {
            this.alertShown = false;

            for(int slot = 0; slot < this.ingredients.length; ++slot) {
                this.ingredients[slot] = null;
            }
        }

    }

    @Override
    public final void setCells(Item[] data) {
        // Appends only non-null items whose isUsable is true. cellList is not cleared here, and a
        // null data array throws.
        for(int i = 0; i < data.length; ++i) {
            Item item;
            if ((item = data[i]) != null && item.isUsable()) {
                this.cellList.add(data[i]);
            }
        }

    }
}
