/*
 * Shows a list of records decoded from a packet along with a countdown footer, and turns clicks on
 * a record's name columns into actions. The constructor reads the rows and sizes the slider from
 * how many were read. A click on the list saves its x, checks that it hit a name column and opens
 * a five-choice popup, whose choice comes back through the int-command handler. That handler reads
 * the saved x again to choose the row's label or text, then passes the name to GameScreen2 to
 * inspect, send a command, open a private chat or a player menu. The request choice sends a packet
 * instead.
 */
package app.game;

import java.util.Vector;

public final class RosterScreen extends ActorBase {

    /**
     * 最后一次点击的X坐标
     */
    private int selectedColumn;
    /**
     * 记录行列表
     */
    public Vector rows = new Vector();

    /**
     * 开始时间
     */
    private long startTime;
    /**
     * 时间限制(秒)
     */
    private int timeLimit;
    /**
     * 队伍名称
     */
    private String teamName = "";
    /**
     * 选项列表
     */
    private ChoiceList menu;
    /**
     * 滑块控件
     */
    private Slider list;

    /**
     * Packet layout: an int time limit in seconds, the team name string, a record count byte, then
     * for each record a label string, a text string and a kind byte. A failure part way through is
     * logged and the rows read so far are kept; a negative count byte reads no records.
     */
    public RosterScreen(ScreenManager manager, Packet packet) {
        try {
            this.parentScreen = manager;
            setSize(316, 213);
            this.hasFooter = false;
            this.startTime = Util.currentTimeMillis();
            this.timeLimit = packet.readInt();
            this.teamName = packet.readString();
            byte numRecords = packet.readByte();
            for (int i = 0; i < numRecords; i++) {
                StatRecord record = new StatRecord();
                record.label = packet.readString();
                record.text = packet.readString();
                record.kind = packet.readByte();
                this.rows.add(record);
            }
        } catch (Exception exception) {
            Util.logException(exception);
        }
        // A single-tab menu titled with the team name. The slider below it is built after
        // decoding, so its item count equals the number of rows actually stored.
        this.menu = new ChoiceList(new ListData(1001, new String[]{this.teamName}), this);
        this.list = new Slider((byte) 1, 4, this.menu.getBottom() + 28, (this.width - 8), 108, 18, this.rows.size());
        this.menu.setSelected(0);
    }

    public final void handleEvent(int command, Object arg1, Callback arg2) {
        String stringBuilder;
        switch (command) {
        case 2002:{
            ListData lastClickIndex = (ListData) arg1;
            try {
                // The row comes from the popup's ListData type. The column comes from the x saved
                // when the popup was opened: 70 to 150 picks the label (drawn at 110), 180 to 260
                // picks the text (drawn at 210), and anything else gives an empty string. Any
                // exception, such as an index past the rows, ends the action without notice.
                StatRecord record = (StatRecord) rows.get(lastClickIndex.type);
                stringBuilder = "";
                if (this.selectedColumn >= 70 && this.selectedColumn <= 150) {
                    stringBuilder = record.label;
                } else if (this.selectedColumn >= 180 && this.selectedColumn <= 260) {
                    stringBuilder = record.text;
                }
                GameScreen2.getInstance().inspectPlayer(stringBuilder);
            } catch (Exception ignored) { }
            return;
        }
        case 2003:{
            ListData lastClickIndex = (ListData) arg1;
            try {
                StatRecord j = (StatRecord) rows.get(lastClickIndex.type);
                String s2 = "";
                // Same column rule as in the inspect case.
                if (this.selectedColumn >= 70 && this.selectedColumn <= 150) {
                    s2 = j.label;
                } else if (this.selectedColumn >= 180 && this.selectedColumn <= 260) {
                    s2 = j.text;
                }
                GameScreen2.getInstance();
                // Passes the chosen name to GameScreen2's static sendCommand.
                GameScreen2.sendCommand(s2);
            } catch (Exception ignored) { }
            return;
        }
        case 2004:{
            ListData lastClickIndex = (ListData) arg1;
            try {
                StatRecord record = (StatRecord) this.rows.get(lastClickIndex.type);
                stringBuilder = "";
                if (this.selectedColumn >= 70 && this.selectedColumn <= 150) {
                    stringBuilder = record.label;
                } else if (this.selectedColumn >= 180 && this.selectedColumn <= 260) {
                    stringBuilder = record.text;
                }
                // Stores the name in the shared chatTarget before creating the MenuScreen5 that
                // the private chat is started with.
                InventoryPanel.chatTarget = stringBuilder;
                MenuScreen5 chatScreen = new MenuScreen5(GameScreen2.getInstance(), 5);
                GameScreen2.getInstance().beginPrivateChat(stringBuilder, chatScreen);
            } catch (Exception ignored) { }
            return;
        }
        case 4005:{
            ListData lastClickIndex = (ListData) arg1;
            try {
                StatRecord record = (StatRecord) this.rows.get(lastClickIndex.type);
                stringBuilder = "";
                if (this.selectedColumn >= 70 && this.selectedColumn <= 150) {
                    stringBuilder = record.label;
                } else if (this.selectedColumn >= 180 && this.selectedColumn <= 260) {
                    stringBuilder = record.text;
                }
                // Opens GameScreen2's player menu for the name chosen by the same column rule.
                GameScreen2.getInstance().openPlayerMenu(stringBuilder);
            } catch (Exception ignored) { }
            return;
        }
        case 2005:{
            // Here the ListData type is compared with the current level. If they are equal nothing
            // happens; otherwise debugMode is switched on and a packet built with -7, carrying the
            // number as a byte, is sent if connected.
            int num = ((ListData) arg1).type;
            try {
                if (num == GameScreen2.getInstance().level) {
                    return;
                }
                GameScreen2.debugMode = true;
                Packet packet = new Packet((byte) -7);
                packet.writeByte(num);
                packet.sendIfConnected();

            } catch (Exception exception) {
                Util.logException(exception);
            }
            return;
        }
        default:

        }
    }

