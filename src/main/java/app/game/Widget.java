package app.game;

public abstract class Widget extends Callback {
   public Scene parent;
   public boolean shown;
   public boolean focused;
   public boolean enabled;
   public LayoutPanel layout;
   // Set on the widget that was raised last; key forwarding and focusNext look for it.
   public boolean hidden;
   // Set while the widget is hidden or inactive: it is not drawn as pressed and takes no input.
   public boolean enabled2;
   protected int savedTranslateX;
   protected int savedTranslateY;
   protected int savedClipX;
   protected int savedClipY;
   protected int savedClipWidth;
   protected int savedClipHeight;

   @Override
   public void update() {
   }

   @Override
   public final void drawChild(Graphics graphics, Slider list) {
      // The saved translation and clip are what restoreClip puts back, so it relies on an earlier
      // drawChild. Errors are dropped silently.
      try {
         this.savedTranslateX = graphics.translateX;
         this.savedTranslateY = graphics.translateY;
         this.savedClipX = graphics.getClipX();
         this.savedClipY = graphics.getClipY();
         this.savedClipWidth = graphics.clipWidth;
         this.savedClipHeight = graphics.clipHeight;
         // The list is drawn no larger than the current clip.
         int width = list.width > this.savedClipWidth ? this.savedClipWidth : list.width;
         int height = list.height > this.savedClipHeight ? this.savedClipHeight : list.height;
         list.render(graphics, this.getX(), this.getY(), width, height);
      } catch (Exception e) {
         ;
      }

   }

   @Override
   public final int getX() {
      // Coordinates are relative to the parent scene, which must be set.
      return this.parent.x + this.x;
   }

   @Override
   public final int getY() {
      return this.parent.y + this.y;
   }

   @Override
   public final void restoreClip(Graphics graphics) {
      // The origin and clip are restored before the widget's own offset is reapplied.
      this.setOrigin(graphics, this.savedTranslateX, this.savedTranslateY);
      graphics.setClip(this.savedClipX, this.savedClipY, this.savedClipWidth, this.savedClipHeight);
      graphics.translate(this.getX(), this.getY());
   }

   /**
    * The press on this widget is over: its click state is cleared.
    */
   public void release() {
      this.clickState.reset();
   }

   public void setFocused(boolean focused) {
      this.focused = focused;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }
}
