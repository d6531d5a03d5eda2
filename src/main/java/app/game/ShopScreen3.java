/*
 * Runs a city screen with two market tabs and a sectioned item shop, turning clicks into server
 * packets and drawing the data the server sends back. The mode in items.count picks the path.
 * Modes 0 and 1 show the bag or shelf list of ItemRecord rows, mode 2 shows the shop grid of the
 * selected section, and any other mode only rebuilds cells on tick. createItems lays out numbered
 * ClickRegions from the current scroll positions, and handleEvent decodes those codes (3000+,
 * 5000+, 7000+, 8000+ and fixed ids) into tooltips, confirmations or packets. Confirmation dialogs
 * call back with 2000 or 2010 to finish a buy or a cancel. Shop sections load lazily:
 * resetSelection requests a missing section and marks it empty, and readSection later fills that
 * section's entries in every per-section array.
 */
package app.game;

import java.util.Vector;

public final class ShopScreen3 extends CityScreen {
   /**
    * Enabled on each tick while non-null; in mode 2 outside section 3 it is disabled again and
    * drives the flashOn blink.
    */
   private Button countdownBar;
   /**
    * Set by sendOpen and sendClose; the constructor checks it so that a request already sent
    * through setMode is not sent a second time.
    */
   private boolean requestPending;
   /**
    * Item taken out of the inventory for posting; onClosed writes it back into its slot, and both
    * the posting action (1010) and the slot tooltip (1002) require it to be non-null.
    */
   public Item heldItem;
   /**
    * Current market page, zero-based: paint shows it plus one, and the page buttons build their
    * requests relative to it.
    */
   public int quantity;
   /**
    * Kind of the last handled market click: 1 for a row button, 2 for a row icon, 3 for the
    * held-item slot.
    */
   public int pendingAction;
   /**
    * Static, so one value is shared by every instance; while non-null the grid shows the event
    * hint, and code 1005 pushes this dialog as a screen.
    */
   public static ShopScreen pendingDialog;
   /**
    * Sale window bounds read at the start of section 3; a value of -1 leaves that half out of the
    * status text.
    */
   public long startTime = -1L;
   public long endTime = -1L;
   /**
    * Index of the highlighted row or cell, -1 for none; on the market tabs the 2000 branch reads
    * it to pick the record to buy before it is cleared.
    */
   public int onAction = -1;
   /**
    * Posting fees indexed by the selected entry of selectors[1]; for example, entry 3 costs 60,
    * which is compared with Unit.current().gold before the post is sent.
    */
   private int[] upgradeCosts = new int[]{10, 20, 30, 60, 100};
   /**
    * Index 0 lists shop tab names and its selected index is the first byte of every page request;
    * index 1 picks the posting fee tier.
    */
   private ScrollList[] selectors = new ScrollList[2];
   /**
    * Grid geometry: every section uses cellWidth; rows are rowHeight tall in sections 0 and 1 and
    * cardHeight tall in 2 and 3, which the section drawers repeat as the literal 75.
    */
   public int cellWidth = 102;
   public int rowHeight = 50;
   public int cardHeight = 75;
   private int selectedCell = -1;
   /**
    * Bundle content slot under the pointer in section 2, used for its tooltip and highlight; -1
    * for none.
    */
   private int selectedSlot = -1;
   /**
    * Cell that a mode-2 buy confirmation (2000) buys; the 3000 click sets it, and only
    * resetSelection clears it.
    */
   private int purchaseSlot = -1;
   /**
    * Centre x of the hint line under the grid, set at the end of the constructor.
    */
   private int listX = 0;
   /**
    * Blink phase of the event hint; while true, the active text replaces the hint and the 1005
    * click region is not offered.
    */
   private boolean flashOn = false;
   /**
    * Switches between the market list (0) and the own listings with the posting form (1); the
    * second argument of addItemAt puts the market controls under 0 and the posting controls under
    * 1.
    */
   private ChoiceList mainTabs;
   /**
    * Category radio group; its selected index goes into page requests and is copied into
    * Client.shopCategory on id 1000.
    */
   private ItemList shopState;
   /**
    * First-page button (1011); paint also takes its position to place the page number.
    */
   private Button counterLabel;
   /**
    * Slot that shows heldItem on tab 1; its click node has code 1002.
    */
   private Slider balancePanel;
   /**
    * Posting amount; it must be positive and is sent as a short.
    */
   public StatusLabel amountInput;
   /**
    * Bundles of section 2, one per entry of itemsByTab[2] at the same index.
    */
   public NamedGroup[] categories;
   private int layoutOffset;
   /**
    * Shop section selector; its current index picks the entry in each per-section array below.
    */
   public ChoiceList sectionTabs;
   /**
    * itemsByTab, cellButtons, cellOverlays, listPanels and sectionEmpty are sized by the section
    * count; their entries stay null until readSection fills them, and sectionEmpty marks a section
    * whose request is still out.
    */
   public Item[][] itemsByTab;
   public Button[][] cellButtons;
   public Slider[][] cellOverlays;
   public GridSelector[] listPanels;
   public boolean[] sectionEmpty;
   /**
    * Code 999; disabled on every mode-2 paint and enabled again only while section 3 holds no
    * items.
    */
   private Button refreshButton;
   /**
    * Button of the cell whose buy packet was sent last; any mode-2 click clears it.
    */
   public Button purchasedButton;
   /**
    * Rows of the visible market tab, either Client bagItems or shelfItems.
    */
   public ItemRecord[] records;
   /**
    * Listing that waits for the cancel confirmation; the 2010 answer sends it.
    */
   private ItemRecord selectedItem;
   /**
    * Bag and shelf each keep a panel, row sliders and row buttons, one of each per record;
    * applyTabState copies the current tab's set into the active fields that drawing, hit testing
    * and ticking use.
    */
   private Slider bagPanel;
   private Slider shelfPanel;
   private Slider activePanel;
   private Slider[] bagRows;
   private Slider[] shelfRows;
   private Slider[] activeRows;
   private Button[] bagButtons;
   private Button[] shelfButtons;
   private Button[] activeButtons;

