/*
 * Runs a two-tab shop screen whose active tab is items.count from CityScreen. On tab 0, startSpin
 * sets running, and each tick walks highlightIndex around the 22-cell ring, slowing through stages
 * until it lands on timeLimit. The idle ticks that follow show a result row, set button focus from
 * GameScreen2's colorSettings, and let the tab's buttons send packet 72 or 74. On tab 1, clicking
 * region 100 starts a timed spin in which tick rotates stock and picks a random featuredItem, and
 * the deadline calls cancelSpin. createItems builds click regions from originX/originY, which
 * paint resets per tab, and handleEvent dispatches on region codes only while neither animation
 * runs.
 */
package app.game;

import app.text.Resources;
import java.util.Vector;

/**
 * Shop screen with two layouts chosen by items.count. In mode 0, a highlight runs around a ring of
 * 22 item icons. In mode 1, a grid of stock items rotates during a timed spin. Both layouts share
 * originX/originY.
 */
public final class ShopDialog extends CityScreen {
   /**
    * Items drawn in the tab-1 grid, where stock[i] goes in gridSlots[i], so drawing needs at least
    * 20 entries; during a spin tick replaces it with a rotated copy.
    */
   public Item[] stock;
   public Item featuredItem;
   /**
    * True from an accepted spin click until tick sees stopped; while true, region clicks are
    * ignored and tick rotates stock every second tick.
    */
   public boolean spinning;
   /**
    * Lets the spin deadline fire once: tick clears it before calling cancelSpin.
    */
   public boolean timerArmed;
   /**
    * While set, every tick clears spinning, timerArmed and featuredItem; the spin click resets it
    * to false.
    */
   public boolean stopped;
   /**
    * Set once stage passes 5; from then on tick ends the ring run as soon as highlightIndex equals
    * timeLimit.
    */
   private boolean maxedOut;
   private int cellSize;
   /**
    * Delay level of the ring highlight: tick moves it once every stage + 1 ticks, so stage 0 moves
    * it each tick and stage 7 every eighth tick.
    */
   private int stage;
   /**
    * Ring slot 0–21 currently highlighted, or -1 for none; it wraps from 21 back to 0.
    */
   private int highlightIndex;
   private int cooldown;
   /**
    * Perimeter of a 7-wide, 6-high block of cells in clockwise order from the top-left (7 top, 5
    * right, 6 bottom, 4 left), giving 22 cells that match itemIcons by index.
    */
   private GridCell[] ringSlots = new GridCell[]{
      new GridCell(this, 0, 0),
      new GridCell(this, 1, 0),
      new GridCell(this, 2, 0),
      new GridCell(this, 3, 0),
      new GridCell(this, 4, 0),
      new GridCell(this, 5, 0),
      new GridCell(this, 6, 0),
      new GridCell(this, 6, 1),
      new GridCell(this, 6, 2),
      new GridCell(this, 6, 3),
      new GridCell(this, 6, 4),
      new GridCell(this, 6, 5),
      new GridCell(this, 5, 5),
      new GridCell(this, 4, 5),
      new GridCell(this, 3, 5),
      new GridCell(this, 2, 5),
      new GridCell(this, 1, 5),
      new GridCell(this, 0, 5),
      new GridCell(this, 0, 4),
      new GridCell(this, 0, 3),
      new GridCell(this, 0, 2),
      new GridCell(this, 0, 1)
   };
   /**
    * Ring icons: itemIcons[i] is drawn in ringSlots[i] and shown on hover of region 3000 + i.
    */
   private Item[] itemIcons;
   /**
    * Ticks since the highlight last moved; a step happens once this exceeds stage.
    */
   private int ticks;
   /**
    * Highlight steps taken in the current stage; reset to 0 when the stage advances.
    */
   private int stageTicks;
   /**
    * Ring index the highlight must land on to end a run after maxedOut; the run can end there only
    * if this is 0–21.
    */
   private int timeLimit;
   private boolean running;
   /**
    * Counts idle ticks up to 3 after a run, delaying the result display; running resets it to 0.
    */
   public int idleTicks;
   public int selectedTab;
   public OptionButton[] optionButtons;
   /**
    * Result row on tab 0: 0 or more selects a stats column and a highlight bar, -2 shows the
    * no-result notice, and -1 shows nothing.
    */
   public int selectedRow;
   /**
    * Which stats array (0–3) and which connecting text the result line uses; -1 or -2 with
    * selectedRow's matching values.
    */
   public int selectedKind;
   private int[] spriteIds;
   private MapObject pulseSprite;
   private MapObject glowSprite;
   /**
    * Starts at 10; a spin click while it is 0 only sends the cancel packet.
    */
   public int quantity;
   /**
    * Perimeter of a 6-by-6 block of cells, clockwise from the top-left: 6 + 5 + 5 + 4 = 20 cells,
    * one per stock item drawn.
    */
   private GridCell[] gridSlots;
   /**
    * Grid index of the last clicked stock item, drawn as selected, or -1 for none; only -2
    * highlights the centre item.
    */
   private int clickedIndex;
   /**
    * Util.now() value after which tick fires the spin timeout; set 4000–8000 units ahead by the
    * spin click.
    */
   private long spinEndTime;
   /**
    * Id of the item whose owned count is shown and must be at least 40 to spin; also indexes
    * skillInfos for its name.
    */
   private int skillIndex;
   /**
    * Top-left of the active layout: paint sets 11 for tab 0 and drawOverview sets width / 2 - 96
    * for tab 1, and createItems uses whatever value was set last.
    */
   private int originX;
   private int originY;
   private Button firstButton;
   /**
    * Ring slot 0–21 whose context menu is open, framed by paint; -1 for none, reset on every
    * accepted click.
    */
   public int hoveredIndex;
   private Button secondButton;
   private Button actionButton;
   /**
    * Option group for the four amount buttons; selected (0–3) is written into packet 72, and tick
    * marks the matching button.
    */
   public ItemList selector;
   private boolean pendingLoad;
   public Unit skills;
   private GridSelector panelLayout;
   public Button spinButton;

