/*
 * A slot-machine dialog whose prizes arrive in a packet and are laid out around the border of a 6
 * by 6 grid. Clicking spin with an empty inventory slot and at least 40 of item type 160 starts a
 * spin: every second frame the prizes move one cell and a random one flashes in the centre. After
 * a delay taken from randomRange(4000, 8000) ms, tick sends the -35 request, and showDraw stops
 * the spin on the item the server returns. If the spin conditions are not met, the request is sent
 * immediately. Item details open only while not spinning, and closing is blocked during a spin.
 */
package app.game;

import java.util.Vector;

public final class SlotMachineScreen extends ActorBase {
   public Item[] items;
   public Item drawnItem;
   private GridSelector grid;
   private Button spinButton;
   /**
    * The 20 ring positions as (column, row), running clockwise from the top-left corner: along the
    * top row, down the right column, back along the bottom and up the left. Ring cell i shows
    * items[i].
    */
   private GridPoint[] ringCells;
   private int originX;
   private int originY;
   private int cellSize;
   /**
    * This is -1 before any click and -2 after a click outside the ring, which highlights the
    * centre item; otherwise it is the index of the clicked ring cell.
    */
   private int highlightIndex;
   private boolean spinning;
   private boolean stopPending;
   private boolean stopRequested;
   private long spinEndTime;
   private int skillIndex;

   public SlotMachineScreen(ScreenManager sm, Packet pkt) {
      this.ringCells = new GridPoint[]{
         new GridPoint(this, 0, 0),
         new GridPoint(this, 1, 0),
         new GridPoint(this, 2, 0),
         new GridPoint(this, 3, 0),
         new GridPoint(this, 4, 0),
         new GridPoint(this, 5, 0),
         new GridPoint(this, 5, 1),
         new GridPoint(this, 5, 2),
         new GridPoint(this, 5, 3),
         new GridPoint(this, 5, 4),
         new GridPoint(this, 5, 5),
         new GridPoint(this, 4, 5),
         new GridPoint(this, 3, 5),
         new GridPoint(this, 2, 5),
         new GridPoint(this, 1, 5),
         new GridPoint(this, 0, 5),
         new GridPoint(this, 0, 4),
         new GridPoint(this, 0, 3),
         new GridPoint(this, 0, 2),
         new GridPoint(this, 0, 1)
      };
      this.cellSize = 32;
      this.highlightIndex = -1;
      this.spinEndTime = 0L;
      this.skillIndex = 160;

      try {
         this.parentScreen = sm;
         this.setSize(202, 230);
         this.hasFooter = false;
         // A short item count is read first, then each item in turn. Each item's slot is set to
         // its position in the array.
         this.items = new Item[pkt.readShort()];

         for(int i = 0; i < this.items.length; ++i) {
            Item item = new Item();
            item.readFrom(pkt);
            item.slot = i;
            this.items[i] = item;
         }

         this.originX = 6;
         this.originY = this.getTitleHeight() + 2;
         // 192 / 32 gives six cells a side, matching the ring's coordinates from 0 to 5.
         this.grid = new GridSelector((byte)1, 6, this.getTitleHeight() + 2, 192, 192, 32, 6, 6);
         this.spinButton = this.newLabel(this.width / 2 - 30, this.grid.y + this.grid.height - 32 - 55, NameTranslations.current.spinText, this, 100, 15);
         this.spinButton.setSize(60, this.spinButton.height);
         // Code 1206 is the close button in the top-right corner.
         this.newLabel(this.width - 14, -7, "", this, 1206, 6);
      } catch (Exception e) {
      }
   }

   @Override
   public final void handleEvent(int type, Object info, Callback callback) {
   }

   @Override
   public final void handleEvent(ClickRegion region, int a, int b) {
      super.handleEvent(region, a, b);
      this.highlightIndex = -2;
      if (region.code >= 3000 && region.code < 4000) {
         int gridPos = region.code - 3000;
         this.highlightIndex = gridPos;
         if (!this.spinning && gridPos >= 0) {
            this.overlay = CellRenderer.placeNearItemOffset3(this, region, this.items[gridPos]);
            UiManager.getInstance().playSound16();
         }
      } else {
         switch (region.code) {
            case 100:
               Util.randomIndex(this.items.length);
               // A spin needs a free inventory slot and at least 40 of item type skillIndex;
               // otherwise the stop request is sent at once and no spin starts.
               if (Unit.current().countEmptySlots() > 0 && Unit.current().countItem(this.skillIndex) >= 40) {
                  this.spinning = true;
                  this.stopPending = true;
                  // stopPending lets tick send the stop request once, after spinEndTime. spinning
                  // stays true until showDraw or stopRequested ends it.
                  this.spinEndTime = Util.now() + Util.randomRange(4000, 8000);
                  this.spinButton.setFocused(true);
               } else {
                  sendStopRequest();
               }
               break;
            case 1000:
               if (!this.spinning && this.drawnItem != null) {
                  this.overlay = CellRenderer.placeNearItemOffset4(this, region, this.drawnItem);
                  UiManager.getInstance().playSound16();
               }
               break;
            case 1206:
               if (!this.spinning) {
                  this.close();
               }
         }
      }
   }

