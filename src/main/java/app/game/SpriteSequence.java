/*
 * Slides a group of UiPainter items into place around an anchor point, one item at a time. The
 * constructor creates count items, and layoutItems puts them distance px away on the side chosen
 * by direction. Each call to step() moves only the current item, by a displacement that grows by
 * speed each frame. When that item reaches its target it is snapped there, and the next item
 * starts. running turns false when the last item lands, or after 100 frames, when every item is
 * snapped to the anchor.
 */
package app.game;

import java.util.Vector;

public final class SpriteSequence extends Point {
   public boolean running;
   public Vector items = new Vector();
   /**
    * Displacement applied this frame; it grows by speed each frame and resets to 0 when the moving
    * item lands.
    */
   private int progress;
   /**
    * Index of the item now moving; items before it have landed.
    */
   private int index;
   /**
    * Frames since layout; once past 100, the sequence is forced to finish.
    */
   private int frames;
   private int spacing = 5;
   private int distance;
   private int speed;
   private int direction;

   public SpriteSequence(int x, int y, int distance, int speed, byte direction, int count) {
      for(int i = 0; i < count; ++i) {
         this.items.addElement(new UiPainter());
      }

      this.setPosition(x, y);
      this.distance = distance;
      this.direction = direction;
      this.speed = speed;
      this.layoutItems();
   }

   /**
    * Resets the animation and places each item distance px from the anchor. Directions 0 and 1
    * start left or right, stacked downward by item height plus 5. Directions 2/5 and 3/4 put every
    * item at one point to the left or right. Directions 7 and 8 start above or below, spread
    * rightward by item width plus 5. Direction 6 and any other value leave the items where they
    * are.
    */
   private void layoutItems() {
      this.progress = 0;
      this.index = 0;
      this.running = true;
      this.frames = 0;

      for(int i = 0; i < this.items.size(); ++i) {
         UiPainter item = (UiPainter)this.items.elementAt(i);
         int startX;
         int startY;
         switch(this.direction) {
         case 0:
            startX = this.x - this.distance;
            startY = this.y + (item.height + this.spacing) * i;
            break;
         case 1:
            startX = this.x + this.distance;
            startY = this.y + (item.height + this.spacing) * i;
            break;
         case 2:
         case 5:
            startX = this.x - this.distance;
            startY = this.y;
            break;
         case 3:
         case 4:
            startX = this.x + this.distance;
            startY = this.y;
            break;
         case 6:
         default:
            continue;
         case 7:
            startX = this.x + (item.width + this.spacing) * i;
            startY = this.y - this.distance;
            break;
         case 8:
            startX = this.x + (item.width + this.spacing) * i;
            startY = this.y + this.distance;
         }

         item.setPosition(startX, startY);
      }

   }

   public final int getItemX(int index) {
      return ((UiPainter)this.items.elementAt(index)).x;
   }

   public final void step() {
      if (this.running) {
         // Displacement accumulates: with speed 2 the item moves 2, 4, 6, 8 px on successive
         // frames, 20 px after four.
         this.progress += this.speed;
         // after 100 frames snap every item into place and stop
         if (++this.frames > 100) {
            for(int i = 0; i < this.items.size(); ++i) {
               UiPainter item = (UiPainter)this.items.elementAt(i);
               // Every x is set to the anchor x; y is set only for directions above 1, so 0 and 1
               // keep their stacked rows.
               item.x = this.x;
               if (this.direction > 1) {
                  item.y = this.y;
               }
            }

            this.progress = 0;
            this.index = this.items.size();
            this.running = false;
            return;
         }

         UiPainter current;
         int targetX;
         switch(this.direction) {
         case 0:
            current = (UiPainter)this.items.elementAt(this.index);
            current.x += this.progress;
            // Overshoot is clamped to the anchor, then the next item starts from rest.
            if (current.x >= this.x) {
               current.x = this.x;
               this.progress = 0;
               ++this.index;
               if (this.index >= this.items.size()) {
                  this.running = false;
               }
            }

            return;
         case 1:
            current = (UiPainter)this.items.elementAt(this.index);
            current.x -= this.progress;
            if (current.x <= this.x) {
               current.x = this.x;
               this.progress = 0;
               ++this.index;
               if (this.index >= this.items.size()) {
                  this.running = false;
               }
            }

            return;
         case 2:
         case 5:
            current = (UiPainter)this.items.elementAt(this.index);
            // The first item stops at the anchor, and each later one to the left of the one before
            // it: with width 30, anchor 100 and spacing 5, the stops are 100, 65, 30.
            targetX = this.x;
            if (this.index > 0) {
               UiPainter previous = (UiPainter)this.items.elementAt(this.index - 1);
               targetX = previous.x - previous.width - this.spacing;
            }

            current.x += this.progress;
            if (current.x >= targetX) {
               current.x = (short)targetX;
               this.progress = 0;
               ++this.index;
               if (this.index >= this.items.size()) {
                  this.running = false;
               }
            }

            return;
         case 3:
         case 4:
            current = (UiPainter)this.items.elementAt(this.index);
            // Mirror of the case above: the stops run rightward, 100, 135, 170 for the same sizes.
            targetX = this.x;
            if (this.index > 0) {
               UiPainter previous = (UiPainter)this.items.elementAt(this.index - 1);
               targetX = previous.x + previous.width + this.spacing;
            }

            current.x -= this.progress;
            if (current.x <= targetX) {
               current.x = (short)targetX;
               this.progress = 0;
               ++this.index;
               if (this.index >= this.items.size()) {
                  this.running = false;
               }
            }

            return;
         case 6:
         default:
            // Direction 6 and unknown values move nothing, so they run until the 100-frame snap.
            break;
         // Direction 7 moves the item down to the anchor y and 8 moves it up; x is not changed.
         case 7:
            current = (UiPainter)this.items.elementAt(this.index);
            current.y += this.progress;
            if (current.y >= this.y) {
               current.y = this.y;
               this.progress = 0;
               ++this.index;
               if (this.index >= this.items.size()) {
                  this.running = false;
               }
            }

            return;
         case 8:
            current = (UiPainter)this.items.elementAt(this.index);
            current.y -= this.progress;
            if (current.y <= this.y) {
               current.y = this.y;
               this.progress = 0;
               ++this.index;
               if (this.index >= this.items.size()) {
                  this.running = false;
               }
            }
         }

      }
   }

   public final int getItemY(int index) {
      return ((UiPainter)this.items.elementAt(index)).y;
   }
}