   /**
    * Builds the widgets of both tabs up front, then restores the tab last stored in
    * GameScreen2.shopTab.
    */
   public ShopDialog(ScreenManager manager) {
      super(manager, Resources.strings.menuLabels[0]);
      this.items.labels[1] = Resources.strings.slotMachineTitle;
      this.cellSize = 32;
      this.stage = 0;
      this.highlightIndex = -1;
      this.cooldown = 4;
      this.itemIcons = new Item[22];
      this.ticks = 0;
      this.stageTicks = 0;
      this.timeLimit = 10;
      this.running = false;
      this.optionButtons = new OptionButton[4];
      this.selectedRow = -1;
      this.selectedKind = -1;
      this.spriteIds = new int[]{1486, 1487, 1488, 1489, 1490, 1491, 1492, 1493};
      this.pulseSprite = new MapObject(366, 0, 0, -1);
      this.glowSprite = new MapObject(365, 0, 0, -1);
      this.quantity = 10;
      this.gridSlots = new GridCell[]{
         new GridCell(this, 0, 0),
         new GridCell(this, 1, 0),
         new GridCell(this, 2, 0),
         new GridCell(this, 3, 0),
         new GridCell(this, 4, 0),
         new GridCell(this, 5, 0),
         new GridCell(this, 5, 1),
         new GridCell(this, 5, 2),
         new GridCell(this, 5, 3),
         new GridCell(this, 5, 4),
         new GridCell(this, 5, 5),
         new GridCell(this, 4, 5),
         new GridCell(this, 3, 5),
         new GridCell(this, 2, 5),
         new GridCell(this, 1, 5),
         new GridCell(this, 0, 5),
         new GridCell(this, 0, 4),
         new GridCell(this, 0, 3),
         new GridCell(this, 0, 2),
         new GridCell(this, 0, 1)
      };
      this.clickedIndex = -1;
      this.spinEndTime = 0L;
      this.skillIndex = 160;
      // The width set here fixes every width-based position below and in drawOverview.
      this.setSize(350, 230);
      this.hasFooter = false;
      this.originX = 11;
      this.originY = this.contentTop() + 9;
      // Right-aligned pair: with width 350, x is 350 - 4 - 108 = 238 for this button and 289 for
      // the second, each 48 wide, so the pair ends at 337.
      this.firstButton = this.newLabel(this.width - 8 + 4 - 108, this.contentTop() + this.getBottomY() - 29, Resources.strings.shopLabels[4], this, 1002, 15);
      this.firstButton.setSize(48, 20);
      this.addRowEntry(this.firstButton, 0);
      this.hoveredIndex = -1;
      this.secondButton = this.newLabel(this.width - 8 + 4 - 57, this.contentTop() + this.getBottomY() - 29, Resources.strings.shopLabels[5], this, 1003, 15);
      this.secondButton.setSize(48, 20);
      this.addRowEntry(this.secondButton, 0);
      this.actionButton = this.newLabel(this.width - 8 + 4 - 88, this.contentTop() + this.getBottomY() - 55, Resources.strings.shopLabels[2], this, 1001, -8);
      this.addRowEntry(this.actionButton, 0);
      this.selector = new ItemList(0);
      // x = 11 + 32 * 7 + 16 = 251, just right of the 7-column ring that ends at 235; the four
      // options sit 18 pixels apart.
      this.optionButtons[0] = this.newChoice(this.originX + this.cellSize * 7 + 16, this.originY + 56, "2 " + Resources.strings.shopLabels[3], this, this.selector);
      this.optionButtons[1] = this.newChoice(this.originX + this.cellSize * 7 + 16, this.originY + 74, "10 " + Resources.strings.shopLabels[3], this, this.selector);
      this.optionButtons[2] = this.newChoice(this.originX + this.cellSize * 7 + 16, this.originY + 92, "50 " + Resources.strings.shopLabels[3], this, this.selector);
      this.optionButtons[3] = this.newChoice(this.originX + this.cellSize * 7 + 16, this.originY + 110, "100 " + Resources.strings.shopLabels[3], this, this.selector);
      this.addRowEntry(this.optionButtons[0], 0);
      this.addRowEntry(this.optionButtons[1], 0);
      this.addRowEntry(this.optionButtons[2], 0);
      this.addRowEntry(this.optionButtons[3], 0);
      // Initial focus flags only; tick recomputes them on every idle tick from colorSettings.
      this.optionButtons[0].setFocused(false);
      this.optionButtons[1].setFocused(false);
      this.optionButtons[2].setFocused(false);
      this.optionButtons[3].setFocused(false);
      this.actionButton.setFocused(false);
      this.firstButton.setFocused(true);
      this.secondButton.setFocused(true);
      // Resumes an ongoing or locked state: the highlight starts on colorSettings.id rather than
      // -1.
      if (GameScreen2.getInstance().colorSettings.slot >= 0 || GameScreen2.getInstance().colorSettings.locked) {
         this.pendingLoad = true;
         this.highlightIndex = GameScreen2.getInstance().colorSettings.id;
      }

      this.skills = Unit.current();
      // Ids are listed in ringSlots order, clockwise from the top-left cell.
      this.itemIcons[0] = new Item(670);
      this.itemIcons[1] = new Item(678);
      this.itemIcons[2] = new Item(676);
      this.itemIcons[3] = new Item(682);
      this.itemIcons[4] = new Item(671);
      this.itemIcons[5] = new Item(676);
      this.itemIcons[6] = new Item(675);
      this.itemIcons[7] = new Item(673);
      this.itemIcons[8] = new Item(679);
      this.itemIcons[9] = new Item(670);
      this.itemIcons[10] = new Item(677);
      this.itemIcons[11] = new Item(673);
      this.itemIcons[12] = new Item(681);
      this.itemIcons[13] = new Item(679);
      this.itemIcons[14] = new Item(177);
      this.itemIcons[15] = new Item(674);
      this.itemIcons[16] = new Item(679);
      this.itemIcons[17] = new Item(672);
      this.itemIcons[18] = new Item(670);
      this.itemIcons[19] = new Item(676);
      this.itemIcons[20] = new Item(673);
      this.itemIcons[21] = new Item(680);
      this.panelLayout = new GridSelector((byte)1, 6, this.contentTop() + 2, 192, 192, 32, 6, 6);
      // With width 350 and button width 60, x = 145 centres the spin button between 145 and 205.
      Button button = this.newLabel(this.width / 2 - 30, this.panelLayout.y + this.panelLayout.height - 32 - 55, Resources.strings.spinLabel, this, 100, 15);
      this.spinButton = button;
      button.setSize(60, this.spinButton.height);
      this.addRowEntry(this.spinButton, 1);
      // Reopens the last tab; for tab 1 this also sends the move packet from selectItem.
      this.selectItem(GameScreen2.getInstance().shopTab);
   }

