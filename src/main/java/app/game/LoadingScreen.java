/*
 * Shows a loading overlay that dims the screen, draws a moving icon and a percentage read from a
 * LoadingTipPanel. Each tick advances that panel, and once its progress reaches maxProgress the
 * next tick installs the screen from LoginScreen2.openScreen as Game's screenManager. On
 * non-desktop platforms it then resets the Session if it has a pending value, or starts it
 * otherwise, unless suppressExit was set. A percentage held between 1 and 99 for over a minute
 * calls abort, which sets the panel's accelerated flag.
 */
package app.game;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;

import java.util.Vector;

public final class LoadingScreen extends Widget {

   /**
    * Set by other code to skip the Session step once; tick clears it when it is used.
    */
   public static boolean suppressExit = false;
   public LoadingTipPanel progressBar;
   public boolean finished;
   public int lastPercent;
   public long lastChangeTime;

   public LoadingScreen(ScreenManager display) {
      parent = display;
      // Width rounds screenWidth - 240 down to a multiple of 14 and adds 192; for a width of 800,
      // 560 stays 560 and the bar is 752 wide, centred 30 pixels above the bottom.
      setSize((Game.current().screenWidth - 240) / 14 * 14 + 192, 26);
      setPosition(Game.current().screenWidth / 2 - width / 2, Game.current().screenHeight - 30);
      progressBar = new LoadingTipPanel(display);
      progressBar.setSize(width, height);
      progressBar.maxProgress = 200;
      // The start percent and time are the baseline for the stall check in tick.
      lastPercent = progressBar.getPercent();
      lastChangeTime = Util.now();
   }

   public final void handleMenuEvent(int num1, Object choices, Callback command) {
   }

   @Override
   public final void handleEvent(ClickRegion region, int x, int y) {
   }

   @Override
   public final Vector createItems() {
      return new Vector();
   }

   @Override
   public final void paint(Graphics g) {
      // offset first climbs by 4 per frame to 40 with nothing drawn, then swings between 40 and
      // 360, rising by 8 and falling by 16. The panel's own finished flag marks the direction. The
      // equality tests work only because 320 divides evenly by both 8 and 16.
      if (progressBar.offset < 40) {
         progressBar.offset += 4;
      } else {
         if (progressBar.finished) {
            progressBar.offset -= 16;
            if (progressBar.offset == 40)
               progressBar.finished = false;
         } else {
            progressBar.offset += 8;
            if (progressBar.offset == 360)
               progressBar.finished = true;
         }
         g.reset();
         // The alpha set here is put back to 1.0 after the text, so later drawing is not dimmed.
         g.setAlpha(70);
         g.setColor(0);
         g.fillRect(0, 0, Game.current().screenWidth, Game.current().screenHeight);
         // Transforms are on only for the icon draw, which takes offset as a parameter.
         g.transformEnabled = true;
         Icons.drawIcon(g, 459, progressBar.offset, Game.current().screenWidth / 2, Game.current().screenHeight / 2, 3);
         g.transformEnabled = false;
         TextRenderer.drawPlainText(g, Strings.NameTranslations.loadingText, Game.current().screenWidth / 2, Game.current().screenHeight / 2 - 5, 2, -48128);
         TextRenderer.drawPlainText(g, progressBar.getPercent() + "%", Game.current().screenWidth / 2, Game.current().screenHeight / 2 + 5, 2, -48128);
         g.alpha = 1.0F;
      }
   }

   @Override
   public final void tick() {
      progressBar.tick();
      // This flag is set only in the else branch, so the switch happens on the tick after progress
      // reaches maxProgress.
      if (finished) {
         Game.loadingDone = true;
         LevelScreen level = LoginScreen2.openScreen();
         Game.current().screenManager = level;
         if (suppressExit)
            suppressExit = false;
         else {
            if (Gdx.app.getType() != ApplicationType.Desktop) {
               // With a pending value the session is reset and the value cleared; without one the
               // session is started.
               if (Session.get().getPending() != null) {
                  Session.get();
                  Session.reset();
                  Session.get().setPending(null);
               } else
                  Session.get().start();
            }
         }
      } else {
         if (progressBar.progress >= progressBar.maxProgress)
            finished = true;
         // lastChangeTime moves only when the shown percent changes, so an unchanged percent ages
         // toward the one-minute limit.
         if (progressBar.getPercent() != lastPercent) {
            lastPercent = progressBar.getPercent();
            lastChangeTime = Util.now();
         }
         // progress stuck for a minute
         if (lastPercent > 0 && lastPercent < 100 && Util.now() - lastChangeTime > 60000L) {
            abort(true);
         }
      }
   }

   /**
    * Only sets the panel's accelerated flag; the argument is not read here.
    */
   public final void abort(boolean isolate) {
      progressBar.accelerated = true;
   }
}
