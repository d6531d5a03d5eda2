package app.game;

import java.util.Vector;

/**
 * Popup grid of 35 slots in 5 columns. A click starts a 4-tick delay; the delay then fires the
 * parent's notifyAction and removes the popup.
 */
public final class Countdown extends MapLayer {
   private GridSelector selector;
   private int radius = 20;
   private int slotCount = 35;
   private int targetId;
   private int timer;

   public Countdown(int var1, int var2, int var3, Scene var4) {
      this.targetId = var3;
      this.parent = var4;
      this.setPosition(var1, var2);
      this.setSize(100, 80);
      // Row count is ceilDiv(35, 5) = 7.
      this.selector = new GridSelector((byte)1, 0, 0, this.width, this.height, this.radius, Util.ceilDiv(this.slotCount, 5), 5);
   }

   @Override
   public final void handleEvent(ClickRegion var1, int var2, int var3) {
      // Clicks are ignored while the delay runs and when nothing valid is selected.
      if (this.timer <= 0) {
         int var4 = this.selector.selected;
         if (var4 < 0 || var4 >= this.slotCount) {
            return;
         }

         this.timer = 4;
      }

   }

   @Override
   public final Vector createItems() {
      Vector var1 = new Vector();
      var1.addElement(new ClickRegion(-1002, this.selector.x, this.selector.y, this.selector.x + this.selector.width, this.selector.y + this.selector.height, this.selector, this));
      return var1;
   }

   @Override
   public final void paint(Graphics var1) {
      this.drawPanelStyled(var1, -6, -6, this.width + 12, this.height + 12, 61, 22, 23, 1, 1);
      this.drawChild(var1, this.selector);
      int var2 = 0;
      int var3 = 0;

      for(int var4 = 0; var4 < this.slotCount; ++var4) {
         if (this.selector.isInView(var2)) {
            int var5;
            int var6;
            int var7;
            // The pressed cell is drawn 1 px right and 1 px down.
            if (var4 == this.selector.pending) {
               var5 = FontEntry.entries[var4].iconId;
               var6 = var3 + 2 + 1;
               var7 = var2 + 16 + 1;
            } else {
               var5 = FontEntry.entries[var4].iconId;
               var6 = var3 + 2;
               var7 = var2 + 16;
            }

            Icons.draw(var1, var5, 0, var6, var7, 36);
         }

         // Cells are 20 px wide. With a width of 100, x goes 0, 20, 40, 60, 80, and then 100 > 80
         // wraps, giving 5 per row.
         if ((var3 += 20) > this.width - 20) {
            var2 += 20;
            var3 = 0;
         }
      }

      this.drawOverlay(var1);
   }

   @Override
   public final void tick() {
      this.selector.updateLayout();
      if (this.timer > 0) {
         --this.timer;
         if (this.timer == 0) {
            // Reads selected when the delay ends, not when the click happened.
            this.parent.notifyAction(this.targetId, FontEntry.entries[this.selector.selected].value, this);
            this.parent.removeWidget(this);
         }
      }

   }
}
