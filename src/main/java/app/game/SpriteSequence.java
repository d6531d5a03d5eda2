package app.game;

import java.util.Vector;

/**
 * Items slide into place one at a time, each accelerating until it reaches its target.
 */
public final class SpriteSequence extends Point {
   public boolean running;
   public Vector items = new Vector();
   private int progress;
   private int index;
   private int frames;
   private int spacing = 5;
   private int distance;
   private int speed;
   private int direction;

   public SpriteSequence(int var1, int var2, int var3, int var4, byte var5, int var6) {
      for(int var7 = 0; var7 < var6; ++var7) {
         this.items.addElement(new UiPainter());
      }

      this.setPosition(var1, var2);
      this.distance = var3;
      this.direction = var5;
      this.speed = var4;
      this.layoutItems();
   }

   /**
    * Puts every item at its start offset. Directions 0 and 1 stack items vertically; 7 and 8
    * spread them horizontally; 2 to 5 start all items at one point; 6 and unknown values leave
    * them where they are.
    */
   private void layoutItems() {
      this.progress = 0;
      this.index = 0;
      this.running = true;
      this.frames = 0;

      for(int var1 = 0; var1 < this.items.size(); ++var1) {
         UiPainter var2 = (UiPainter)this.items.elementAt(var1);
         int var3;
         int var4;
         switch(this.direction) {
         case 0:
            var3 = this.x - this.distance;
            var4 = this.y + (var2.height + this.spacing) * var1;
            break;
         case 1:
            var3 = this.x + this.distance;
            var4 = this.y + (var2.height + this.spacing) * var1;
            break;
         case 2:
         case 5:
            var3 = this.x - this.distance;
            var4 = this.y;
            break;
         case 3:
         case 4:
            var3 = this.x + this.distance;
            var4 = this.y;
            break;
         case 6:
         default:
            continue;
         case 7:
            var3 = this.x + (var2.width + this.spacing) * var1;
            var4 = this.y - this.distance;
            break;
         case 8:
            var3 = this.x + (var2.width + this.spacing) * var1;
            var4 = this.y + this.distance;
         }

         var2.setPosition(var3, var4);
      }

   }

   public final int getItemX(int var1) {
      return ((UiPainter)this.items.elementAt(var1)).x;
   }

   public final void step() {
      if (this.running) {
         // progress grows by speed every frame. With speed 2 an item moves 2, 4, 6 and so on.
         // progress resets to 0 when the item lands.
         this.progress += this.speed;
         // after 100 frames snap every item into place and stop
         if (++this.frames > 100) {
            for(int var1 = 0; var1 < this.items.size(); ++var1) {
               UiPainter var2 = (UiPainter)this.items.elementAt(var1);
               var2.x = this.x;
               if (this.direction > 1) {
                  var2.y = this.y;
               }
            }

            this.progress = 0;
            this.index = this.items.size();
            this.running = false;
            return;
         }

         UiPainter var6;
         int var8;
         switch(this.direction) {
         case 0:
            // index only advances once the current item reaches its target.
            var6 = (UiPainter)this.items.elementAt(this.index);
            var6.x += this.progress;
            if (var6.x >= this.x) {
               var6.x = this.x;
               this.progress = 0;
               ++this.index;
               if (this.index >= this.items.size()) {
                  this.running = false;
               }
            }

            return;
         case 1:
            var6 = (UiPainter)this.items.elementAt(this.index);
            var6.x -= this.progress;
            if (var6.x <= this.x) {
               var6.x = this.x;
               this.progress = 0;
               ++this.index;
               if (this.index >= this.items.size()) {
                  this.running = false;
               }
            }

            return;
         case 2:
         case 5:
            // The first item stops at x. Each later item stops one width plus spacing to the left
            // of the previous item.
            var6 = (UiPainter)this.items.elementAt(this.index);
            var8 = this.x;
            if (this.index > 0) {
               UiPainter var7 = (UiPainter)this.items.elementAt(this.index - 1);
               var8 = var7.x - var7.width - this.spacing;
            }

            var6.x += this.progress;
            if (var6.x >= var8) {
               var6.x = (short)var8;
               this.progress = 0;
               ++this.index;
               if (this.index >= this.items.size()) {
                  this.running = false;
               }
            }

            return;
         case 3:
         case 4:
            // Mirror of the case above: each later item stops one width plus spacing to the right
            // of the previous item.
            var6 = (UiPainter)this.items.elementAt(this.index);
            var8 = this.x;
            if (this.index > 0) {
               UiPainter var3 = (UiPainter)this.items.elementAt(this.index - 1);
               var8 = var3.x + var3.width + this.spacing;
            }

            var6.x -= this.progress;
            if (var6.x <= var8) {
               var6.x = (short)var8;
               this.progress = 0;
               ++this.index;
               if (this.index >= this.items.size()) {
                  this.running = false;
               }
            }

            return;
         case 6:
         default:
            break;
         case 7:
            var6 = (UiPainter)this.items.elementAt(this.index);
            var6.y += this.progress;
            if (var6.y >= this.y) {
               var6.y = this.y;
               this.progress = 0;
               ++this.index;
               if (this.index >= this.items.size()) {
                  this.running = false;
               }
            }

            return;
         case 8:
            var6 = (UiPainter)this.items.elementAt(this.index);
            var6.y -= this.progress;
            if (var6.y <= this.y) {
               var6.y = this.y;
               this.progress = 0;
               ++this.index;
               if (this.index >= this.items.size()) {
                  this.running = false;
               }
            }
         }

      }
   }

   public final int getItemY(int var1) {
      return ((UiPainter)this.items.elementAt(var1)).y;
   }
}