   /**
    * Rebuilds the marked flags from canAugmentItem: 1 marks entry 0, 2 marks entry 1, 3 marks
    * both, and other values mark none. Entries before the last are cleared first. It runs on every
    * tick.
    */
   private void initBoard() {
      GameScreen2.getInstance();
      int augmentState = GameScreen2.canAugmentItem();

      for(int i = 0; i < this.marked.length - 1; ++i) {
         this.marked[i] = false;
      }

      if (augmentState == 1 || augmentState == 3) {
         this.marked[0] = true;
      }

      if (augmentState == 2 || augmentState == 3) {
         this.marked[1] = true;
      }
   }

   /**
    * Sets the focus flag on the action button, the two row buttons and all four option buttons.
    */
   private void enableButtons(boolean enabled) {
      this.actionButton.setFocused(true);
      this.firstButton.setFocused(true);
      this.secondButton.setFocused(true);
      this.optionButtons[0].setFocused(true);
      this.optionButtons[1].setFocused(true);
      this.optionButtons[2].setFocused(true);
      this.optionButtons[3].setFocused(true);
   }

   /**
    * Draws tab 1: the stock grid, the centre featured item, the owned and cost lines, and the
    * quantity. Any exception, for example from a null or short stock, ends drawing for that frame
    * silently.
    */
   private void drawOverview(Graphics g) {
      try {
         // With width 350, originX = 79, and the 6 cells of 32 pixels span 79 to 271, centring the
         // grid.
         this.originX = this.width / 2 - 96;
         DrawUtil.drawScaledFrame(g, 61, 0, 36, 61, 130, 130);
         boolean highlightCenter = false;

         boolean selected;
         for(int i = 0; i < this.gridSlots.length; ++i) {
            GridCell cell = this.gridSlots[i];
            selected = i == this.clickedIndex;
            UiPainter.drawItem(g, this.originX + cell.col * this.cellSize, this.originY + cell.row * this.cellSize, this.stock[i], selected);
         }

         // The centre item is drawn at width / 2 - 14, height / 2 - 18, the same spot as click
         // region 1000.
         if (this.spinning || this.featuredItem != null) {
            byte offsetY = 0;
            int itemX;
            if (this.spinning) {
               itemX = this.width / 2 - 14;
               offsetY = -18;
            } else {
               itemX = this.width / 2 - 14;
               offsetY = -18;
               if (this.clickedIndex == -2) {
                  highlightCenter = true;
               }
            }

            UiPainter.drawItem(g, itemX, this.height / 2 + offsetY, this.featuredItem, highlightCenter);
            // Blinks a frame over the centre item on 4 ticks out of every 10 (tickCount % 10 of 6
            // to 9), only after the spin has stopped.
            if (Game.getState().tickCount % 10 > 5 && !this.spinning) {
               g.setColorFilter(-2560);
               Icons.drawIcon(g, 40, 0, this.width / 2 - 15, this.height / 2 - 18 - 1, 0);
               g.clearColorFilter();
            }
         }

         // Below 50 owned, the line uses a different text colour; the spin check itself requires
         // 40.
         int ownedCount = Unit.current().countItem(this.skillIndex);
         if (ownedCount < 50) {
            TextRenderer.drawTextAt(
               TextRenderer.titleFont,
               g,
               "- " + Resources.strings.ownedPrefix + " " + Util.formatNumber(ownedCount) + " " + Game.getState().skillInfos[this.skillIndex].name,
               this.originX + this.panelLayout.x + 35,
               this.panelLayout.y + 133,
               0,
               -65536,
               -10275328
            );
         } else {
            TextRenderer.drawTextAt(
               TextRenderer.titleFont,
               g,
               "- " + Resources.strings.ownedPrefix + " " + Util.formatNumber(ownedCount) + " " + Game.getState().skillInfos[this.skillIndex].name,
               this.originX + this.panelLayout.x + 35,
               this.panelLayout.y + 133,
               0,
               -6488,
               -10275328
            );
         }

         TextRenderer.drawTextAt(
            TextRenderer.titleFont,
            g,
            "- " + Util.formatLabel(Resources.strings.consumeFormat, Game.getState().skillInfos[this.skillIndex].name),
            this.originX + this.panelLayout.x + 35,
            this.panelLayout.y + 144,
            0,
            -6488,
            -10275328
         );
         TextRenderer.drawTextAt(
            TextRenderer.titleFont, g, Util.formatNumberLabel(Resources.strings.quantityFormat, this.quantity), this.originX + this.panelLayout.x + 35, this.panelLayout.y + 155, 0, -16711681, -10275328
         );
      } catch (Exception e) {
      }
   }

