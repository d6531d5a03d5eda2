/*
 * Shows two item grids of 12 cells each, side by side, each with a gold amount and a three-mark
 * stage indicator, and runs a two-step lock exchange with the server. The left grid is the current
 * unit's side; the right grid's items, title, gold and stage are read from public fields set
 * elsewhere. The first press of the countdown control (code 1001) sets the left stage to 1 and
 * sends packet 82 with the gold and the slot numbers. Once the right side is also at a stage above
 * 0 and the countdown has almost run out, a second press sends packet 81 and sets the stage to 2.
 * tick and paint read the same stage fields to update the countdown, buttons, lock marks and info
 * boxes, and closing puts the left items back and sends packet 83.
 */
package app.game;

import java.util.Vector;

public final class FormationPanel extends CityScreen {

    /** items used in first slot */
    public Item[] firstSlots = new Item[12];
    /** items used in second slot */
    public Item[] secondSlots = new Item[12];
    /** selected slot number */
    public int pickedSlot;
    /** stage of first slot */
    public int firstStars = 0;
    /** stage of second slot */
    public int secondStars = 0;
    /**
     * Gold held by the left side; code 1002 adds it back to the current unit's gold only while
     * firstStars is still 0.
     */
    public int pendingGold = 0;
    /** gold locked in second slot */
    public int secondPendingGold = 0;
    /**
     * Pixel edge of one grid cell; each grid is 4 cells by 3, so 128 by 96 pixels at the default
     * 32.
     */
    private int cellSize = 32;
    /** panel title */
    public String secondTitle = "";
    /** countdown */
    public long deadline = Util.currentTime() + 6000;
    /** countdown label */
    private Button countdownLabel;
    /**
     * Uses code 1002, the same code as confirmButton, so its meaning depends on which row is
     * selected.
     */
    private Button startButton;

    private GridSelector firstPanel;
    private GridSelector secondPanel;
    private Button confirmButton;
    

    public FormationPanel(ScreenManager display, String title) {
        // deadline starts at creation time plus 6000 ms, although tick only shows the countdown
        // once both stages are above 0.
        super(display, new String[] {NameTranslations.current.formationTitle});

        this.secondTitle = title;

        countdownLabel =
            newLabel(width / 2 - 29, height - 31, NameTranslations.current.countdownLabelText, this, 1001, -8);
        startButton =
            newLabel(header.x - 17, header.y, NameTranslations.current.startLabelText, this, 1002, -8);

        // The left grid sits 13 pixels from the left edge, with ceilDiv(12, 4) = 3 rows of 4
        // cells.
        firstPanel = new GridSelector((byte) 1, 13, getItemHeight() + 22, cellSize * 4, cellSize * 3, cellSize, Util.ceilDiv(firstSlots.length, 4), 4);
        // The right grid mirrors the left one; for a width of 240 its x is 240 + 3 - 13 - 128 =
        // 102.
        secondPanel = new GridSelector((byte) 1, width + 3 - 13 - cellSize * 4, getItemHeight() + 22, cellSize * 4, cellSize * 3, cellSize, Util.ceilDiv(secondSlots.length, 4), 4);

        confirmButton = newLabel(firstPanel.x + firstPanel.width - 19, firstPanel.y + firstPanel.height + 7, "", this, 1002, 52);
        // Row 0 holds the confirm button and the countdown label, while the start button goes in
        // row getItemCount(), which selectItem handles separately.
        addRowEntry(confirmButton, 0);
        addRowEntry(countdownLabel, 0);
        addRowEntry(startButton, getItemCount());
        // Selecting row 0 here runs selectItem, so the start button starts out removed.
        selectItem(0);
    }

