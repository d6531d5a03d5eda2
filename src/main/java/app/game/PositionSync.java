/*
 * Reports the current unit's movement to the server. It sends only a one-axis delta when the move
 * fits in a signed byte, and the full position otherwise.
 */
package app.game;

public final class PositionSync {
   public static short lastX;
   public static short lastY;

   public static void syncPosition(boolean var0) {
      try {
         // y is clamped to at least 30 before anything is recorded or sent.
         if (Unit.current().y < 30) {
            Unit.current().y = 30;
         }

         // Debug mode or a pending order records the position without sending, so later deltas
         // start from here.
         if (GameScreen2.debugMode || Unit.current().order != null) {
            lastX = Unit.current().x;
            lastY = Unit.current().y;
            return;
         }

         // Skipped sends leave lastX and lastY unchanged, so the movement builds up into the next
         // delta.
         if (GameScreen2.getInstance().blocked || Util.now() - GameScreen2.lastPingTime < 500L) {
            return;
         }

         int dx = Unit.current().x - lastX;
         int dy = Unit.current().y - lastY;
         // Diagonal or large moves are sent as a full position: from (100, 50), moving to (103,
         // 52) or to (300, 50) sends the position, while moving to (103, 50) sends delta 3.
         if (dx != 0 && dy != 0 || dx > 127 || dx < -128 || dy > 127 || dy < -128) {
            lastX = Unit.current().x;
            lastY = Unit.current().y;
            // mode7 values 2 and 7 select the Alt variant of each message.
            if (Unit.current().mode7 == 2 || Unit.current().mode7 == 7) {
               Connection.getInstance().sendPositionAlt(lastX, lastY);
               return;
            }

            Connection.getInstance().sendPosition(lastX, lastY);
            return;
         }

         if (dx != 0) {
            lastX = Unit.current().x;
            lastY = Unit.current().y;
            if (Unit.current().mode7 == 2 || Unit.current().mode7 == 7) {
               Connection.getInstance().sendDeltaXAlt(dx);
               return;
            }

            Connection.getInstance().sendDeltaX(dx);
            return;
         }

         if (dy != 0) {
            lastX = Unit.current().x;
            lastY = Unit.current().y;
            if (Unit.current().mode7 == 2 || Unit.current().mode7 == 7) {
               Connection.getInstance().sendDeltaYAlt(dy);
               return;
            }

            Connection.getInstance().sendDeltaY(dy);
         }
      } catch (Exception e) {
         Util.logError(e);
      }

   }
}