   /**
    * Builds both market tabs, the posting form and the per-section arrays, then selects the stored
    * mode, which may already send the first request.
    */
   public ShopScreen3(ScreenManager manager) {
      super(manager, Strings.current.shopTabTitles);
      this.layoutAndPlace(323);
      // Both record lists start empty, so the panels built below have no rows until they are
      // rebuilt with server data.
      Client.getInstance().bagItems = new ItemRecord[0];
      Client.getInstance().shelfItems = new ItemRecord[0];
      this.mainTabs = new ChoiceList(new ListData(1001, new String[]{"", ""}), this);
      this.mainTabs.disabled = true;
      this.selectors[0] = new ScrollList(18, 60, 85, 7, new ListData(1000, Game2.getInstance().shopTabNames[Game2.getInstance().shopTabIndex]), this, 0, true);
      this.mainTabs.addItemAt(this.selectors[0], 0);
      this.shopState = new ItemList(1000, Client.getInstance().shopCategory);
      // The six category buttons share shopState and are stacked 19 pixels apart below the tab
      // list.
      this.mainTabs.addItemAt(new OptionButton(this.selectors[0].x, this.selectors[0].y + 38, Strings.current.categoryFirst, this, this.shopState), 0);
      this.mainTabs.addItemAt(new OptionButton(this.selectors[0].x, this.selectors[0].y + 57, Strings.current.categorySecond, this, this.shopState), 0);
      this.mainTabs.addItemAt(new OptionButton(this.selectors[0].x, this.selectors[0].y + 76, Strings.current.categoryThird, this, this.shopState), 0);
      this.mainTabs.addItemAt(new OptionButton(this.selectors[0].x, this.selectors[0].y + 95, Strings.current.categoryFourth, this, this.shopState), 0);
      this.mainTabs.addItemAt(new OptionButton(this.selectors[0].x, this.selectors[0].y + 114, Strings.current.categoryFifth, this, this.shopState), 0);
      this.mainTabs.addItemAt(new OptionButton(this.selectors[0].x, this.selectors[0].y + 133, Strings.current.categorySixth, this, this.shopState), 0);
      // Page buttons along the bottom: 1012 previous, 1011 first, 1013 next and 1014; the first
      // two get rotation -360.
      Button previousButton = new Button(186, this.getBottomY() + 10, 0, 0, "", this, 1012, 286);
      previousButton.rotation = -360;
      this.mainTabs.addItemAt(previousButton, 0);
      this.counterLabel = new Button(161, this.getBottomY() + 10, 0, 0, "", this, 1011, 287);
      this.counterLabel.rotation = -360;
      this.mainTabs.addItemAt(this.counterLabel, 0);
      this.mainTabs.addItemAt(new Button(233, this.getBottomY() + 10, 0, 0, "", this, 1013, 286), 0);
      this.mainTabs.addItemAt(new Button(258, this.getBottomY() + 10, 0, 0, "", this, 1014, 287), 0);
      // buildBagPanel calls applyTabState, so mainTabs has to exist before this call, as it does
      // here.
      this.buildBagPanel();
      this.balancePanel = new Slider((byte)0, this.selectors[0].x, this.selectors[0].y, 28, 28, 28, 1);
      Button postButton = new Button(this.selectors[0].x + 35, this.selectors[0].y + 5, 0, 0, Strings.current.postLabel, this, 1010, 15);
      postButton.setSize(45, postButton.height);
      this.mainTabs.addItemAt(postButton, 1);
      this.amountInput = new StatusLabel(this.selectors[0].x, this.selectors[0].y + 45, 80, "", this, 0, 2, 0);
      this.mainTabs.addItemAt(this.amountInput, 1);
      ListData feeData = new ListData(200);
      feeData.labels = Strings.current.feeOptions;
      // The fee list starts at entry 0, so the fee shown and charged is upgradeCosts[0], 10, until
      // another entry is picked.
      feeData.count = 0;
      this.selectors[1] = new ScrollList(this.selectors[0].x, this.selectors[0].y + 105, 80, 5, feeData, this, 1, true);
      this.mainTabs.addItemAt(this.selectors[1], 1);
      this.buildShelfPanel();
      this.mainTabs.collectItems(this.rowItems[0]);
      this.layoutOffset = 106;
      this.sectionTabs = new ChoiceList(new ListData(1001, Strings.current.sectionNames), this);
      // All five per-section arrays take the section count from sectionTabs, so their indexes
      // match the tab indexes.
      this.itemsByTab = new Item[this.sectionTabs.getCount()][];
      this.cellButtons = new Button[this.sectionTabs.getCount()][];
      this.cellOverlays = new Slider[this.sectionTabs.getCount()][];
      this.listPanels = new GridSelector[this.sectionTabs.getCount()];
      this.sectionEmpty = new boolean[this.sectionTabs.getCount()];
      this.refreshButton = this.createButton(this.width - 54, this.height - 25, "", this, 999, 671);
      this.addRowEntry(this.refreshButton, 2);
      // selectItem sends a request when the stored mode differs from the screen's initial mode;
      // requestPending then stops the block below from sending a second one.
      this.setMode(Client.getInstance().shopMode);
      if(!this.requestPending) {
         int mode = this.items.count;
         if(mode == 0) {
            this.sendOpen();
         } else if(mode == 1) {
            this.sendClose();
         }
      }

      // Hides the tab of section 1 before the section menu opens.
      this.sectionTabs.hidden[1] = true;
      this.sectionTabs.openSubMenu();
      this.listX = this.width / 2 - 22;
   }

   /**
    * Points records and the active panel, rows and buttons at the bag set (tab 0) or the shelf set
    * (tab 1), then moves the screen mode to the tab while a market mode is shown. The setMode call
    * re-enters here through selectItem, which selects the same tab first, so the second pass finds
    * them equal and stops.
    */
   private void applyTabState() {
      if(this.mainTabs != null) {
         switch(this.mainTabs.getCurrentIndex()) {
            case 0:
               this.records = Client.getInstance().bagItems;
               this.activePanel = this.bagPanel;
               this.activeRows = this.bagRows;
               this.activeButtons = this.bagButtons;
               break;
            case 1:
               this.records = Client.getInstance().shelfItems;
               this.activePanel = this.shelfPanel;
               this.activeRows = this.shelfRows;
               this.activeButtons = this.shelfButtons;
         }

         // Only modes 0 and 1 follow the tab; mode 2 keeps its shop grid.
         if(this.items.count < 2 && this.mainTabs.getCurrentIndex() != this.items.count) {
            this.setMode(this.mainTabs.getCurrentIndex());
         }

      }
   }