   /**
    * Clears the grid selection and tells the server to end the spin with move packet -35; send
    * errors are logged. Called when a spin is refused and when its deadline passes.
    */
   private void cancelSpin() {
      try {
         this.clickedIndex = -1;
         Packet.createMovePacket((byte)-35).send();
      } catch (Exception e) {
         Util.logError(e);
      }
   }

   @Override
   public final void handleEvent(int id, Object value, Callback callback) {
   }

   /**
    * Dispatches clicks by region code: 3000s are ring icons (tab 0), 4000s are grid cells (tab 1),
    * and other codes are handled per tab.
    */
   @Override
   public final void handleEvent(ClickRegion region, int x, int y) {
      // No click is handled while the ring animation runs or the grid spins; super gets each click
      // first.
      if (!this.running && !this.spinning) {
         super.handleEvent(region, x, y);
         this.hoveredIndex = -1;
         // A ring click opens the icon's context menu at the region's top-right and remembers the
         // slot so paint can frame it.
         if (items.count == 0 && region.code >= 3000 && region.code < 4000) {
            this.hoveredIndex = region.code - 3000;
            if (this.hoveredIndex < 0) {
               return;
            }

            ContextMenu menu = UiPainter.placeWindow(this, region.right, region.top, 32, this.itemIcons[this.hoveredIndex]);
            this.focusWidget = menu;
            SoundManager.getInstance().playSound16();
         } else if (region.code < 4000 || region.code >= 5000) {
            if (items.count != 0) {
               if (items.count != 1) {
                  return;
               }

               // Spin request: it needs a nonzero quantity, GameScreen2.itemCount of at least 15,
               // one free slot and 40 or more of item skillIndex, and any failed check sends the
               // cancel packet instead.
               if (region.code == 100) {
                  if (this.quantity == 0) {
                     this.cancelSpin();
                     return;
                  }

                  if (GameScreen2.getInstance().itemCount >= 15) {
                     this.clickedIndex = -1;
                     Util.randomIndex(this.stock.length);
                     if (Unit.current().countEmptySlots() > 0 && Unit.current().countItem(this.skillIndex) >= 40) {
                        this.spinning = true;
                        this.timerArmed = true;
                        this.stopped = false;
                        // Deadline is a random 4000–8000 on Util.now()'s scale; tick compares
                        // against it.
                        this.spinEndTime = Util.now() + (long)Util.randomRange(4000, 8000);
                        this.spinButton.setFocused(true);
                        return;
                     }

                     this.cancelSpin();
                     return;
                  }

                  this.cancelSpin();
               } else if (region.code == 1000) {
                  if (!this.spinning && this.featuredItem != null) {
                     this.focusWidget = UiPainter.placeNearItem(this, region, this.featuredItem);
                     SoundManager.getInstance().playSound16();
                  }
               } else if (region.code == 1206) {
                  if (this.spinning) {
                     return;
                  }

                  this.close();
               }

               return;
            }

            // Tab-0 buttons: 1001 is the action button, 1002 and 1003 the two row buttons.
            switch(region.code) {
               case 1001:
                  try {
                     // When locked, the action sends packet 74 with no payload; otherwise packet
                     // 72 carries the chosen option index, 0–3 for 2, 10, 50 or 100.
                     if (GameScreen2.getInstance().colorSettings.locked) {
                        (new Packet((byte)74)).send();
                        return;
                     }

                     Packet packet = new Packet((byte)72);
                     packet.writeByte(this.selector.selected);
                     packet.send();
                     return;
                  } catch (Exception e) {
                     Util.logError(e);
                     return;
                  }
               case 1002:
                  try {
                     // Packet 74 with 0 for the first button; the second button sends 1.
                     Packet packet = new Packet((byte)74);
                     packet.writeByte(0);
                     packet.send();
                  } catch (Exception e) {
                     Util.logError(e);
                  }
                  break;
               case 1003:
                  try {
                     Packet packet = new Packet((byte)74);
                     packet.writeByte(1);
                     packet.send();
                  } catch (Exception e) {
                     Util.logError(e);
                  }
                  break;
               default:
                  return;
            }
         } else {
            // Grid click: the index is stored before the checks, so the clicked cell is drawn
            // selected even when no menu opens.
            this.clickedIndex = region.code - 4000;
            if (this.spinning) {
               return;
            }

            if (this.clickedIndex < 0) {
               return;
            }

            ContextMenu menu = UiPainter.placeNearItemOffset3(this, region, this.stock[this.clickedIndex]);
            this.focusWidget = menu;
            SoundManager.getInstance().playSound16();
         }
      }
   }