   @Override
   public final Vector createItems() {
      Vector items = super.createItems();

      // Each ring cell becomes a click region with code 3000 plus its index, spanning cellSize - 3
      // pixels from its corner. For example, cell (5, 0) covers x from 6 + 160 = 166 to 195.
      for(int i = 0; i < this.ringCells.length; ++i) {
         GridPoint cell = this.ringCells[i];
         items.add(
            new ClickRegion(
               i + 3000,
               this.originX + cell.column * this.cellSize,
               this.originY + cell.row * this.cellSize,
               this.originX + cell.column * this.cellSize + this.cellSize - 3,
               this.originY + cell.row * this.cellSize + this.cellSize - 3,
               null,
               this
            )
         );
      }

      int defaultX = this.width / 2 - 14;
      int defaultY = this.height / 2 - 14;
      // The centre region, code 1000, is a 28 by 28 square at the dialog's centre, where paint
      // draws drawnItem.
      items.add(new ClickRegion(1000, defaultX, defaultY, defaultX + 28, defaultY + 28, null, this));
      return items;
   }

   @Override
   public final void paint(Graphics g) {
      this.drawDialog(
         g, this.x, this.y, this.width, this.height, NameTranslations.current.slotMachineTitle, (byte)2, this.hasFooter
      );
      DrawUtil.drawScaledFrame(g, 61, 0, 36, 61, 130, 130);

      for(int i = 0; i < this.ringCells.length; ++i) {
         GridPoint cell = this.ringCells[i];
         CellRenderer.drawItem(
            g,
            this.originX + cell.column * this.cellSize,
            this.originY + cell.row * this.cellSize,
            this.items[i],
            i == this.highlightIndex
         );
      }

      boolean selected = false;
      if (this.spinning || this.drawnItem != null) {
         // The centre item is drawn selected only once the spin has stopped and the last click was
         // outside the ring.
         if (!this.spinning && this.highlightIndex == -2) {
            selected = true;
         }

         CellRenderer.drawItem(g, this.width / 2 - 14, this.height / 2 - 14, this.drawnItem, selected);
         // blinking marker over the drawn item once the ring has stopped
         if (Game2.getInstance().frameCounter % 10 > 5 && !this.spinning) {
            g.setColor(-2560);
            IconRenderer.drawIcon(g, 40, 0, this.width / 2 - 15, this.height / 2 - 15, 0);
            g.restore();
         }
      }

      // Two lines under the grid show how many of item type skillIndex the player owns and the
      // cost text formatted with that item's name.
      TextRenderer.drawTextAt(
         TextRenderer.titleFont,
         g,
         "- " + NameTranslations.current.ownedLabel + " " + Util.formatNumber(Unit.current().countItem(this.skillIndex)) + " " + Game2.getInstance().itemTypes[this.skillIndex].name,
         this.grid.x + 35,
         this.grid.y + 138,
         0,
         -6488,
         -10275328
      );
      TextRenderer.drawTextAt(
         TextRenderer.titleFont,
         g,
         "- " + Util.formatString(NameTranslations.current.costFormat, Game2.getInstance().itemTypes[this.skillIndex].name),
         this.grid.x + 35,
         this.grid.y + 150,
         0,
         -6488,
         -10275328
      );
   }

   @Override
   public final void tick() {
      // While stopRequested is set, each tick clears the spin flags and the drawn item instead of
      // animating.
      if (this.stopRequested) {
         this.spinning = false;
         this.stopPending = false;
         this.drawnItem = null;
      } else {
         if (this.spinning && this.stopPending && Util.now() > this.spinEndTime) {
            this.stopPending = false;
            sendStopRequest();
         }

         if ((this.spinning || this.drawnItem != null) && this.spinning && Game2.getInstance().frameCounter % 2 == 0) {
            // move every item one cell along the ring, then show a random one in the middle
            Vector list = new Vector();

            for(int i = 0; i < this.items.length; ++i) {
               list.add(this.items[i]);
            }

            // Moving the last element to the front shifts every prize one ring cell clockwise: [A,
            // B, …, T] becomes [T, A, …, S].
            Item last = (Item)list.lastElement();
            list.remove(last);
            list.insertElementAt(last, 0);
            Item[] rotated = new Item[this.items.length];

            for(int i = 0; i < this.items.length; ++i) {
               rotated[i] = (Item)list.get(i);
            }

            this.items = rotated;
            // The random centre item is only for display during the spin; the actual result is set
            // by showDraw.
            Item picked = this.items[Util.randomIndex(this.items.length)];
            this.drawnItem = picked;
         }
      }
   }

   /**
    * The server's draw, its answer to -35: the spin stops on the drawn item.
    */
   public final void showDraw(Item item) {
      this.spinning = false;
      this.drawnItem = item;
      // Clears the focus that the spin click set on the spin button.
      this.spinButton.setFocused(false);
   }

   /**
    * Sends opcode -35 with no payload; a failure is only logged.
    */
   private static void sendStopRequest() {
      try {
         Packet.createMovePacket((byte)-35).send();
      } catch (Exception e) {
         Util.logError(e);
      }
   }
}
