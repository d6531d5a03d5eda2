package app.game;

public final class PositionSync {
   public static short lastX;
   public static short lastY;

   public static void syncPosition(boolean var0) {
      try {
         // The y coordinate is clamped to a minimum of 30.
         if (Unit.current().y < 30) {
            Unit.current().y = 30;
         }

         // In debug mode, or while an order exists, the position is recorded but not sent.
         if (GameScreen2.debugMode || Unit.current().order != null) {
            lastX = Unit.current().x;
            lastY = Unit.current().y;
            return;
         }

         // Nothing is sent while blocked or within 500 ms of lastPingTime.
         if (GameScreen2.getInstance().blocked || Util.now() - GameScreen2.lastPingTime < 500L) {
            return;
         }

         int var1 = Unit.current().x - lastX;
         int var2 = Unit.current().y - lastY;
         // A diagonal move, or a delta outside the signed byte range -128..127, sends an absolute
         // position. For example, dx = 200 is sent as absolute.
         if (var1 != 0 && var2 != 0 || var1 > 127 || var1 < -128 || var2 > 127 || var2 < -128) {
            lastX = Unit.current().x;
            lastY = Unit.current().y;
            // mode7 2 and 7 use the Alt variants.
            if (Unit.current().mode7 == 2 || Unit.current().mode7 == 7) {
               Connection.getInstance().sendPositionAlt(lastX, lastY);
               return;
            }

            Connection.getInstance().sendPosition(lastX, lastY);
            return;
         }

         if (var1 != 0) {
            lastX = Unit.current().x;
            lastY = Unit.current().y;
            if (Unit.current().mode7 == 2 || Unit.current().mode7 == 7) {
               Connection.getInstance().sendDeltaXAlt(var1);
               return;
            }

            Connection.getInstance().sendDeltaX(var1);
            return;
         }

         if (var2 != 0) {
            lastX = Unit.current().x;
            lastY = Unit.current().y;
            if (Unit.current().mode7 == 2 || Unit.current().mode7 == 7) {
               Connection.getInstance().sendDeltaYAlt(var2);
               return;
            }

            Connection.getInstance().sendDeltaY(var2);
         }
      } catch (Exception var3) {
         Util.logError(var3);
      }

   }
}