   /**
    * Ring regions cover full 32-pixel cells with codes 3000 + i. Grid regions are 29 pixels square
    * with codes 4000 + i, leaving a 3-pixel gap, plus a 28-pixel centre region 1000. All of them
    * use the current originX/originY.
    */
   @Override
   public final Vector createItems() {
      Vector regions = super.createItems();
      if (items.count == 0) {
         for(int i = 0; i < this.ringSlots.length; ++i) {
            GridCell cell = this.ringSlots[i];
            regions.add(
               new ClickRegion(
                  i + 3000,
                  this.originX + cell.col * this.cellSize,
                  this.originY + cell.row * this.cellSize,
                  this.originX + cell.col * this.cellSize + this.cellSize,
                  this.originY + cell.row * this.cellSize + this.cellSize,
                  null,
                  this
               )
            );
         }

         return regions;
      } else {
         if (items.count == 1) {
            for(int i = 0; i < this.gridSlots.length; ++i) {
               GridCell cell = this.gridSlots[i];
               regions.add(
                  new ClickRegion(
                     i + 4000,
                     this.originX + cell.col * this.cellSize,
                     this.originY + cell.row * this.cellSize,
                     this.originX + cell.col * this.cellSize + this.cellSize - 3,
                     this.originY + cell.row * this.cellSize + this.cellSize - 3,
                     null,
                     this
                  )
               );
            }

            int centerX = this.width / 2 - 14;
            int centerY = this.height / 2 - 18;
            regions.add(new ClickRegion(1000, centerX, centerY, centerX + 28, centerY + 28, null, this));
         }

         return regions;
      }
   }