    @Override
    public final void handleEvent(ClickRegion event, int pointerX, int pointerY) {
        super.handleEvent(event, pointerX, pointerY);

        // items.count works as the active mode; mode 0 is the formation view with both grids.
        int type = items.count;
        switch(type) {
        case 0:
            switch (event.code) {
            case 1001:

                try {
                    // First press: lock the left side and report its contents.
                    if (firstStars == 0) {
                        firstStars = 1;
                        // Only filled cells are collected, in grid order, so the packet lists
                        // occupied slots only.
                        Vector selected = new Vector();
                        for (int i = 0; i < firstSlots.length; i++) {
                            if(firstSlots[i] == null) continue;
                            selected.add(firstSlots[i]);
                        }
                        // Payload is the pending gold as a short, then the item count as a byte,
                        // then each item's slot as an int.
                        Packet pm = new Packet((byte) 82);
                        pm.writeShort(pendingGold);
                        pm.writeByte(selected.size());
                        for (int i = 0; i < selected.size(); i++) {
                            Item con = (Item)selected.elementAt(i);
                            pm.writeInt(con.slot);
                        }
                        pm.sendIfConnected();

                        // When both sides are at the same stage, the countdown restarts at about
                        // six seconds.
                        if(firstStars == secondStars) {
                            deadline = Util.currentTime() + 5999;
                        }
                    }
                    else if (firstStars == 1) {
                        // The second press only counts once the right side is at a stage above 0
                        // and less than 999 ms remain, which lines up with tick showing the done
                        // text at 1000 ms or less.
                        if (secondStars > 0 && deadline < Util.currentTime() + 999) {
                            firstStars = 2;
                            new Packet((byte) 81).sendIfConnected();
                        }
                    }
                } catch (Exception e) {
                    Util.logError(e);
                }
                break;
            case 1002:
                // Gold is refunded only before locking, and it is zeroed so a repeat press cannot
                // add it twice.
                if (firstStars == 0 && pendingGold > 0) {
                    Unit.current().gold += pendingGold;
                    pendingGold = 0;
                }
                break;
            case 5001:
                // pickedSlot records which grid was clicked (1 left, 2 right), and
                // event.anchor.selected indexes that grid's array.
                pickedSlot = 1;
                focusWidget = CellRenderer.placeInGridCell(event, this, firstSlots[event.anchor.selected]);
                break;
            case 5002:
                pickedSlot = 2;
                focusWidget = CellRenderer.placeInGridCell(event, this, secondSlots[event.anchor.selected]);
                break;
            }
            break;
        default:
            // Outside mode 0, code 1002 on the last row opens the purchase screen, with this panel
            // passed in.
            if (type == getItemCount() && event.code == 1002) {
                parentScreen.pushScreen(new PurchaseScreen(parentScreen, this));
                break;
            }
        }
    }

    @Override
    public final Vector createItems() {
        Vector items = super.createItems();

        // The grid nodes are added only in mode 0, and their codes 5001 and 5002 match the cases
        // in handleEvent.
        switch (this.items.count) {
        case 0:

            // firstSlots panel
            items.addElement(firstPanel.createNodeAt(5001, this));
            // secondSlots panel
            items.addElement(secondPanel.createNodeAt(5002, this));

            break;
        }

        return items;
    }

    @Override
    public final void onClosed() {
        super.onClosed();

        int i;

        // Only left items are returned; each one goes back into the unit's items at index
        // item.slot, and its cell is cleared so a second close writes nothing.
        for (i = 0; i < firstSlots.length; i++) {
            if (firstSlots[i] != null) {
                // return item
                Unit.current().items[firstSlots[i].slot] = firstSlots[i];
                firstSlots[i] = null;
            }
        }

        try {
            // Packet 83 is sent after the items are restored, and any failure is logged, not
            // rethrown.
            Packet pm = new Packet((byte) 83);
            pm.sendIfConnected();
        }
        catch (Exception e) {
            Util.logError(e);
        }

    }