    public final void handleEvent(ClickRegion region, int x, int y) {
        super.handleEvent(region, x, y);
        int command = region.code;
        if (command == 1003) {
            // A negative selection means no row is under the click, so no popup opens.
            int lastClickIndex = region.anchor.selected;
            if (lastClickIndex >= 0) {
                this.selectedColumn = x;
                // A click outside both name columns still updates selectedColumn but shows no
                // menu.
                if ((x < 70 || x > 150) && (x < 180 || x > 260)) {
                    return;
                }
                Vector items = new Vector();
                items.addElement(new MenuItem(2002, Strings.lang.inspectLabel));
                items.addElement(new MenuItem(2003, Strings.lang.sendCommandLabel));
                items.addElement(new MenuItem(2004, Strings.lang.privateChatLabel));
                items.addElement(new MenuItem(2005, Strings.lang.requestLabel));
                items.addElement(new MenuItem(4005, Strings.lang.option5));

                // Always true here, because five items were just added.
                if (items.size() > 0) {
                    String menu[] = new String[items.size()];
                    short codes[] = new short[items.size()];
                    // Turns the items into parallel name and code arrays; each of the five ids
                    // fits in a short.
                    for (int i = 0; i < items.size(); i++) {
                        MenuItem o = (MenuItem) items.elementAt(i);
                        menu[i] = o.name;
                        codes[i] = (short) o.id;
                    }

                    // The popup opens 25 pixels right of the click, becomes the focus widget and
                    // carries the clicked row index in its ListData.
                    this.focusWidget = UiPainter.placeTextBox(this, x + 25, y, new ListData(lastClickIndex, codes, menu));
                }
            }
        }
    }

    public final Vector createItems() {
        Vector items = super.createItems();
        items.addElement(this.menu.getHitArea());
        // Code 1003 routes list clicks to the popup handler.
        items.addElement(this.list.createNodeAt(1003, this));
        return items;
    }

    public final void paint(Graphics g) {
        drawDialog(g, this.x, this.y, width, height, Strings.lang.rosterTitle, (byte) 2, this.hasFooter);
        this.menu.paint(g);
        drawChildAltered(g, list);
        // The header bar and the column titles sit above the list origin at negative y; the number
        // column is at x 40 and the two name columns are at 110 and 210.
        drawPanel(g, 8, -24, this.list.width - 16, 21, -11, 55, 56);
        TextRenderer.drawTextWithFont(TextRenderer.dialogFont, g, Strings.lang.numberHeader, 40, -15, 2, -10831436, -16777216);
        TextRenderer.drawTextWithFont(TextRenderer.dialogFont, g, Strings.lang.nameHeader, 110, -15, 2, -10831436, -16777216);
        TextRenderer.drawTextWithFont(TextRenderer.dialogFont, g, Strings.lang.nameHeader, 210, -15, 2, -10831436, -16777216);
        drawChild(g, list);
        for (int row = 0; row < this.list.itemCount; row++) {
            // Only rows near the scroll position are drawn, each at itemSize*row + 8.
            if (this.list.isNearPosition(row)) {
                StatRecord record = (StatRecord) this.rows.get(row);
                if (row == list.selected) {
                    Icons.drawHighlight(g, 3, this.list.itemSize * row, (this.list.width - 6), this.list.itemSize);
                }
                // Row numbers are shown 1-based.
                TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, "" + (row + 1), 40, this.list.itemSize * row + 8, 2, -3604601, -16777216);
                TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, record.label, 110, this.list.itemSize * row + 8, 2, -3604601, -16777216);
                TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, record.text, 210, this.list.itemSize * row + 8, 2, -3604601, -16777216);
                // Kinds 1 and 2 have their own labels and any other value shows VS, drawn at x 160
                // between the two name columns.
                int kind = record.kind;
                String kindLabel = "VS";
                if (kind == 1) {
                    kindLabel = Strings.lang.kindOneLabel;
                } else if (kind == 2) {
                    kindLabel = Strings.lang.kindTwoLabel;
                }
                TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, kindLabel, 160, this.list.itemSize * row + 8, 2, -3604601, -16777216);
            }
        }
        drawRows(g);
        // Seconds left are the limit minus whole seconds since construction, recomputed on every
        // paint. For example, a limit of 300 and 125,500 ms elapsed gives 300 - 125 = 175.
        int timeLeft = this.timeLimit - (int) ((Util.currentTimeMillis() - this.startTime) / 1000L);
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.lang.footerPrefix + this.teamName + Strings.lang.footerMiddle + Util.formatTime(timeLeft), width / 2, height - 18, 2, -1, -16777216);
    }

    public final void tick() {
        // Resets the menu and updates the list layout on every tick.
        this.menu.resetAll();
        this.list.updateLayout();
    }

}