   @Override
   public final void paint(Graphics g) {
      super.paint(g);
      if (items.count == 0) {
         // Tab 0 always draws from x 11, so after tab 1 moved originX it is reset here before the
         // ring is drawn.
         this.originX = 11;
         this.originY = this.contentTop() + 9;
         DrawUtil.drawScaledFrame(g, 61, 0, 53, 61, 130, 130);

         for(int i = 0; i < this.ringSlots.length; ++i) {
            GridCell cell = this.ringSlots[i];
            // The highlighted icon gets the pulse sprite as overlay, advanced every second tick
            // with extra set to -71, while the glow advances every tick.
            if (this.highlightIndex == i) {
               if (Game.getState().tickCount % 2 == 0) {
                  this.pulseSprite.advanceFrame();
                  this.pulseSprite.extra = -71;
               }

               this.glowSprite.advanceFrame();
               this.itemIcons[i].overlay = this.pulseSprite;
            } else {
               this.itemIcons[i].overlay = null;
            }

            UiPainter.drawItem(
               g, this.originX + cell.col * this.cellSize, this.originY + cell.row * this.cellSize, this.itemIcons[i], false
            );
            if (this.highlightIndex == i) {
               // The glow centred on the cell is drawn at the alpha held in pulseSprite.extra,
               // then alpha is reset for the rest of the frame.
               g.setAlpha(this.pulseSprite.extra);
               this.glowSprite
                  .drawFrame(
                     g,
                     this.originX + cell.col * this.cellSize + this.cellSize / 2 - 1,
                     this.originY + cell.row * this.cellSize + this.cellSize / 2 - 1
                  );
               g.resetAlpha();
            }
         }

         if (this.hoveredIndex >= 0) {
            GridCell hovered = this.ringSlots[this.hoveredIndex];
            // Frames the hovered ring cell one pixel up and left of its origin.
            Icons.drawIcon(
               g, 40, 0, this.originX + hovered.col * this.cellSize - 1, this.originY + hovered.row * this.cellSize - 1, 0
            );
         }

         // The locked notice blinks between two text colours, switching every 5 ticks, and takes
         // precedence over any result line.
         if (!this.running && GameScreen2.getInstance().colorSettings != null && GameScreen2.getInstance().colorSettings.locked) {
            if (Game.getState().tickCount % 10 > 5) {
               TextRenderer.drawTextWithFont(
                  TextRenderer.titleFont, g, Resources.strings.lockedNotice, this.originX + 110, this.originY + 38, 2, -1, -16777216
               );
            } else {
               TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Resources.strings.lockedNotice, this.originX + 110, this.originY + 38, 2, -2560, -16777216);
            }
         } else if (this.selectedRow >= 0) {
            String text = "";
            // Rows 0 and 1 get the prefix unless kind is 3. Each kind reads stats[kind][row] and
            // pairs it with stats[4][row] around its own text.
            if (this.selectedRow < 2 && this.selectedKind != 3) {
               text = Resources.strings.resultPrefix;
            }

            if (this.selectedKind == 0) {
               text = text
                  + " "
                  + Util.formatNumber(Game.getState().stats[this.selectedKind][this.selectedRow])
                  + Resources.strings.firstKindText
                  + Util.formatNumber(Game.getState().stats[4][this.selectedRow])
                  + Resources.strings.resultSuffix;
            } else if (this.selectedKind == 1) {
               text = text
                  + " "
                  + Util.formatNumber(Game.getState().stats[this.selectedKind][this.selectedRow])
                  + Resources.strings.secondKindText
                  + Util.formatNumber(Game.getState().stats[4][this.selectedRow])
                  + Resources.strings.resultSuffix;
            } else if (this.selectedKind == 2) {
               text = text
                  + " "
                  + Util.formatNumber(Game.getState().stats[this.selectedKind][this.selectedRow])
                  + Resources.strings.thirdKindText
                  + Util.formatNumber(Game.getState().stats[4][this.selectedRow])
                  + Resources.strings.resultSuffix;
            } else if (this.selectedKind == 3) {
               text = text
                  + " "
                  + Util.formatNumber(Game.getState().stats[this.selectedKind][this.selectedRow])
                  + Resources.strings.fourthKindText
                  + Util.formatNumber(Game.getState().stats[4][this.selectedRow])
                  + Resources.strings.resultSuffix;
            }

            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, text, this.originX + 110, this.originY + 40, 2, -1, -16777216);
            // The bar tracks the result row at 16-pixel spacing, starting at originY + 45 for row
            // 0.
            this.drawPanelStyled(g, this.originX + 35, this.originY + 45 + this.selectedRow * 16, 151, 17, 0, 22, 23, 1, 1);
         } else if (this.selectedRow == -2) {
            TextRenderer.drawTextWithFont(
               TextRenderer.titleFont, g, Resources.strings.noResultNotice, this.originX + 110, this.originY + 38, 2, -1, -16777216
            );
         }