    @Override
    public final void paint(Graphics g) {
        super.paint(g);

        int type = items.count;

        switch(type) {
        case 0:
            // The clip is set to the grid so cells draw in grid-local coordinates; drawChildren
            // then draws that grid's child widgets inside the same clip.
            setPanelClip(g, firstPanel);
            for (int row = 0; row < firstPanel.itemCount; row++) {
                for (int col = 0; col < firstPanel.cellHeight; col++) {
                    // The cell index is row * cellHeight + col, which must stay below 12; for
                    // example, row 2, column 3 of a 4-wide grid gives 11.
                    CellRenderer.drawItemCell(g, col * firstPanel.itemSize, firstPanel.itemSize * row,
                            firstSlots[row * firstPanel.cellHeight + col],
                            firstPanel.cellHeight * row + col == firstPanel.selected);
                    // Once a side is locked, every one of its cells gets a lock sprite inset by 2
                    // pixels.
                    if (firstStars > 0) {
                        // mark cells as locked
                        SpriteRenderer.drawSprite(g, -13, 0, col * firstPanel.itemSize + 2, firstPanel.itemSize * row + 2, 25, 25);
                    }
                }
            }
            drawChildren(g);
            setPanelClip(g, secondPanel);
            for (int row = 0; row < secondPanel.itemCount; row++) {
                for (int col = 0; col < secondPanel.cellHeight; col++) {
                    CellRenderer.drawItemCell(g, col * secondPanel.itemSize, secondPanel.itemSize * row,
                            secondSlots[row * secondPanel.cellHeight + col],
                            secondPanel.cellHeight * row + col == secondPanel.selected);
                    if (secondStars > 0) {
                        SpriteRenderer.drawSprite(g, -13, 0, col * secondPanel.itemSize + 2, secondPanel.itemSize * row + 2, 25, 25);
                    }
                }
            }
            drawChildren(g);
            // draw first panel
            int panelX = firstPanel.x;
            int panelY = firstPanel.y;
            int panelH = firstPanel.height;
            int panelW = firstPanel.width - 3;
            int centerX = panelX + firstPanel.width / 2;
            int y = panelY + panelH + 5;
            // The name is centred 10 pixels above the grid, since y - panelH - 15 works out to
            // panelY - 10.
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Unit.current().name, centerX,
                  y - panelH - 15,
                  2, -1, -16777216);

            // The info box starts 5 pixels below the grid and is 18 pixels high.
            drawPanelCore(g, panelX, y, panelW, 18, 46, 22, 23, 1, 1, 180);
            panelX += 2;
            y += 9;
            CellRenderer.drawIconForType(g, panelX, y, "", (byte)0);
            // The three marks are 30 pixels apart, and mark j is filled when stars >= j: stage 0
            // fills one, stage 1 fills two, stage 2 fills all three.
            for (int j = 0; j < 3; j++) {
                IconRenderer.draw(g, 10, 0, panelX + 22 + 30 * j, y + 35, 6);
                if (firstStars >= j) {
                    IconRenderer.draw(g, 11, 0, panelX + 26 + 30 * j, y + 35, 6);
                }
            }
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.formatGold(pendingGold), panelX + 28, y, 20,
                -3089954, -16777216);
            // The percent line appears only while gold is pending.
            if (pendingGold > 0) {
                // draw pending item
                TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.current.percentPrefix + " 1%", panelX, y + 18,
                                            0, -3089954, -16777216);
                CellRenderer.drawIconForType(g, panelX, y + 18, NameTranslations.current.percentPrefix + " 1%", (byte) 0);
            }

            // draw second panel
            panelX = secondPanel.x;
            // The right panel uses the same layout, with secondTitle, secondStars and
            // secondPendingGold.
            panelY = secondPanel.y;
            panelH = secondPanel.height;
            panelW = secondPanel.width - 3;
            centerX = panelX + secondPanel.width / 2;
            y = panelY + panelH + 5;
            
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, secondTitle, centerX,
                  y - panelH - 15,
                  2, -1, -16777216);

            drawPanelCore(g, panelX, y, panelW, 18, 46, 22, 23, 1, 1, 180);
            panelX += 2;
            y += 9;
            CellRenderer.drawIconForType(g, panelX, y, "", (byte)0);

            for (int j = 0; j < 3; j++) {
                IconRenderer.draw(g, 10, 0, panelX + 22 + 30 * j, y + 35, 6);
                if (secondStars >= j) {
                    IconRenderer.draw(g, 11, 0, panelX + 26 + 30 * j, y + 35, 6);
                }
            }

            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.formatGold(secondPendingGold), panelX + 28, y, 20,
                    -3089954, -16777216);
            if (secondPendingGold > 0) {
                // draw pending item
                TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.current.percentPrefix + " 1%", panelX, y + 18,
                                     0, -3089954, -16777216);
                CellRenderer.drawIconForType(g, panelX, y + 18, NameTranslations.current.percentPrefix + " 1%", (byte) 0);
            }
            break;
        }
    }

    @Override
    public final void tick() {
        super.tick();

        switch (items.count) {
        case 0:
            // After locking, both buttons are removed again on every tick.
            if (firstStars > 0) {
                // lock view
                removeWidget(confirmButton);
                removeWidget(startButton);
            }
            // collapse grid selectors
            firstPanel.update();
            secondPanel.update();
            break;
        default:
            // In other modes the cell list is rebuilt on every tick.
            rebuildCells();
        }
        // The remaining time is shown in whole seconds; for example, a deadline 5999 ms away shows
        // 5.
        if (firstStars > 0 && secondStars > 0) {
            long time = Util.currentTime();
            if (deadline <= time + 1000) {
                countdownLabel.text = NameTranslations.current.countdownDoneText;
                countdownLabel.setEnabled(false);
            }
            else {
                countdownLabel.text = Util.format(NameTranslations.current.countdownFormat,
                        "" + (deadline - time) / 1000);
                countdownLabel.setEnabled(true);
            }
        }
        else if (firstStars > 0) {
            // While only the left side is locked, the label stays enabled and keeps its current
            // text.
            countdownLabel.setEnabled(true);
        }
        
        // At stage 2 the label stays focused.
        if(firstStars >= 2) {
            countdownLabel.focused = true;
        }
    }

    @Override
    public final void selectItem(int pos) {
        super.selectItem(pos);

        // The start button is removed on every selection and added back only for the last row, and
        // only before locking.
        removeWidget(startButton);
        if (pos == getItemCount()) {
            // only display start before the first stage is reached
            if (firstStars == 0) {
                addWidget(startButton);
            }
            // The header and footer are hidden while the last row is selected.
            removeWidget(header);
            removeWidget(footer);
        }
    }

    public final void setCells(Item[] slots) {
        // Items are appended to cellList without clearing it first, and null or reserved items are
        // skipped.
        for (int i = 0; i < slots.length; i++) {
            Item item = slots[i];
            if (item != null && !item.reserved) {
                cellList.add(item);
            }
        }
    }

    public final int getMode2() {
        // Returns the mode value (items.count) that handleEvent, createItems, paint and tick
        // switch on.
        return items.count;
    }
}
