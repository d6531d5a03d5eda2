/*
 * Draws a 160 by 14 progress bar near the bottom of the screen whose fill tracks the time since
 * construction against `duration`. `tick` updates `elapsed` and `paint` turns it into a percent
 * and fill width. Any click deactivates `OptionsScreen3` and sends packet 7.
 */
package app.game;

import java.util.Vector;

public final class ProgressScreen extends ActorBase {
   public String label;
   public int duration;
   public int elapsed;
   public int color;
   public Scene display;
   public long startTime;

   public ProgressScreen(ScreenManager manager, int duration, String label, int color) {
      this.parentScreen = manager;
      this.label = label;
      this.color = color;
      this.display = manager.current;
      this.setSize(160, 14);
      this.setPosition(Game.getInstance().screenWidth / 2 - 75, Game.getInstance().screenHeight - 30);
      this.hasFooter = false;
      this.duration = duration;
      this.startTime = Util.currentTime();
   }

   @Override
   public final void handleEvent(int eventType, Object source, Callback data) {
   }

   @Override
   public final void handleEvent(ClickRegion region, int screenX, int screenY) {
      super.handleEvent(region, screenX, screenY);

      try {
         OptionsScreen3.getInstance().setActive(false);
         Packet packet = new Packet((byte)7);
         packet.send();
      } catch (Exception ignored) {
      }
   }

   @Override
   public final Vector createItems() {
      Vector items = new Vector();
      // Offsets of `-x` and `-y` make the single region 1000 cover the whole screen, because
      // regions are relative to this screen.
      items.add(new ClickRegion(1000, -this.x, -this.y, Game.getInstance().screenWidth - this.x, Game.getInstance().screenHeight - this.y, null, this));
      return items;
   }

   @Override
   public final void paint(Graphics graphics) {
      this.setOrigin(graphics, this.x, this.y);
      // E.g. duration 2000 and elapsed 500 give 25%, and with width 160 the fill is 25 * 158 / 100
      // = 39 pixels.
      int percent = this.elapsed * 100 / this.duration;
      int innerWidth = this.width - 2;
      int innerHeight = this.height - 2;
      int fillWidth = percent * innerWidth / 100;
      graphics.setColor(-16777216);
      graphics.drawRect(1, 1, innerWidth + 2, innerHeight + 2);
      graphics.setOutlineColor(-16711681);
      drawPanelStyled(graphics, 0, 0, innerWidth + 4, innerHeight + 4, -3, 3, 4, 1, 1);
      graphics.reset();
      GfxUtil.drawScaledFrame(graphics, 93, 0, 2, 2, fillWidth, innerHeight);
      TextRenderer.drawTextWithFont(TextRenderer.shadowFont, graphics, this.label + ": " + percent + "%", this.width / 2, this.height / 2, 2, -6488, -10275328);
   }

   @Override
   public final void tick() {
      this.elapsed = (int)(Util.currentTime() - this.startTime);
      // Clamping keeps the percent at 100 once the duration has passed.
      if (this.elapsed > this.duration) {
         this.elapsed = this.duration;
      }

   }
}
