package app.game;

import java.util.Vector;

/**
 * Popup that stays blank for 2.5 s, then shows a spinner and message, and closes itself after 15
 * s.
 */
public final class SplashScreen extends PopupMenu {
   public static Packet spriteSheet;
   public int angle;
   private boolean growing;
   private MapObject cancelButton;
   public int frames;
   public long startTime;

   public SplashScreen(ScreenManager manager) {
      // Focus widgets of the manager and of the current scene are dropped before the popup is
      // shown.
      manager.removeWidget(manager.focusWidget);
      Scene scene = manager.current;
      if(scene != null) {
         scene.removeWidget(scene.focusWidget);
      }

      this.phase = 4;
      this.parentScreen = manager;
      this.showAt(200, 20);
      this.moveTo(this.x, Game.getInstance().screenHeight - 30);
      this.removeHeader();
      this.frames = 0;
      this.startTime = Util.now();
      this.cancelButton = new MapObject(19, Game.getInstance().screenWidth / 2, Game.getInstance().screenHeight / 2, -1);
   }

   /**
    * Events are ignored.
    */
   public final void handleEvent(int id, Object data, Callback source) {
   }

   public final Vector createItems() {
      return new Vector();
   }

   public final void paint(Graphics g) {
      long now = Util.now();
      if(now - this.startTime > 2500L) {
         // The spinner angle grows up to 360 and then shrinks back down to 40
         if(!this.growing) {
            this.angle += 8;
            // Exact equality needs the steps to divide evenly: 0 to 360 in steps of 8, and 360
            // down to 40 in steps of 16. Other steps would miss the turn and keep counting. The
            // angle moves once per paint, so the spin speed follows the frame rate.
            if(this.angle == 360) {
               this.growing = true;
            }
         } else {
            this.angle -= 16;
            if(this.angle == 40) {
               this.growing = false;
            }
         }

         g.resetState();
         g.setColor(70);
         g.setBlendMode(0);
         g.clipRect(0, 0, Game.getInstance().screenWidth, Game.getInstance().screenHeight);
         g.mirrored = true;
         Icons.drawIcon(g, 459, this.angle, Game.getInstance().screenWidth / 2, Game.getInstance().screenHeight / 2, 3);
         g.mirrored = false;
         TextRenderer.drawWaveTextDefault(TextRenderer.shadowFont, g, Strings.current.splashMessage, Game.getInstance().screenWidth / 2, Game.getInstance().screenHeight / 2, 2, -48128, 2, 1, 2, 1);
         g.alpha = 1.0F;
      }

   }

   public final void tick() {
      long now = Util.now();
      // Closes itself after 15000 ms, even if nothing else closes it first.
      if(now - this.startTime > 15000L) {
         this.parentScreen.closeCurrentIfPopup();
      }

   }
}
