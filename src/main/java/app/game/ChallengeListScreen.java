/*
 * Shows a scrollable list of time records read from a packet, with one row button each, plus a
 * status button tied to item 0x12d. The constructor parses the records, then buildEntryPanels
 * sizes the slider and creates each row's button and hit area. Every frame, createItems turns the
 * fully visible row buttons into click regions with codes 3000 plus the row, and adds region 1003
 * for the list itself. handleEvent sends those codes on to the server or opens a trade dialog,
 * while tick and paint redraw the rows and status from the current unit and client state.
 */
package app.game;

import java.util.Vector;
import app.text.NameTranslations;

public final class ChallengeListScreen extends ActorBase {

    private Slider recordList;
    public TimeRecord[] records = new TimeRecord[0];
    private Slider[] entryAreas;
    public Button[] monsters;
    private Button statusButton;

    public ChallengeListScreen(ScreenManager parent, Packet p) {
        try {
            parentScreen = parent;
            layoutAndPlace(315);
            hasFooter = false;
            // The packet holds a short count, then for each record a text title, an int level, an
            // int shown with a trailing "%", the time, the score and the player name, in that
            // order; ids start at 1.
            int count = p.readShort();
            records = new TimeRecord[count];
            for (int i = 0; i < records.length; i++) {
                records[i] = new TimeRecord();
                records[i].id = (i + 1);
                records[i].title = p.reader.readText();
                records[i].level = p.readInt();
                records[i].date  = p.readInt() + "%";
                records[i].timeMillis = p.readInt();
                records[i].score = p.readInt();
                records[i].playerName = p.readString();
            }

            statusButton = createButton(5, height - 26,
                NameTranslations.itemMissingLabel, this, 100, 15);
            buildEntryPanels();
        } catch (Exception err) {}
    }

    private void buildEntryPanels() {
        int listTop = 32 + getItemHeight();
        // The slider uses 22-pixel rows with one row per record, so records must be parsed before
        // this runs.
        recordList = new Slider(
            (byte) 1, 4, listTop, width - 8, 154, 22, records.length);

        monsters = new Button[records.length];
        entryAreas = new Slider[records.length];
        for (int i = 0; i < monsters.length; i++) {
            // Each button sits at x 261 on its row, 2 pixels below the row top, and its event id
            // is 3000 plus the row index, which handleEvent maps back to records[id - 3000].
            Button node = new Button(
                261, recordList.itemSize * i + 2, 0, 0,
                NameTranslations.rowButtonLabel, this, i + 3000, 15);
            monsters[i] = node;
            node.setSize(37, 18);
            // The hit area copies the button's bounds after setSize, so it is 37 by 18.
            entryAreas[i] = new ListItemView((byte) 1,
                node.x, node.y, node.width, node.height, node.height, 1, recordList);
        }
    }

    public final void handleEvent(int eventId, Object source, Callback node) {
        handleSimpleEvent(eventId, source);
    }

    public final void handleEvent(ClickRegion click, int localX, int localY) {
        super.handleEvent(click, localX, localY);
        int rowEvent = click.code;

        // Row buttons are ids 3000..3999
        if (rowEvent >= 3000 && rowEvent < 4000) {
            try {
                UiManager.getInstance().playSound16();
                Packet pkt = Packet.createMovePacket((byte) -92);
                // The request carries only the player name of the clicked row; the screen then
                // closes itself.
                pkt.writeString(records[rowEvent - 3000].playerName);
                pkt.sendIfConnected();
                close();
                return;
            } catch (Exception e) {}
        }

        switch (rowEvent) {
            case 1003: {
                // A row of the list was picked
                int row = click.anchor.selected;
                // A negative value means no row is selected.
                if (row < 0) return;
                selectRecord(records[row].playerName, row, localX, localY);
                return;
            }
            case 100:
                // If the unit already owns item 0x12d, the item is sent as a command; otherwise a
                // placeholder item with container 8 and cost 350 opens a trade dialog.
                Item owned = Unit.current().findItemById(0x12d);
                if (owned != null) {
                    Client.getInstance().sendCommand(owned);
                } else {
                    Item placeholder = new Item(0x12d);
                    placeholder.container = 8;
                    placeholder.cost = 350;
                    parentScreen.pushScreen(
                        new TradeDialog(parentScreen, placeholder, (byte) 40));
                }
                return;
        }
    }

    public final Vector createItems() {
        Vector nodes = super.createItems();
        for (int i = 0; i < monsters.length; i++) {
            int rowX = recordList.x + monsters[i].x;
            // Button positions are relative to the list, so the scroll offset is subtracted: with
            // 22-pixel rows and a scroll offset of 40, row 3's button at y 68 lands at
            // recordList.y + 28.
            int rowY = recordList.y + monsters[i].y - recordList.scrollOffset;
            // A region is added only when both the top-left and the bottom-right corner of the
            // button fall inside the list, so partly scrolled-out rows cannot be clicked.
            if (Util.intersects(
                    recordList.x, recordList.y, recordList.width + recordList.x, recordList.height + recordList.y,
                    rowX, rowY)
                && Util.intersects(
                    recordList.x, recordList.y, recordList.width + recordList.x, recordList.height + recordList.y,
                    rowX + monsters[i].width, rowY + monsters[i].height)) {
                entryAreas[i].x = (short) rowX;
                entryAreas[i].y = (short) rowY;
                nodes.addElement(new ClickRegion(
                    3000 + i, entryAreas[i].x, entryAreas[i].y,
                    entryAreas[i].x + entryAreas[i].width, entryAreas[i].y + entryAreas[i].height,
                    entryAreas[i], this));
            }
        }
        // The list region is added after the row buttons.
        nodes.addElement(recordList.createNodeAt(1003, this));
        return nodes;
    }