         // Draws a 7-row triangle where row r has r frames 15 pixels apart, centred by subtracting
         // r * 15 / 2. For example, row 3 subtracts 22 and draws at originX + 97, 112 and 127 with
         // y = originY + 85.
         for(int row = 1; row <= 7; ++row) {
            for(int column = 0; column < row; ++column) {
               int frame = 420;
               switch(row) {
                  case 2:
                     frame = 422;
                     break;
                  case 3:
                     frame = 424;
                     break;
                  case 4:
                     frame = 426;
                     break;
                  case 5:
                     frame = 428;
                     break;
                  case 6:
                     frame = 430;
                     break;
                  case 7:
                     frame = 435;
               }

               DrawUtil.drawFrameAlpha(
                  g, frame, 0, this.originX + 119 + column * 15 - row * 15 / 2, this.originY + 37 + row * 16, 85, (byte)3
               );
            }
         }

         TextRenderer.drawTextWithFont(
            TextRenderer.titleFont,
            g,
            Resources.strings.shopLabels[8],
            this.originX + this.cellSize + 3,
            this.originY + this.cellSize + 5,
            0,
            -1,
            -16777216
         );
         TextRenderer.drawTextWithFont(
            TextRenderer.titleFont, g, Resources.strings.shopLabels[0], this.originX + this.cellSize * 7 + 13, this.originY + 5, 0, -1, -16777216
         );
         // Counter panel showing the owned count of item 176 beside frame 228.
         this.drawPanelStyled(g, this.originX + this.cellSize * 7 + 13 + 2, this.originY + 35 - 21, 88, 21, -11, 22, 23, 1, 1);
         DrawUtil.drawFrame(g, 228, 0, this.originX + this.cellSize * 7 + 18, this.originY + 17, 80);
         TextRenderer.drawTextWithFont(
            TextRenderer.titleFont,
            g,
            Util.formatNumber(Unit.current().countItem(176)),
            this.originX + this.cellSize * 7 + 43,
            this.originY + 24,
            0,
            -1,
            -16777216
         );
         TextRenderer.drawTextWithFont(
            TextRenderer.titleFont, g, Resources.strings.shopLabels[1], this.originX + this.cellSize * 7 + 13, this.originY + 44, 0, -1, -16777216
         );
      } else if (items.count == 1) {
         this.drawOverview(g);
      }
   }

   /**
    * Advances both tabs' state once per game tick: spin timeout and rotation, mark flags, option
    * marking, then either the ring animation or the idle result and button states.
    */
   @Override
   public final void tick() {
      super.tick();
      // When GameScreen2 reports itemCount 5 and currentLevel 5 together, the screen state is
      // reset first.
      if (GameScreen2.getInstance().itemCount == 5 && GameScreen2.getInstance().currentLevel == 5) {
         this.resetState();
      }

      if (this.stopped) {
         this.spinning = false;
         this.timerArmed = false;
         this.featuredItem = null;
      } else {
         // On timeout only the cancel packet goes out; spinning stays true and rotation continues
         // until stopped is set.
         if (this.spinning && this.timerArmed && Util.now() > this.spinEndTime) {
            this.timerArmed = false;
            this.cancelSpin();
         }

         // Every second tick stock rotates right by one, so [A, B, C, D] becomes [D, A, B, C], and
         // a random item becomes featured.
         if ((this.spinning || this.featuredItem != null) && this.spinning && Game.getState().tickCount % 2 == 0) {
            Vector items = new Vector();

            for(int i = 0; i < this.stock.length; ++i) {
               items.add(this.stock[i]);
            }

            Item last = (Item)items.lastElement();
            items.remove(items.size() - 1);
            items.insertElementAt(last, 0);
            Item[] rotated = new Item[this.stock.length];

            for(int i = 0; i < this.stock.length; ++i) {
               rotated[i] = (Item)items.get(i);
            }

            this.stock = rotated;
            this.featuredItem = rotated[Util.randomIndex(rotated.length)];
         }
      }

      this.initBoard();

      for(int i = 0; i < this.optionButtons.length; ++i) {
         this.optionButtons[i].selected = false;
      }

      // Exactly one option is marked, so selector.selected must stay within 0–3.
      this.optionButtons[this.selector.selected].selected = true;
      if (this.running) {
         this.idleTicks = 0;
         if (this.selectedRow == -2) {
            this.selectedKind = -1;
            this.selectedRow = -1;
         }

         // The run ends only after maxedOut and when the highlight sits on timeLimit, so it keeps
         // stepping at the slowest rate until then.
         if (this.maxedOut && this.highlightIndex == this.timeLimit) {
            this.pendingLoad = true;
            this.running = false;
         }

         // Stage 0 steps on every tick, because ticks reaches 1 > 0. Stages 0 and 1 draw a fresh
         // 30–45 bound at each step, stages 2–3 last 5 steps, stage 4 lasts 3, and later stages
         // last 2.
         if (++this.ticks > this.stage) {
            this.ticks = 0;
            ++this.stageTicks;
            // steps the highlight takes before the next, slower stage
            int stepsPerStage = this.stage < 2 ? Util.randomRange(30, 45) : (this.stage < 4 ? 5 : (this.stage < 5 ? 3 : 2));
            if (this.stageTicks >= stepsPerStage) {
               this.stageTicks = 0;
               // Stage 6 is skipped: passing 5 jumps to 7, an 8-tick delay, and later increments
               // fall back to 7.
               if (++this.stage >= 6) {
                  this.stage = 7;
                  this.maxedOut = true;
               }
            }

            // Wraps after slot 21; starting from -1, the first step lands on slot 0.
            if (++this.highlightIndex >= this.ringSlots.length) {
               this.highlightIndex = 0;
            }

            if (--this.cooldown < 0) {
               this.cooldown = 0;
            }
         }
      } else {
         // After 3 idle ticks, a colorSettings slot of 0 or more supplies the result row and kind;
         // otherwise a shown result changes to -2, the no-result notice.
         if (this.idleTicks < 3) {
            ++this.idleTicks;
         } else if (GameScreen2.getInstance().colorSettings != null && GameScreen2.getInstance().colorSettings.slot >= 0) {
            this.selectedRow = GameScreen2.getInstance().colorSettings.slot;
            this.selectedKind = GameScreen2.getInstance().colorSettings.container;
         } else if (this.selectedRow >= 0) {
            this.selectedKind = -2;
            this.selectedRow = -2;
         }

         // Focus follows colorSettings in priority order: locked, then slot 6 or more, then slot 0
         // or more, then idle. Each state also sets the action button's label.
         if (GameScreen2.getInstance().colorSettings.locked) {
            this.actionButton.text = Resources.strings.lockedActionLabel;
            this.actionButton.setFocused(false);
            this.firstButton.setFocused(true);
            this.secondButton.setFocused(true);
            this.optionButtons[0].setFocused(true);
            this.optionButtons[1].setFocused(true);
            this.optionButtons[2].setFocused(true);
            this.optionButtons[3].setFocused(true);
         } else if (GameScreen2.getInstance().colorSettings.slot >= 6) {
            this.actionButton.text = Resources.strings.claimActionLabel;
            this.actionButton.setFocused(true);
            this.firstButton.setFocused(false);
            this.secondButton.setFocused(false);
            this.optionButtons[0].setFocused(true);
            this.optionButtons[1].setFocused(true);
            this.optionButtons[2].setFocused(true);
            this.optionButtons[3].setFocused(true);
         } else if (GameScreen2.getInstance().colorSettings.slot >= 0) {
            this.actionButton.text = Resources.strings.busyActionLabel;
            this.actionButton.setFocused(false);
            this.firstButton.setFocused(false);
            this.secondButton.setFocused(false);
            this.optionButtons[0].setFocused(true);
            this.optionButtons[1].setFocused(true);
            this.optionButtons[2].setFocused(true);
            this.optionButtons[3].setFocused(true);
         } else {
            this.actionButton.text = Resources.strings.idleActionLabel;
            this.actionButton.setFocused(false);
            this.firstButton.setFocused(true);
            this.secondButton.setFocused(true);
            this.optionButtons[0].setFocused(false);
            this.optionButtons[1].setFocused(false);
            this.optionButtons[2].setFocused(false);
            this.optionButtons[3].setFocused(false);
         }
      }
   }

   /**
    * Stores the tab in GameScreen2.shopTab so the next constructor reopens it, clears the ring
    * hover, and for tab 1 sends move packet -21.
    */
   @Override
   public final void selectItem(int tab) {
      super.selectItem(tab);
      this.hoveredIndex = -1;
      GameScreen2.getInstance().shopTab = tab;
      this.selectedTab = 0;
      if (tab == 1) {
         try {
            Packet.createMovePacket((byte)-21).send();
         } catch (Exception e) {
            Util.logError(e);
         }
      }
   }

   /**
    * Starts a ring run that ends on ring index limit: resets the stage counters and cooldown,
    * clears maxedOut, and sets the button focus flags.
    */
   public final void startSpin(int limit) {
      GameScreen2.getInstance();
      this.running = true;
      this.maxedOut = false;
      this.pendingLoad = false;
      this.timeLimit = limit;
      this.ticks = 0;
      this.stageTicks = 0;
      this.stage = 0;
      this.cooldown = 4;
      this.enableButtons(true);
   }
}
