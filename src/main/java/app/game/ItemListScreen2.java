/*
 * Shows a scrolling, ranked list of entries read from a packet, with one action button per row and
 * two header buttons. The constructor lays out the panel and the two buttons, then calls
 * loadEntries. loadEntries fills the entries vector and rebuilds the scroll slider, the row
 * buttons and the per-row sliders. createItems turns each row that lies inside the scroll area
 * into a click region coded 3000 plus its index, and handleEvent uses that code to open a
 * QuantityDialog for the entry. tick and paint rely on the arrays that loadEntries builds, so
 * loadEntries must run before them.
 */
package app.game;

import java.util.Vector;

public final class ItemListScreen2 extends ActorBase {
  /**
   * One slider per row, each linked to scrollBar; createItems repositions it and uses its bounds
   * for the row's click region, and tick reads its pending value.
   */
  private Slider[] rowBars;
  private Slider scrollBar;
  private Button[] rowButtons;
  private Button descendingButton;
  private Button wagerButton;
  private Vector entries;

  public ItemListScreen2(ScreenManager screen, Packet packet) {
    this.entries = new Vector();
    this.phase = 1;
    this.parentScreen = screen;
    this.hasFooter = false;
    this.layoutAndPlace(316);
    // The two buttons sit side by side at the bottom right: this one starts at width - 141 and
    // spans 64 pixels to width - 77, and the next starts at width - 73, leaving a 4 pixel gap.
    this.wagerButton =
        this.newLabel(
            this.width - 8 + 4 - 137,
            this.getItemHeight() + this.getContentHeight() - 25,
            Strings.current.WagerButtonLabel,
            this,
            100,
            15);
    this.wagerButton.setSize(64, this.wagerButton.height);
    this.descendingButton =
        this.newLabel(
            this.width - 8 + 4 - 69,
            this.getItemHeight() + this.getContentHeight() - 25,
            Strings.current.DescendingButtonLabel,
            this,
            102,
            15);
    this.descendingButton.setSize(64, this.descendingButton.height);
    // loadEntries writes the highlighted flag of both buttons, so it has to run after they are
    // created.
    this.loadEntries(packet);
  }

  @Override
  public final void handleEvent(int id, Object data, Callback callback) {}

  @Override
  public final void handleEvent(ClickRegion region, int pointerX, int pointerY) {
    super.handleEvent(region, pointerX, pointerY);
    int code = region.code;
    // Row regions are coded 3000 plus the row index in createItems, so code 3002 opens the dialog
    // for the third entry.
    if ((code < 4000) & (code >= 3000)) {
      this.parentScreen.pushScreen(
          new QuantityDialog(this.parentScreen, (RosterEntry) this.entries.get(code - 3000)));
      UiManager.getInstance().playSound16();
    } else {
      if (code == 100) {
        this.parentScreen.pushScreen(new WagerPanel(this.parentScreen));
      } else if (code == 102) {
        try {
          // Sends a move packet with no payload; any send failure is dropped.
          Packet.createMovePacket((byte) -87).sendIfConnected();
        } catch (Exception ignored) {
        }
      }
    }
  }

  @Override
  public final Vector createItems() {
    Vector items = super.createItems();
    Slider scroll = this.scrollBar;
    Slider[] bars = this.rowBars;
    Button[] buttons = this.rowButtons;
    Vector rows = new Vector();

    for (int i = 0; i < buttons.length; ++i) {
      // Converts the row button's position inside the list into panel coordinates by adding the
      // slider origin and subtracting the scroll offset; for example, a button at y 48 with the
      // slider at y 60 scrolled by 30 gives 78.
      int rowX = scroll.x + buttons[i].x;
      int rowY = buttons[i].y + scroll.y - scroll.scrollOffset;
      // Only rows fully inside the visible scroll area get a click region
      if (Util.overlaps(
          scroll.x,
          scroll.y,
          scroll.x + scroll.width,
          scroll.y + scroll.height,
          rowX,
          rowY)) {
        // The second test passes the button's bottom-right corner, after the first test passed its
        // top-left corner.
        if (Util.overlaps(
            scroll.x,
            scroll.y,
            scroll.x + scroll.width,
            scroll.y + scroll.height,
            rowX + buttons[i].width,
            rowY + buttons[i].height)) {
          // The bar is moved to the computed spot so that the click region and the bar share
          // bounds; the coordinates are narrowed to short.
          bars[i].x = (short) rowX;
          bars[i].y = (short) rowY;
          rows.addElement(
              new ClickRegion(
                  i + 3000,
                  bars[i].x,
                  bars[i].y,
                  bars[i].x + bars[i].width,
                  bars[i].y + bars[i].height,
                  bars[i],
                  this));
        }
      }
    }

    items.addAll(rows);
    // The scroll bar gets its own region, coded 1003, added after all row regions.
    items.addElement(this.scrollBar.createNodeAt(1003, this));
    return items;
  }