   /**
    * Requests a market page without changing quantity. It uses the packet 101 layout of sendOpen
    * but takes the category from shopState instead of Client.shopCategory; the two agree after an
    * id-1000 change.
    */
   private void sendQuantity(int page) {
      try {
         Packet packet = new Packet((byte)101);
         packet.writeByte(this.selectors[0].model.count);
         packet.writeByte(this.shopState.selected);
         packet.writeInt(page);
         packet.sendIfConnected();
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   /**
    * Draws the active market list: a header strip with titles for the tab, price and time, then
    * for each visible row the item icon, name, price and remaining time, then the row's button.
    */
   private void drawHeader(Graphics g) {
      try {
         this.drawFrame(g, this.activePanel);
         g.setColor(7049372);
         this.drawPanelStyled(g, 0, -24, this.activePanel.width, 21, -11, 22, 23, 1, 1);
         if(this.mainTabs.getCurrentIndex() == 0) {
            TextRenderer.drawOutlined(TextRenderer.titleFont, g, Strings.current.marketHeader, 5, -14, 0, -6488, -10275328);
         } else {
            TextRenderer.drawOutlined(TextRenderer.titleFont, g, Strings.current.listingsHeader, 5, -14, 0, -6488, -10275328);
         }

         TextRenderer.drawOutlined(TextRenderer.titleFont, g, Strings.current.priceHeader, 107, -14, 0, -6488, -10275328);
         TextRenderer.drawOutlined(TextRenderer.titleFont, g, Strings.current.timeHeader, 161, -14, 0, -6488, -10275328);
         this.drawChild(g, this.activePanel);

         for(int row = 0; row < this.activePanel.itemCount; ++row) {
            if(this.activePanel.isRowVisible(row)) {
               this.drawPanelStyled(g, 36, row * this.activePanel.itemSize, this.activePanel.width - 38, this.activePanel.itemSize - 1, 46, 22, 23, 1, 1);
               // The icon is highlighted when the row is onAction, the row clicked last.
               CellRenderer.drawItem(g, 5, this.activePanel.itemSize * row, this.records[row].entry, this.onAction == row);
               TextRenderer.drawOutlined(TextRenderer.normalFont, g, this.records[row].name, 38, this.activePanel.itemSize * row + 8, 0, -1, -16777216);
               TextRenderer.drawOutlined(TextRenderer.normalFont, g, Strings.current.priceLabel + " " + Util.formatNumber(this.records[row].count), 38, this.activePanel.itemSize * row + 20, 0, -3089954, -16777216);
               // level holds an expiry time in seconds: level 5000 with the clock at 4000 s leaves
               // 1000 s, drawn by formatDuration; below 60 s, including past expiry, the two
               // expiring labels replace it.
               int secondsLeft = (int)(this.records[row].level - Util.now() / 1000L);
               if(secondsLeft >= 60) {
                  TextRenderer.drawOutlined(TextRenderer.normalFont, g, Strings.current.timeLeftLabel, 126, this.activePanel.itemSize * row + 8, 2, -6488, -10275328);
                  TextRenderer.drawOutlined(TextRenderer.normalFont, g, Util.formatDuration(secondsLeft), 126, this.activePanel.itemSize * row + 20, 2, -6488, -10275328);
               } else {
                  TextRenderer.drawOutlined(TextRenderer.normalFont, g, Strings.current.expiringLabels[0], 126, this.activePanel.itemSize * row + 8, 2, -6488, -10275328);
                  TextRenderer.drawOutlined(TextRenderer.normalFont, g, Strings.current.expiringLabels[1], 126, this.activePanel.itemSize * row + 20, 2, -6488, -10275328);
               }

               // The button paints relative to the graphics origin, so the translation is saved,
               // shifted to the button and restored, which keeps later rows in place.
               int originX = g.translateX;
               int originY = g.translateY;
               Point button = this.activeButtons[row];
               this.setOrigin(g, button.x + originX, button.y + originY);
               this.activeButtons[row].paint(g);
               this.setOrigin(g, originX, originY);
            }
         }

         this.drawOverlay(g);
         this.activePanel.drawThumb(g, this);
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   /**
    * Draws every section other than 2 and 3 as a grid. index counts cells row by row, so the cell
    * at (row, column) has index row * columns + column.
    */
   private void drawItemGrid(Graphics g) {
      if(this.listPanels[this.sectionTabs.getCurrentIndex()] != null) {
         // With an event dialog pending, the line under the grid alternates between the hint and
         // the active text with flashOn; with only countdownBar set it shows the active text
         // alone.
         if(pendingDialog != null) {
            if(!this.flashOn) {
               TextRenderer.drawShadowed(TextRenderer.normalFont, g, Strings.current.eventHint, this.listX, this.height - 16, 2, -2560, -1);
            } else {
               TextRenderer.drawShadowed(TextRenderer.normalFont, g, Strings.current.eventActiveText, this.listX, this.height - 16, 2, -2560, -1);
            }
         } else if(this.countdownBar != null) {
            TextRenderer.drawShadowed(TextRenderer.normalFont, g, Strings.current.eventActiveText, this.listX, this.height - 16, 2, -2560, -1);
         }

         this.drawChild(g, this.listPanels[this.sectionTabs.getCurrentIndex()]);
         int index = 0;

         for(int row = 0; row < this.listPanels[this.sectionTabs.getCurrentIndex()].itemCount; ++row) {
            int rowY = row * this.rowHeight;

            // The loops use the panel's cellHeight as the number of columns per row.
            for(int column = 0; column < this.listPanels[this.sectionTabs.getCurrentIndex()].cellHeight; ++column) {
               int cellX = column * this.cellWidth;
               if(this.listPanels[this.sectionTabs.getCurrentIndex()].isRowVisible(row)) {
                  this.drawPanelStyled(g, cellX, rowY, this.cellWidth - 3, 47, -11, 22, 23, 1, 1);
                  CellRenderer.drawItem(g, cellX + 5, rowY + 5, this.itemsByTab[this.sectionTabs.getCurrentIndex()][index], this.onAction == index);
                  int originX = g.translateX;
                  int originY = g.translateY;
                  TextRenderer.drawText(TextRenderer.smallFont, g, Util.truncate(this.itemsByTab[this.sectionTabs.getCurrentIndex()][index].getInfo().name, 30), cellX + 5, rowY + 39, 0, -6488, -10275328);
                  this.setOrigin(g, this.cellButtons[this.sectionTabs.getCurrentIndex()][index].x + originX, this.cellButtons[this.sectionTabs.getCurrentIndex()][index].y + originY);
                  // The price sits 6 pixels above the buy button, drawn after the origin moves to
                  // the button.
                  TextRenderer.drawText(TextRenderer.smallFont, g, Strings.current.priceLabel + " " + Util.formatNumber(this.itemsByTab[this.sectionTabs.getCurrentIndex()][index].getPrice()), 0, -6, 0, -1, -11184811);
                  this.cellButtons[this.sectionTabs.getCurrentIndex()][index].paint(g);
                  this.setOrigin(g, originX, originY);
               }

               // index also advances for rows that are not visible, which keeps it aligned with
               // the cells; the breaks end the last partial row, so 7 cells in 3 columns stop
               // after the first cell of row 2.
               ++index;
               if(index >= this.cellButtons[this.sectionTabs.getCurrentIndex()].length) {
                  break;
               }
            }

            if(index >= this.cellButtons[this.sectionTabs.getCurrentIndex()].length) {
               break;
            }
         }

         this.drawOverlay(g);
         this.listPanels[this.sectionTabs.getCurrentIndex()].drawThumb(g, this);
      }

   }

   /**
    * Draws section 3, a sale with a time window and stock per item. An empty section only enables
    * the refresh button and shows the no-sale text.
    */
   private void drawTimedSection(Graphics g) {
      if(this.itemsByTab[this.sectionTabs.getCurrentIndex()].length == 0) {
         this.refreshButton.setEnabled(true);
         TextRenderer.drawWrapped(TextRenderer.titleFont, g, Strings.current.noSaleText, this.width / 2, this.height / 2 + 10, 2, -2560, 2, 1);
      } else {
         String status;
         // The window is open when startTime <= now < endTime; while endTime is still -1 the test
         // fails, so an unread window shows the closed text.
         if(Util.now() >= this.startTime && Util.now() < this.endTime) {
            String from = "";
            if(this.startTime >= 0L) {
               from = Strings.current.saleFromLabel + Util.formatDate(this.startTime);
            }

            String until = "";
            if(this.endTime >= 0L) {
               until = Strings.current.saleUntilLabel + Util.formatDate(this.endTime);
            }

            // With both bounds set the status reads "from - until"; with one of them it is that
            // part alone.
            if(this.startTime >= 0L && this.endTime >= 0L) {
               status = from + " - " + until;
            } else {
               status = from + until;
            }
         } else {
            status = Strings.current.saleClosedText;
         }

         TextRenderer.drawHighlighted(g, status, this.width / 2 - 22, this.height - 16, 2, -2560);
         this.drawChild(g, this.listPanels[this.sectionTabs.getCurrentIndex()]);
         int index = 0;

         for(int row = 0; row < this.listPanels[this.sectionTabs.getCurrentIndex()].itemCount; ++row) {
            int rowY = row * 75;

            for(int column = 0; column < this.listPanels[this.sectionTabs.getCurrentIndex()].cellHeight; ++column) {
               int cellX = column * this.cellWidth;
               if(this.listPanels[this.sectionTabs.getCurrentIndex()].isRowVisible(row)) {
                  this.drawPanelStyled(g, cellX, rowY, this.cellWidth - 3, 72, -11, 22, 23, 1, 1);
                  TextRenderer.drawText(TextRenderer.smallFont, g, Util.truncate(this.itemsByTab[this.sectionTabs.getCurrentIndex()][index].getInfo().name, 30), cellX + 5, rowY + 8, 0, -6488, -10275328);
                  TextRenderer.drawText(TextRenderer.smallFont, g, Strings.current.saleLabels[0] + Util.formatNumber(this.itemsByTab[this.sectionTabs.getCurrentIndex()][index].price), cellX + 38, rowY + 19, 0, -1, -10275328);
                  TextRenderer.drawText(TextRenderer.smallFont, g, Strings.current.saleLabels[1] + Util.formatNumber(this.itemsByTab[this.sectionTabs.getCurrentIndex()][index].getPrice()), cellX + 38, rowY + 28, 0, -1, -10275328);
                  // Stock 0 shows the sold-out label, a positive stock shows the count left, and a
                  // negative stock shows nothing.
                  if(this.itemsByTab[this.sectionTabs.getCurrentIndex()][index].stock == 0) {
                     TextRenderer.drawText(TextRenderer.normalFont, g, Strings.current.saleLabels[3], cellX + 38, rowY + 39, 0, -65536, -11184811);
                  } else if(this.itemsByTab[this.sectionTabs.getCurrentIndex()][index].stock > 0) {
                     TextRenderer.drawText(TextRenderer.smallFont, g, Util.formatText(Strings.current.saleLabels[2], "" + this.itemsByTab[this.sectionTabs.getCurrentIndex()][index].stock), cellX + 38, rowY + 37, 0, -16711681, -10275328);
                  }

                  CellRenderer.drawItem(g, cellX + 5, rowY + 15, this.itemsByTab[this.sectionTabs.getCurrentIndex()][index], this.onAction == index);
                  Icons.drawIcon(g, 757, 0, cellX + 7, rowY + 45, 20);
                  // Discount from the list price and the current price: price 200 and getPrice()
                  // 150 give 100 - 15000 / 200 = 25, drawn as "-25%"; integer division truncates.
                  TextRenderer.drawText(TextRenderer.smallFont, g, "-" + (100 - this.itemsByTab[this.sectionTabs.getCurrentIndex()][index].getPrice() * 100 / this.itemsByTab[this.sectionTabs.getCurrentIndex()][index].price) + "%", cellX + 18, rowY + 57, 2, -1, -10275328);
                  int originX = g.translateX;
                  int originY = g.translateY;
                  this.setOrigin(g, this.cellButtons[this.sectionTabs.getCurrentIndex()][index].x + originX, this.cellButtons[this.sectionTabs.getCurrentIndex()][index].y + originY);
                  // sold-out entries get no buy button
                  if(this.itemsByTab[this.sectionTabs.getCurrentIndex()][index].stock == 0) {
                     // A locked button gets no 3000 region in createItems, so the cell offers no
                     // buy click.
                     this.cellButtons[this.sectionTabs.getCurrentIndex()][index].locked = true;
                  } else {
                     this.cellButtons[this.sectionTabs.getCurrentIndex()][index].paint(g);
                  }

                  this.setOrigin(g, originX, originY);
               }

               ++index;
               if(index >= this.cellButtons[this.sectionTabs.getCurrentIndex()].length) {
                  break;
               }
            }

            if(index >= this.cellButtons[this.sectionTabs.getCurrentIndex()].length) {
               break;
            }
         }

         this.drawOverlay(g);
         this.listPanels[this.sectionTabs.getCurrentIndex()].drawThumb(g, this);
      }

   }

   /**
    * Draws section 2: each card shows a bundle name from categories, its contents 31 pixels apart,
    * and the bundle price from the matching itemsByTab entry.
    */
   private void drawStockList(Graphics g) {
      TextRenderer.drawHighlighted(g, Strings.current.bundleHint, this.listX, this.height - 16, 2, -2560);
      this.drawChild(g, this.listPanels[this.sectionTabs.getCurrentIndex()]);
      int index = 0;

      for(int row = 0; row < this.listPanels[this.sectionTabs.getCurrentIndex()].itemCount; ++row) {
         int rowY = row * 75;

         for(int column = 0; column < this.listPanels[this.sectionTabs.getCurrentIndex()].cellHeight; ++column) {
            int cellX = column * this.cellWidth;
            if(this.listPanels[this.sectionTabs.getCurrentIndex()].isRowVisible(row)) {
               this.drawPanelStyled(g, cellX, rowY, this.cellWidth - 3, 72, -11, 22, 23, 1, 1);
               TextRenderer.drawText(TextRenderer.smallFont, g, this.categories[index].name, cellX + 5, rowY + 9, 0, -6488, -10275328);

               for(int slot = 0; slot < this.categories[index].items.length; ++slot) {
                  // A content slot is highlighted only when both the card (onAction) and the slot
                  // (selectedSlot) match the last click.
                  CellRenderer.drawItem(g, cellX + 4 + slot * 31, rowY + 16, this.categories[index].items[slot], this.onAction == index && this.selectedSlot == slot);
               }

               TextRenderer.drawText(TextRenderer.smallFont, g, Strings.current.bundlePriceLabel, cellX + 5, rowY + 53, 0, -1, -11184811);
               TextRenderer.drawText(TextRenderer.smallFont, g, Util.formatNumber(this.itemsByTab[this.sectionTabs.getCurrentIndex()][index].getPrice()) + Strings.current.currencySuffix, cellX + 7, rowY + 63, 0, -1, -11184811);
               int originX = g.translateX;
               int originY = g.translateY;
               this.setOrigin(g, this.cellButtons[this.sectionTabs.getCurrentIndex()][index].x + originX, this.cellButtons[this.sectionTabs.getCurrentIndex()][index].y + originY);
               this.cellButtons[this.sectionTabs.getCurrentIndex()][index].paint(g);
               this.setOrigin(g, originX, originY);
            }

            ++index;
            if(index >= this.cellButtons[this.sectionTabs.getCurrentIndex()].length) {
               break;
            }
         }

         if(index >= this.cellButtons[this.sectionTabs.getCurrentIndex()].length) {
            break;
         }
      }

      this.drawOverlay(g);
      this.listPanels[this.sectionTabs.getCurrentIndex()].drawThumb(g, this);
   }

   /**
    * A change in the category or tab list (id 1000) resets to page 0, stores the category in
    * Client and requests the page again; other ids go only to the superclass.
    */
   @Override
   public final void handleEvent(int id, Object source, Callback callback) {
      super.handleEvent(id, source, callback);
      if(id == 1000) {
         this.quantity = 0;
         Client.getInstance().shopCategory = this.shopState.selected;
         this.sendOpen();
      }

   }

   /**
    * True on section 2, the bundle section with its own drawing and slot regions.
    */
   public final boolean isBulkTab() {
      return this.sectionTabs.getCurrentIndex() == 2;
   }

   /**
    * Turns a clicked ClickRegion into an action. Actions run only while this screen is
    * parentScreen's current one; the code ranges come from createItems, and the fixed ids from
    * buttons and confirmation answers.
    */
   @Override
   public final void handleEvent(ClickRegion region, int x, int y) {
      // A code-0 click while the mode index equals getItemCount() runs onClosed before the
      // superclass sees the click.
      if(this.items.count == this.getItemCount() && region.code == 0) {
         this.onClosed();
      }

      super.handleEvent(region, x, y);
      if(this.parentScreen.current.equals(this)) {
         int mode = this.items.count;
         if(mode < 2) {
            // 2000 answers a buy confirmation; it must run before onAction is cleared below,
            // because onAction still names the row picked by the 7000 click.
            if(region.code == 2000) {
               this.requestBuy(false, this.records[this.onAction]);
            }

            this.onAction = -1;
            // ids 7000+ are row buy buttons, 8000+ the row item icons
            if(region.code >= 7000 && region.code < 8000) {
               this.pendingAction = 1;
               this.onAction = region.code - 7000;
               // This shows a confirmation only. The actual send happens when 2000 comes back, and
               // requestBuy checks gold again at that point. On the shelf tab the row is the
               // player's own listing, which the row's button cancels.
               if(this.getTabIndex() == 1) {
                  this.sendPurchase(true, this.records[this.onAction]);
               } else {
                  this.requestBuy(true, this.records[this.onAction]);
               }
            } else if(region.code >= 8000 && region.code < 9000) {
               this.pendingAction = 2;
               int row = region.code - 8000;
               this.onAction = row;
               x = this.activePanel.x + this.activeButtons[row].x - 161 + 30;
               y = this.activePanel.y + this.activeButtons[row].y - this.activePanel.scrollOffset - 4;
               // A row icon opens a tooltip for the row's item instead of any action.
               this.focusWidget = CellRenderer.createTooltip(this, region, this.records[row].entry);
            }

            MapLayer popup;
            switch(region.code) {
               case 1001:
                  // anchor.selected is the tab picked in the list; a negative value means none,
                  // and nothing changes.
                  int tabIndex = region.anchor.selected;
                  if(tabIndex < 0) {
                     return;
                  }

                  this.mainTabs.setSelected(tabIndex);
                  this.applyTabState();
                  return;
               case 1002:
                  this.pendingAction = 3;
                  // Without a held item it switches the mode to getItemCount() and shows a message
                  // instead of a tooltip.
                  if(this.heldItem == null) {
                     this.setMode(this.getItemCount());
                     Game2.getInstance().session.showMessage(Strings.current.noItemSelected, -1);
                     return;
                  }

                  popup = CellRenderer.createTooltip(this, region, this.heldItem);
                  break;
               case 1004:
                  // Hint with the fee of the selected tier: tier 2 shows 30.
                  popup = CellRenderer.createHint(Util.formatText(Strings.current.feeHintFormat, Util.formatNumber(this.upgradeCosts[this.selectors[1].model.count])), this, x + 10, y, 10);
                  break;
               case 1010:
                  try {
                     if(this.heldItem == null) {
                        this.setMode(1);
                        Game2.getInstance().session.showMessage(Strings.current.noItemSelected, -1);
                        return;
                     }

                     // Checks run in order: held item, positive amount, then gold against the fee;
                     // tier 1 costs 20, so 15 gold gives the not-enough message with 20 and sends
                     // nothing.
                     if(this.amountInput.getIntValue() <= 0) {
                        Game2.getInstance().session.showMessage(Strings.current.invalidAmount, -65536);
                        return;
                     }

                     int fee = this.upgradeCosts[this.selectors[1].model.count];
                     if(Unit.current().gold < fee) {
                        Game2.getInstance().session.showMessage(Util.formatText(Strings.current.notEnoughFeeFormat, Util.formatNumber(fee)), -65536);
                     } else {
                        // Post packet 99: the held item's slot as int, the fee tier as byte and
                        // the amount as short.
                        Packet packet = new Packet((byte)99);
                        packet.writeInt(this.heldItem.slot);
                        packet.writeByte(this.selectors[1].model.count);
                        packet.writeShort(this.amountInput.getShortValue());
                        packet.sendIfConnected();
                     }

                     return;
                  } catch (Exception e) {
                     Util.logError(e);
                     return;
                  }
               // All page buttons go through sendQuantity and leave quantity as it is: 1011 sends
               // 0, 1012 one less but not below 0, 1013 one more, and 1014 the fixed value 32767.
               case 1011:
                  this.quantity = 0;
                  this.sendQuantity(this.quantity);
                  return;
               case 1012: {
                  int page = 0;
                  int previous = this.quantity - 1;
                  if(previous >= 0) {
                     page = previous;
                  }

                  this.sendQuantity(page);
                  return;
               }
               case 1013:
                  this.sendQuantity(this.quantity + 1);
                  return;
               case 1014:
                  this.sendQuantity(32767);
                  return;
               case 2010:
                  // 2010 answers the cancel confirmation shown by sendPurchase; selectedItem was
                  // stored then.
                  this.sendPurchase(false, this.selectedItem);
                  return;
               default:
                  return;
            }

            // Only the slot tooltip (1002) and the fee hint (1004) reach here, each having set
            // popup.
            this.focusWidget = popup;
         } else if(mode == 2 && region.code < 10000) {
            this.purchasedButton = null;
            this.selectedSlot = -1;
            this.selectedCell = -1;
            this.onAction = -1;
            // A section that is still loading has no cell regions, so cell codes are decoded only
            // for loaded sections.
            if(!this.sectionEmpty[this.sectionTabs.getCurrentIndex()]) {
               // 5000+ is tested before 3000+ because icon codes of 5000 and up would also pass
               // the buy-button test.
               if(region.code >= 5000) {
                  this.onAction = region.code - 5000;
                  int section = this.sectionTabs.getCurrentIndex();

                  try {
                     if(section == 2) {
                        // The region's tag holds the content slot index set in createItems.
                        int slot = ((Integer)region.tag).intValue();
                        this.selectedSlot = slot;
                        if(slot >= 0) {
                           this.focusWidget = CellRenderer.createTooltip(this, region, this.categories[this.onAction].items[slot]);
                        }
                     } else if(this.onAction >= 0) {
                        this.focusWidget = CellRenderer.createTooltip(this, region, this.itemsByTab[this.sectionTabs.getCurrentIndex()][this.onAction]);
                     }
                  } catch (Exception e) {
                     ;
                  }
               } else if(region.code >= 3000) {
                  // purchaseSlot keeps the cell for the 2000 answer, while selectedCell is cleared
                  // again on the next click.
                  this.purchaseSlot = this.selectedCell = region.code - 3000;
                  UiManager.getInstance().dismissAll();
                  if(this.sectionTabs.getCurrentIndex() == 2) {
                     // Bundles get a confirmation with 2000 as its answer: "@" in the format is
                     // replaced by the bundle name and the price with the currency suffix is
                     // filled in.
                     Game2.getInstance().session.showConfirm(Util.formatText(Strings.current.bundleConfirmFormat.replace("@", this.itemsByTab[this.sectionTabs.getCurrentIndex()][this.selectedCell].getInfo().name), Util.formatNumber(this.itemsByTab[this.sectionTabs.getCurrentIndex()][this.selectedCell].getPrice()) + Strings.current.currencySuffix), 2000, this);
                  } else {
                     TradeDialog dialog;
                     // Other sections open a TradeDialog for the item, with the byte 40 in section
                     // 3 and 6 in the rest.
                     if(this.sectionTabs.getCurrentIndex() == 3) {
                        dialog = new TradeDialog(this.parentScreen, this.itemsByTab[this.sectionTabs.getCurrentIndex()][this.selectedCell], (byte)40);
                     } else {
                        dialog = new TradeDialog(this.parentScreen, this.itemsByTab[this.sectionTabs.getCurrentIndex()][this.selectedCell], (byte)6);
                     }

                     this.parentScreen.pushScreen(dialog);
                  }
               }
            }

            switch(region.code) {
               case 998:
                  Client.getInstance();
                  Client.sendSetTarget(86);
                  break;
               case 999:
                  Client.getInstance();
                  Client.openWebsite();
                  break;
               case 1000: {
                  Analytics.track();
                  Util.playSound(20);
                  int mouseX = Game2.getInstance().mouseX;
                  int mouseY = Game2.getInstance().mouseY;
                  new SlotRef(this);
                  break;
               }
               case 1001:
                  // Switching sections goes through resetSelection, which requests the new section
                  // if it has not been loaded.
                  int tabIndex = region.anchor.selected;
                  if(tabIndex >= 0) {
                     this.sectionTabs.setSelected(tabIndex);
                     this.resetSelection();
                  }
                  break;
               case 1005:
                  // The pending dialog is resized to its own size before being pushed.
                  if(pendingDialog != null) {
                     UiManager.getInstance().dismissAll();
                     pendingDialog.resize(pendingDialog.width, pendingDialog.height);
                     this.parentScreen.pushScreen(pendingDialog);
                  }
                  break;
               case 2000:
                  try {
                     // Buy packet 121 carries the item id of the cell stored by the 3000 click and
                     // the value 1.
                     Packet packet = new Packet((byte)121);
                     packet.writeInt(this.itemsByTab[this.sectionTabs.getCurrentIndex()][this.purchaseSlot].id);
                     packet.writeInt(1);
                     packet.sendIfConnected();
                     this.purchasedButton = this.cellButtons[this.sectionTabs.getCurrentIndex()][this.purchaseSlot];
                  } catch (Exception e) {
                     ;
                  }
                  break;
               default:
                  break;
            }
         }
      }
   }

   /**
    * Rebuilds the click regions of the current mode from the present scroll offsets, so the
    * regions follow scrolling each time they are built.
    */
   @Override
   public final Vector createItems() {
      Vector regions = super.createItems();
      int mode = this.items.count;
      if(mode < 2) {
         for(int row = 0; row < this.activeButtons.length; ++row) {
            Slider panel = this.activePanel;
            int cellX = panel.x + this.activeButtons[row].x;
            int cellY = this.activeButtons[row].y + panel.y - panel.scrollOffset;
            // A row gets regions only if both corners of its button lie inside the panel, so
            // partly scrolled-out buttons are not clickable.
            if(Util.containsPoint(panel.x, panel.y, panel.x + panel.width, panel.y + panel.height, cellX, cellY)) {
               if(Util.containsPoint(this.activePanel.x, this.activePanel.y, this.activePanel.x + this.activePanel.width, this.activePanel.y + this.activePanel.height, cellX + this.activeButtons[row].width, cellY + this.activeButtons[row].height)) {
                  Slider rowSlider = this.activeRows[row];
                  // The row slider moves to screen coordinates and anchors the region; tick then
                  // reads its pending state to light the button.
                  rowSlider.x = (short)cellX;
                  rowSlider.y = (short)cellY;
                  regions.addElement(new ClickRegion(row + 7000, rowSlider.x, rowSlider.y, rowSlider.x + rowSlider.width, rowSlider.y + rowSlider.height, rowSlider, this));
                  // The button sits at x 158 in the row and 4 pixels down, so cellX - 153 and
                  // cellY - 4 land on the icon drawn at x 5 on the row's top.
                  int iconX = cellX - 153;
                  int iconY = cellY - 4;
                  regions.addElement(new ClickRegion(row + 8000, iconX, iconY, iconX + 28, iconY + 28, this.activePanel, this));
               }
            }
         }

         regions.addElement(this.mainTabs.getHitArea());
         regions.addElement(this.activePanel.createNodeAt(1003, this));
         // The held-item slot and the fee hint regions exist only on tab 1.
         if(this.mainTabs.getCurrentIndex() != 1) {
            return regions;
         }

         regions.addElement(this.balancePanel.createNodeAt(1002, this));
         regions.addElement(new ClickRegion(1004, this.selectors[0].x, this.selectors[0].y + 128, this.selectors[0].x + 60, this.selectors[0].y + 128 + 27, (Slider)null, this));
         return regions;
      } else if(mode == 2) {
         if(this.sectionEmpty[this.sectionTabs.getCurrentIndex()]) {
            regions.addElement(this.sectionTabs.getHitArea());
            return regions;
         }

         try {
            if(this.cellButtons[this.sectionTabs.getCurrentIndex()] != null) {
               // group advances with cell, so it indexes categories with the same value as the
               // cell.
               int group = 0;

               for(int cell = 0; cell < this.cellButtons[this.sectionTabs.getCurrentIndex()].length; ++cell) {
                  int cellX = this.listPanels[this.sectionTabs.getCurrentIndex()].x + this.cellButtons[this.sectionTabs.getCurrentIndex()][cell].x;
                  int cellY = this.listPanels[this.sectionTabs.getCurrentIndex()].y + this.cellButtons[this.sectionTabs.getCurrentIndex()][cell].y - this.listPanels[this.sectionTabs.getCurrentIndex()].scrollOffset;
                  if(Util.containsPoint(this.listPanels[this.sectionTabs.getCurrentIndex()].x, this.listPanels[this.sectionTabs.getCurrentIndex()].y, this.listPanels[this.sectionTabs.getCurrentIndex()].x + this.listPanels[this.sectionTabs.getCurrentIndex()].width, this.listPanels[this.sectionTabs.getCurrentIndex()].y + this.listPanels[this.sectionTabs.getCurrentIndex()].height, cellX, cellY)) {
                     if(Util.containsPoint(this.listPanels[this.sectionTabs.getCurrentIndex()].x, this.listPanels[this.sectionTabs.getCurrentIndex()].y, this.listPanels[this.sectionTabs.getCurrentIndex()].width + this.listPanels[this.sectionTabs.getCurrentIndex()].x, this.listPanels[this.sectionTabs.getCurrentIndex()].height + this.listPanels[this.sectionTabs.getCurrentIndex()].y, cellX + this.cellButtons[this.sectionTabs.getCurrentIndex()][cell].width, cellY + this.cellButtons[this.sectionTabs.getCurrentIndex()][cell].height)) {
                        this.cellOverlays[this.sectionTabs.getCurrentIndex()][cell].x = (short)cellX;
                        this.cellOverlays[this.sectionTabs.getCurrentIndex()][cell].y = (short)cellY;
                        // Disabled or locked buttons, such as sold-out sale items, get no 3000
                        // region, but their icon regions are still added.
                        if(!this.cellButtons[this.sectionTabs.getCurrentIndex()][cell].disabled && !this.cellButtons[this.sectionTabs.getCurrentIndex()][cell].locked) {
                           Slider overlay = this.cellOverlays[this.sectionTabs.getCurrentIndex()][cell];
                           regions.addElement(new ClickRegion(cell + 3000, overlay.x, overlay.y, overlay.width + overlay.x, overlay.height + overlay.y, overlay, this));
                        }

                        if(this.sectionTabs.getCurrentIndex() == 2) {
                           if(this.categories[group] != null) {
                              for(int slot = 0; slot < this.categories[group].items.length; ++slot) {
                                 // The bundle button sits at (52, 46) in the card; subtracting 48
                                 // and 30 reaches the contents drawn at (4 + slot * 31, 16).
                                 int slotX = slot * 31 + (cellX - 48);
                                 int slotY = cellY - 30;
                                 regions.addElement(new ClickRegion(cell + 5000, slotX, slotY, slotX + 28, slotY + 28, this.listPanels[this.sectionTabs.getCurrentIndex()], this, Integer.valueOf(slot)));
                              }
                           }
                        } else {
                           // The sale button sits at (38, 47); after the shift, subtracting 35 and
                           // 9 reaches the icon drawn at (5, 15).
                           if(this.sectionTabs.getCurrentIndex() == 3) {
                              cellX += 2;
                              cellY -= 23;
                           }

                           // In sections 0 and 1 the button sits at (40, 14), so the region lands
                           // on the icon drawn at (5, 5).
                           int iconX = cellX - 35;
                           int iconY = cellY - 9;
                           regions.addElement(new ClickRegion(cell + 5000, iconX, iconY, iconX + 28, iconY + 28, this.listPanels[this.sectionTabs.getCurrentIndex()], this));
                        }
                     }
                  }

                  ++group;
               }
            }

            regions.addElement(this.sectionTabs.getHitArea());
            if(this.listPanels[this.sectionTabs.getCurrentIndex()] != null) {
               GridSelector panel = this.listPanels[this.sectionTabs.getCurrentIndex()];
               regions.addElement(new ClickRegion(1002, panel.x, panel.y, panel.width + panel.x, panel.height + panel.y, panel, this));
            }

            // The hint region is centred on listX and is as wide as the hint's pixel width, like
            // the drawn text, and exists only while the hint itself is shown.
            if(pendingDialog != null && !this.flashOn) {
               int halfWidth = TextRenderer.stringWidth(TextRenderer.normalFont, Strings.current.eventHint) / 2;
               int hintX = this.listX - halfWidth;
               regions.addElement(new ClickRegion(1005, hintX, this.height - 22, this.listX + halfWidth + 2, this.height - 8, (Slider)null, this));
            }
         } catch (Exception e) {
            ;
         }
      }

      return regions;
   }

   /**
    * Writes heldItem back into its inventory slot, so the item taken out for posting is in the
    * inventory again after closing, and turns shop mode 3 into 2.
    */
   @Override
   public final void onClosed() {
      super.onClosed();
      if(this.heldItem != null) {
         Unit.current().items[this.heldItem.slot] = this.heldItem;
         this.heldItem = null;
      }

      if(Client.getInstance().shopMode == 3) {
         Client.getInstance().shopMode = 2;
      }

   }

   /**
    * Draws the market tabs for modes 0 and 1 or the current shop section for mode 2; other modes
    * draw only the superclass.
    */
   @Override
   public final void paint(Graphics g) {
      try {
         super.paint(g);
         int mode = this.items.count;
         if(mode < 2) {
            this.mainTabs.paint(g);
            if(this.mainTabs.getCurrentIndex() == 0) {
               // quantity is zero-based and shown one-based: page 0 reads "1".
               TextRenderer.drawOutlined(TextRenderer.titleFont, g, "" + (this.quantity + 1), this.counterLabel.x + 56, this.counterLabel.y + 5, 2, -1, -16777216);
            }

            this.drawPanelStyled(g, this.selectors[0].x - 6, this.selectors[0].y - 24, 94, this.getBottomY() - 14, -11, 22, 23, 1, 1);
            this.drawHeader(g);
            this.setOrigin(g, this.x, this.y);
            switch(this.mainTabs.getCurrentIndex()) {
               case 0:
                  this.setOrigin(g, this.x + 4, this.y + this.getItemHeight());
                  TextRenderer.drawOutlined(TextRenderer.normalFont, g, Strings.current.categoryTitle, this.selectors[0].x, this.selectors[0].y - 40, 0, -6488, -10275328);
                  TextRenderer.drawOutlined(TextRenderer.normalFont, g, Strings.current.listTitle, this.selectors[0].x, this.selectors[0].y, 0, -6488, -10275328);
                  break;
               case 1:
                  // Tab 1 shows the held item's slot, the labels of the posting form and the fee
                  // of the selected tier.
                  CellRenderer.drawItemSlot(g, this.balancePanel.x, this.balancePanel.y, this.heldItem, false);
                  this.setOrigin(g, this.x + 4, this.y + this.getItemHeight());
                  int textY = this.balancePanel.y + 5;
                  int textX = this.balancePanel.x - 2;
                  TextRenderer.drawOutlined(TextRenderer.normalFont, g, Strings.current.itemLabel, textX, textY - 45, 0, -6488, -10275328);
                  TextRenderer.drawOutlined(TextRenderer.normalFont, g, Strings.current.amountLabel, textX, textY + 5, 0, -6488, -10275328);
                  TextRenderer.drawOutlined(TextRenderer.normalFont, g, Strings.current.durationLabel, textX, textY + 60, 0, -6488, -10275328);
                  TextRenderer.drawOutlined(TextRenderer.normalFont, g, Strings.current.feeLabel, textX, textY + 100, 0, -6488, -10275328);
                  TextRenderer.drawOutlined(TextRenderer.normalFont, g, Util.formatNumber(this.upgradeCosts[this.selectors[1].model.count]), textX + 20, textY + 100, 0, -3089954, -16777216);
                  CellRenderer.drawCurrency(g, textX + 20, 166, Util.formatNumber(this.upgradeCosts[this.selectors[1].model.count]), (byte)0);
                  TextRenderer.drawOutlined(TextRenderer.normalFont, g, "1%", textX + 20, textY + 117, 0, -3089954, -16777216);
                  CellRenderer.drawCurrency(g, textX + 20, textY + 117, "1%", (byte)0);
                  this.balancePanel.drawThumb(g, this);
            }

            return;
         }

         if(mode != 2) {
            return;
         }

         this.sectionTabs.paint(g);
         // The refresh button is disabled on every frame here; drawTimedSection turns it on again
         // only for an empty sale section.
         this.refreshButton.setEnabled(false);
         // A section still loading shows only its tabs.
         if(this.sectionEmpty[this.sectionTabs.getCurrentIndex()]) {
            return;
         }
      } catch (Exception e) {
         Util.logError(e);
         return;
      }

      try {
         // Section 3 is the timed sale, section 2 the bundles, and every other index the plain
         // grid.
         if(this.sectionTabs.getCurrentIndex() == 3) {
            this.drawTimedSection(g);
         } else if(this.sectionTabs.getCurrentIndex() == 2) {
            this.drawStockList(g);
         } else {
            this.drawItemGrid(g);
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Advances the widgets of the current mode: the active rows in modes 0 and 1, the current
    * section's cells in mode 2, and a cell rebuild in any other mode.
    */
   @Override
   public final void tick() {
      try {
         super.tick();
         int mode = this.items.count;
         if(mode < 2) {
            this.mainTabs.resetAll();
            this.activePanel.updateLayout();

            for(int row = 0; row < this.activeButtons.length; ++row) {
               this.activeButtons[row].tick();
               this.activeRows[row].updateLayout();
               // A row button is active only while its row slider is pressed. The same rule
               // applies to the grid cells below.
               if(this.activeRows[row].pending != -1) {
                  this.activeButtons[row].active = true;
               } else {
                  this.activeButtons[row].active = false;
               }
            }
         } else if(mode == 2) {
            this.sectionTabs.resetAll();
            if(this.sectionEmpty[this.sectionTabs.getCurrentIndex()]) {
               return;
            }

            // The null checks cover a section that readSection has not filled yet.
            if(this.listPanels[this.sectionTabs.getCurrentIndex()] != null) {
               this.listPanels[this.sectionTabs.getCurrentIndex()].updateLayout();
            }

            if(this.cellButtons[this.sectionTabs.getCurrentIndex()] != null) {
               for(int cell = 0; cell < this.cellButtons[this.sectionTabs.getCurrentIndex()].length; ++cell) {
                  if(this.cellButtons[this.sectionTabs.getCurrentIndex()][cell] != null) {
                     this.cellButtons[this.sectionTabs.getCurrentIndex()][cell].tick();
                     this.cellOverlays[this.sectionTabs.getCurrentIndex()][cell].updateLayout();
                     // As with the market rows, a cell's button is lit while its overlay is
                     // pressed.
                     if(this.cellOverlays[this.sectionTabs.getCurrentIndex()][cell].pending != -1) {
                        this.cellButtons[this.sectionTabs.getCurrentIndex()][cell].active = true;
                     } else {
                        this.cellButtons[this.sectionTabs.getCurrentIndex()][cell].active = false;
                     }
                  }
               }
            }
         } else {
            this.rebuildCells();
         }

         // Calls resetState when Client reports itemCount 5 with currentLevel 0; the check runs on
         // every tick in every mode.
         if(Client.getInstance().itemCount == 5 && Client.getInstance().currentLevel == 0) {
            this.resetState();
         }
      } catch (Exception e) {
         Util.logError(e);
      }

      // This block sits outside the try, so it still runs after a failure above has been logged.
      if(this.countdownBar != null) {
         this.countdownBar.setEnabled(true);
         if(this.sectionTabs.getCurrentIndex() != 3 && this.items.count == 2) {
            this.countdownBar.setEnabled(false);
            // flashOn flips every 4 seconds: it is true in the second half of each 8000 ms period,
            // at 5000 ms for example; it changes only while the bar exists, in mode 2, outside
            // section 3.
            if(Util.now() % 8000L > 4000L) {
               this.flashOn = true;
            } else {
               this.flashOn = false;
            }
         }
      }

   }

   /**
    * Changes the screen mode: a switch to 0 or 1 first sends that mode's request, then the
    * superclass selects the mode, Client.shopMode stores it, and the market tab or the shop
    * section follows it.
    */
   @Override
   public final void selectItem(int mode) {
      // items.count is read before super.selectItem changes it, so selecting the current mode
      // again sends nothing; mainTabs is null for any call made before the constructor assigns it.
      if(this.mainTabs != null && this.items.count != mode) {
         if(mode == 0) {
            this.sendOpen();
         } else if(mode == 1) {
            this.sendClose();
         }
      }

      super.selectItem(mode);
      Client.getInstance().shopMode = mode;
      if(this.mainTabs != null && this.items.count < 2) {
         this.mainTabs.setSelected(mode);
         this.applyTabState();
      }

      // Entering mode 2 loads the current section through resetSelection if it is missing.
      if(this.items.count == 2) {
         this.resetSelection();
      }

   }

   // The mode under the name ItemActionPanel and this class call it by.
   public final void setMode(int mode) {
      this.selectItem(mode);
   }

   /**
    * Adds to cellList only non-null items whose isUsable() is true.
    */
   @Override
   public final void setCells(Item[] items) {
      for(int i = 0; i < items.length; ++i) {
         if(items[i] != null && items[i].isUsable()) {
            this.cellList.add(items[i]);
         }
      }

   }

   /**
    * Requests the market page in quantity with the shop tab index and Client.shopCategory, and
    * marks requestPending.
    */
   public final void sendOpen() {
      try {
         this.requestPending = true;
         Packet packet = new Packet((byte)101);
         packet.writeByte(this.selectors[0].model.count);
         packet.writeByte(Client.getInstance().shopCategory);
         packet.writeInt(this.quantity);
         packet.sendIfConnected();
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   /**
    * With confirm it only stores the record and shows the cancel confirmation; its answer 2010
    * calls back with confirm false, which sends packet -19 with the record's timestamp.
    */
   public final void sendPurchase(boolean confirm, ItemRecord record) {
      try {
         this.selectedItem = record;
         if(confirm) {
            Game2.getInstance().session.showConfirm(Strings.current.cancelConfirm, 2010, this);
         } else {
            Packet packet = new Packet((byte)-19);
            packet.writeLong(record.timestamp);
            packet.sendIfConnected();
         }
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   /**
    * Gold is compared with record.count before the confirmation and again on the 2000 answer
    * before packet 98 goes out: a price of 500 with 400 gold shows notEnoughGold and opens no
    * dialog.
    */
   public final void requestBuy(boolean confirm, ItemRecord record) {
      try {
         if(Unit.current().gold < record.count) {
            Game2.getInstance().session.showMessage(Strings.current.notEnoughGold, -65536);
         } else if(confirm) {
            Game2.getInstance().session.showConfirm(Strings.current.buyConfirmStart + record.entry.getInfo().name + Strings.current.buyConfirmPrice + Util.formatNumber(record.count) + Strings.current.buyConfirmEnd, 2000, this);
         } else {
            Packet packet = new Packet((byte)98);
            packet.writeLong(record.timestamp);
            packet.sendIfConnected();
         }
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   /**
    * Sends packet 100 with no payload, the request made for mode 1, and marks requestPending.
    */
   public final void sendClose() {
      try {
         this.requestPending = true;
         Packet packet = new Packet((byte)100);
         packet.sendIfConnected();
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   public final int getTabIndex() {
      return this.mainTabs.getCurrentIndex();
   }

   /**
    * Builds one 26x20 button and one matching row slider per bag record, placed at itemSize * i +
    * 4, then re-applies the tab so the active fields point at the new arrays.
    */
   public final void buildBagPanel() {
      this.bagPanel = new Slider((byte)1, 120, 60, this.width - 132, 150, 30, Client.getInstance().bagItems.length);
      this.bagButtons = new Button[Client.getInstance().bagItems.length];
      this.bagRows = new ListItemView[Client.getInstance().bagItems.length];

      for(int i = 0; i < Client.getInstance().bagItems.length; ++i) {
         this.bagButtons[i] = new Button(158, this.bagPanel.itemSize * i + 4, 0, 0, "", this, 1000, -5);
         this.bagButtons[i].setSize(26, 20);
         // The row slider takes the button's size, so its press area matches the button.
         this.bagRows[i] = new ListItemView((byte)1, 0, 0, this.bagButtons[i].width, this.bagButtons[i].height, this.bagButtons[i].height, 1, this.bagPanel);
      }

      this.applyTabState();
   }

   /**
    * Same layout for shelf records; the row count is fixed when a panel is built, so a panel has
    * to be rebuilt after its Client array changes.
    */
   public final void buildShelfPanel() {
      this.shelfPanel = new Slider((byte)1, 120, 60, this.width - 132, 150, 30, Client.getInstance().shelfItems.length);
      this.shelfButtons = new Button[Client.getInstance().shelfItems.length];
      this.shelfRows = new ListItemView[Client.getInstance().shelfItems.length];

      for(int i = 0; i < Client.getInstance().shelfItems.length; ++i) {
         this.shelfButtons[i] = new Button(158, this.shelfPanel.itemSize * i + 4, 0, 0, "", this, 1000, -5);
         this.shelfButtons[i].setSize(26, 20);
         this.shelfRows[i] = new ListItemView((byte)1, 0, 0, this.shelfButtons[i].width, this.shelfButtons[i].height, this.shelfButtons[i].height, 1, this.shelfPanel);
      }

      this.applyTabState();
   }

   /**
    * Reads a section's contents, the answer to its request: a count and the items; in section 2
    * each bundle's priced item is followed by its name and contents, and section 3 starts with the
    * sale's window and has each item's stock after it. Then builds the section's cells and buy
    * buttons, as many columns as the screen holds, in a list as high as the market's.
    */
   public final void readSection(Packet packet, int section) {
      if(section == 3) {
         this.startTime = packet.readLong();
         this.endTime = packet.readLong();
      }

      // The item count comes first as a short; section 2 also allocates one bundle per item.
      Item[] items = new Item[packet.readShort()];
      if(section == 2) {
         this.categories = new NamedGroup[items.length];
      }

      for(int i = 0; i < items.length; ++i) {
         items[i] = new Item().readFrom(packet);
         if(section == 2) {
            String name = packet.readString();
            Item[] contents = new Item[packet.readByte()];
            for(int j = 0; j < contents.length; ++j) {
               contents[j] = new Item().readFrom(packet);
            }

            this.categories[i] = new NamedGroup(name, contents, true);
         } else if(section == 3) {
            items[i].stock = packet.readInt();
         }
      }

      // Columns that fit the width: a width of 330 gives 310 / 102 = 3 columns.
      int columns = (this.width - 20) / this.cellWidth;
      int height = section < 2 ? this.rowHeight : this.cardHeight;
      // Rows are the items divided by columns, rounded up: 7 items in 3 columns need 3 rows.
      this.listPanels[section] = new GridSelector((byte)1, 10, this.sectionTabs.getBottom() + 4, columns * this.cellWidth, 150, height, Util.ceilDiv(items.length, columns), columns);
      this.cellButtons[section] = new Button[items.length];
      this.cellOverlays[section] = new Slider[items.length];
      for(int i = 0; i < items.length; ++i) {
         // The buy button sits where createItems expects it from the item's icon in each layout.
         int cellX = i % columns * this.cellWidth;
         int rowY = i / columns * height;
         // Sections 0 and 1 put the button at (40, 14) in the cell, section 2 at (52, 46) and
         // section 3 at (38, 47).
         Button button = section < 2 ? new Button(cellX + 40, rowY + 14, 0, 0, Strings.current.BuyLabel, this, 3000 + i, 15) : new Button(cellX + (section == 2 ? 52 : 38), rowY + (section == 2 ? 46 : 47), 0, 0, Strings.current.BuyLabel, this, 3000 + i, 15);
         button.setSize(35, 20);
         this.cellButtons[section][i] = button;
         this.cellOverlays[section][i] = new ListItemView((byte)1, 0, 0, button.width, button.height, button.height, 1, this.listPanels[section]);
      }

      // itemsByTab and sectionEmpty are set last, so painting and hit testing see the section only
      // once its buttons and overlays exist.
      this.itemsByTab[section] = items;
      this.sectionEmpty[section] = false;
   }

   /**
    * Clears the cell and slot choices and re-selects the current section tab; a section that is
    * already loaded stops here.
    */
   public void resetSelection() {
      this.selectedSlot = -1;
      this.selectedCell = -1;
      this.onAction = -1;
      this.purchaseSlot = -1;
      this.sectionTabs.setSelected(this.sectionTabs.getSelectedIndex());
      if(this.itemsByTab[this.sectionTabs.getCurrentIndex()] != null) {
         return;
      }

      // section not loaded yet: ask the server for its contents
      this.sectionEmpty[this.sectionTabs.getCurrentIndex()] = true;
      // Each section index has its own target id; sectionEmpty stays true until readSection runs
      // for that index.
      switch(this.sectionTabs.getCurrentIndex()) {
         case 0:
            Client.getInstance();
            Client.sendSetTarget(6);
            break;
         case 1:
            Client.getInstance();
            Client.sendSetTarget(7);
            break;
         case 2:
            Client.getInstance();
            Client.sendSetTarget(39);
            break;
         case 3:
            Client.getInstance();
            Client.sendSetTarget(40);
      }

   }
}