    public final void onClosed() {
        try {
            ItemDef active = Client.getInstance().pendingOrder();
            if (active != null) {
                // Type 43 sends target 92 only when the client has 5 items at level 3; type 44
                // always sends 93.
                if (active.type == 43
                        && Client.getInstance().itemCount == 5
                        && Client.getInstance().currentLevel == 3) {
                    Client.getInstance().sendSetTarget(92);
                } else if (active.type == 44) {
                    Client.getInstance().sendSetTarget(93);
                }
            }
        } catch (Exception e) {}
        super.onClosed();
    }

    public final void paint(Graphics g) {
        drawDialog(g, x, y, width, height, NameTranslations.challengeListTitle, (byte) 2, hasFooter);
        drawChildAltered(g, recordList);
        // Column header strip
        drawPanelStyled(g, 8, -24, recordList.width - 16, 21, -11, 22, 23,
            1, 1);
        TextRenderer.drawTextWithFont(TextRenderer.dialogFont,
            g, NameTranslations.playerColumnHeader, 36, -15, 2, 0xffffe6a8, 0xff633600);
        TextRenderer.drawTextWithFont(TextRenderer.dialogFont,
            g, NameTranslations.levelColumnHeader, 90, -15, 2, 0xffffe6a8, 0xff633600);
        TextRenderer.drawTextWithFont(TextRenderer.dialogFont,
            g, NameTranslations.timeColumnHeader, 158, -15, 2, 0xffffe6a8, 0xff633600);
        TextRenderer.drawTextWithFont(TextRenderer.dialogFont,
            g, NameTranslations.titleColumnHeader, 224, -15, 2, 0xffffe6a8, 0xff633600);
        TextRenderer.drawTextWithFont(TextRenderer.dialogFont,
            g, NameTranslations.actionColumnHeader, 279, -15, 2, 0xffffe6a8, 0xff633600);
        drawChild(g, recordList);
        int saveX = g.translateX;
        int saveY = g.translateY;
        // Only rows the slider reports as near its visible window are drawn, and the selected one
        // gets a highlight icon first.
        for (int i = 0; i < recordList.itemCount; i++) {
            if (recordList.isNearPosition(i)) {
                if (i == recordList.selected) {
                    Icons.drawIcon(g, 3,
                        recordList.itemSize * i, recordList.width - 6, recordList.itemSize);
                }
                TimeRecord rec = records[i];
                TextRenderer.drawTextWithFont(TextRenderer.titleFont,
                    g, rec.playerName, 36,
                    (recordList.itemSize * i) + 10, 2, 0xffc8ff87, 0xff000000);
                TextRenderer.drawTextWithFont(TextRenderer.titleFont,
                    g, rec.level + "+" + rec.date, 90,
                    (recordList.itemSize * i) + 10, 2, 0xffc8ff87, 0xff000000);
                TextRenderer.drawTextWithFont(TextRenderer.titleFont,
                    g, rec.timeMillis + "/" + rec.score, 158,
                    (recordList.itemSize * i) + 10, 2, 0xffc8ff87, 0xff000000);
                TextRenderer.drawTextWithFont(TextRenderer.titleFont,
                    g, rec.title, 224,
                    (recordList.itemSize * i) + 10, 2, 0xffc8ff87, 0xff000000);
                Button button = monsters[i];
                // The origin moves to the button for its own paint and is then restored, so later
                // rows keep the list's origin.
                setOrigin(g, button.x + saveX, button.y + saveY);
                monsters[i].paint(g);
                setOrigin(g, saveX, saveY);
            }
        }
        drawOverlay(g);
        recordList.drawThumb(g, this);
    }

    public final void tick() {
        recordList.updateLayout();
        for (int i = 0; i < monsters.length; i++) {
            // Each button is ticked twice per frame.
            monsters[i].tick();
            monsters[i].tick();
            // A button is highlighted while its hit area has a pending press.
            if (entryAreas[i].pending != -1) {
                monsters[i].highlighted = true;
            } else {
                monsters[i].highlighted = false;
            }
        }
        // The status caption follows whether item 0x12d is owned, checked again every tick.
        String caption = Unit.current().findItemById(0x12d) != null
            ? NameTranslations.itemOwnedLabel : NameTranslations.itemMissingLabel;
        statusButton.text = caption;
        if (Client.getInstance().itemCount == 5
                && Client.getInstance().currentLevel == 3) {
            resetState();
        }
        // Once the current unit has a label, the screen closes and sends target 54.
        if (Unit.current().label != null) {
            close();
            Client.getInstance().sendSetTarget(54);
        }
    }

}
