/*
 * Shows a 100x80 popup with a grid of 35 icon slots in five columns. A click on a valid slot
 * starts a four-tick countdown. When it ends, tick() reports the chosen FontEntry value to the
 * parent scene under targetId and removes the popup.
 */
package app.game;

import java.util.Vector;

public final class Countdown extends MapLayer {
   private GridSelector selector;
   private int radius = 20;
   /**
    * GridSelector gets ceilDiv(35, 5) = 7 rows of 5, and paint and handleEvent both bound slot
    * indexes to 0..34.
    */
   private int slotCount = 35;
   private int targetId;
   /**
    * Ticks left until the selection is reported; 0 means idle, and any positive value makes
    * handleEvent ignore clicks.
    */
   private int timer;

   public Countdown(int x, int y, int targetId, Scene parent) {
      this.targetId = targetId;
      this.parent = parent;
      this.setPosition(x, y);
      this.setSize(100, 80);
      this.selector = new GridSelector((byte)1, 0, 0, this.width, this.height, this.radius, Util.ceilDiv(this.slotCount, 5), 5);
   }

   @Override
   public final void handleEvent(ClickRegion region, int x, int y) {
      if (this.timer <= 0) {
         int selected = this.selector.selected;
         if (selected < 0 || selected >= this.slotCount) {
            return;
         }

         // tick() counts this down 4, 3, 2, 1, 0, reporting on the fourth tick after the click.
         this.timer = 4;
      }

   }

   @Override
   public final Vector createItems() {
      Vector items = new Vector();
      // One click region, with id -1002, covers the selector's bounds and routes clicks to it.
      items.addElement(new ClickRegion(-1002, this.selector.x, this.selector.y, this.selector.x + this.selector.width, this.selector.y + this.selector.height, this.selector, this));
      return items;
   }

   @Override
   public final void paint(Graphics g) {
      this.drawPanelStyled(g, -6, -6, this.width + 12, this.height + 12, 61, 22, 23, 1, 1);
      this.drawChild(g, this.selector);
      int cellY = 0;
      int cellX = 0;

      for(int slot = 0; slot < this.slotCount; ++slot) {
         // Rows the selector reports out of view are skipped, but cellX and cellY still advance so
         // later slots land in the right cells.
         if (this.selector.isInView(cellY)) {
            int iconId;
            int drawX;
            int drawY;
            // The pressed cell is drawn 1 px right and 1 px down.
            if (slot == this.selector.pending) {
               iconId = FontEntry.entries[slot].iconId;
               drawX = cellX + 2 + 1;
               drawY = cellY + 16 + 1;
            } else {
               iconId = FontEntry.entries[slot].iconId;
               drawX = cellX + 2;
               drawY = cellY + 16;
            }

            Icons.draw(g, iconId, 0, drawX, drawY, 36);
         }

         // Cells step 20 px; with width 100, x runs 0, 20, 40, 60, 80 and wraps at 100 > 80,
         // giving five columns to match the selector.
         if ((cellX += 20) > this.width - 20) {
            cellY += 20;
            cellX = 0;
         }
      }

      this.drawOverlay(g);
   }

   @Override
   public final void tick() {
      this.selector.updateLayout();
      if (this.timer > 0) {
         --this.timer;
         if (this.timer == 0) {
            this.parent.notifyAction(this.targetId, FontEntry.entries[this.selector.selected].value, this);
            // Removed right after reporting, so the popup closes with its result.
            this.parent.removeWidget(this);
         }
      }

   }
}