  @Override
  public final void paint(Graphics g) {
    this.drawPanelStyled(g, this.x, this.y, this.width, this.height, Strings.current.ListTitle, (byte) 2, this.hasFooter);
    this.drawHeaderBar(g, 12, 37, this.scrollBar.width - 16, 21, -11, 22, 23, 1, 1);
    TextRenderer.drawTextWithFont(
        TextRenderer.dialogFont,
        g,
        Strings.current.RankHeader,
        29,
        this.getItemHeight() + 17,
        2,
        -10831436,
        -16777216);
    TextRenderer.drawTextWithFont(
        TextRenderer.dialogFont,
        g,
        Strings.current.NameHeader,
        79,
        this.getItemHeight() + 17,
        2,
        -10831436,
        -16777216);
    TextRenderer.drawTextWithFont(
        TextRenderer.dialogFont,
        g,
        Strings.current.AmountHeader,
        159,
        this.getItemHeight() + 17,
        2,
        -10831436,
        -16777216);
    TextRenderer.drawTextWithFont(
        TextRenderer.dialogFont,
        g,
        Strings.current.RateHeader,
        234,
        this.getItemHeight() + 17,
        2,
        -10831436,
        -16777216);
    TextRenderer.drawTextWithFont(
        TextRenderer.dialogFont,
        g,
        Strings.current.ActionHeader,
        286,
        this.getItemHeight() + 17,
        2,
        -10831436,
        -16777216);
    this.drawChild(g, this.scrollBar);

    // Each row is drawn at y = i * 24 + 10, matching the 24 pixel row spacing of the row buttons.
    // Each value column sits 5 pixels left of its header, for example 24 against 29 and 74 against
    // 79.
    for (int i = 0; i < this.entries.size(); ++i) {
      RosterEntry entry = (RosterEntry) this.entries.get(i);
      TextRenderer.drawTextWidth(
          TextRenderer.titleFont,
          g,
          "" + (i + 1),
          24,
          i * 24 + 10,
          2,
          -1,
          -16777216);
      TextRenderer.drawTextWidth(
          TextRenderer.titleFont, g, entry.name, 74, i * 24 + 10, 2, -1, -16777216);
      TextRenderer.drawTextWidth(
          TextRenderer.titleFont,
          g,
          Util.formatNumber(entry.amount),
          154,
          i * 24 + 10,
          2,
          -1,
          -16777216);
      TextRenderer.drawTextWidth(
          TextRenderer.titleFont,
          g,
          Util.formatNumber(entry.rate) + Strings.current.RateSuffix,
          229,
          i * 24 + 10,
          2,
          -1,
          -16777216);
      // Saves the current translation, moves the origin to the row button so that the button
      // paints at its own coordinates, then restores the origin for the next row.
      int originX = g.translateX;
      int originY = g.translateY;
      if (this.rowButtons != null) {
        if (this.rowButtons.length > 0) {
          this.setOrigin(g, originX + this.rowButtons[i].x, originY + this.rowButtons[i].y);
          this.rowButtons[i].paint(g);
          this.setOrigin(g, originX, originY);
        }
      }
    }

    this.drawBorder(g);
    this.scrollBar.drawThumb(g, this);
  }

  @Override
  public final void tick() {
    this.scrollBar.updateLayout();
    Slider[] bars = this.rowBars;
    Button[] buttons = this.rowButtons;

    // A row button is shown only while its row slider's pending value is not -1; rows with a null
    // button are skipped.
    for (int i = 0; i < bars.length; ++i) {
      if (buttons[i] != null) {
        bars[i].updateLayout();
        if (bars[i].pending != -1) {
          buttons[i].setVisible(true);
        } else {
          buttons[i].setVisible(false);
        }
      }
    }
  }

  /**
   * Parses a boolean and then a byte count of records, each record being a UTF-8 name and three
   * ints. It then rebuilds every list widget from the final entry count.
   */
  public final void loadEntries(Packet packet) {
    try {
      this.entries.clear();
      // The flag highlights exactly one of the two header buttons: true marks the wager button,
      // false marks the descending button.
      boolean flag = packet.readBoolean();
      this.wagerButton.highlighted = flag;
      this.descendingButton.highlighted = !flag;

      // The count is a signed byte, so a negative value reads no records. A read failure keeps the
      // records parsed so far, and the widgets below are still rebuilt from them.
      byte count = packet.readByte();
      for (int i = 0; i < count; ++i) {
        RosterEntry entry = new RosterEntry();
        entry.name = packet.reader.readUtf8();
        entry.amount = packet.readInt();
        entry.rate = packet.readInt();
        entry.extraValue = packet.readInt();
        this.entries.add(entry);
      }
    } catch (Exception ignored) {
    }

    this.scrollBar =
        new Slider(
            (byte) 1,
            4,
            this.getItemHeight() + 34,
            this.width - 8,
            144,
            24,
            this.entries.size());
    this.rowButtons = new Button[this.entries.size()];
    this.rowBars = new Slider[this.entries.size()];

    for (int i = 0; i < this.rowButtons.length; ++i) {
      // Row buttons sit at x = width - 46 and y = i * 24 and are resized to 26 by 20; each row
      // slider takes that size and is tied to scrollBar.
      this.rowButtons[i] =
          new Button(this.width - 46, i * 24, 0, 0, "", this, 1000, -5);
      this.rowButtons[i].setSize(26, 20);
      this.rowBars[i] =
          new ListItemView(
              (byte) 1,
              0,
              0,
              this.rowButtons[i].width,
              this.rowButtons[i].height,
              this.rowButtons[i].height,
              1,
              this.scrollBar);
    }
  }
}
