package app.game;

import java.util.Vector;

/**
 * Notice dialog showing a wrapped text whose first line is formatted with a number read from the
 * packet.
 */
public final class MessageScreen extends ActorBase {
   public int result;
   public String[] lines;
   private Slider list;

   public MessageScreen(ScreenManager var1, Packet var2) {
      this.result = 0;

      try {
         this.phase = 2;
         this.parentScreen = var1;
         this.setDimensions(280, 160);
         this.addActionButton(Resources.NameTranslations.okLabel, 1000);
         // If reading or layout throws, the error is logged and the dialog falls back to an empty list.
         this.result = var2.readInt();
         this.lines = TextRenderer.wrapTextToArray(TextRenderer.titleFont, Resources.NameTranslations.messageText, this.width - 35);
         // The list shows 8 rows of 14 px and scrolls if the text wraps to more lines.
         this.list = new Slider((byte)1, 15, 14, this.width - 35, 8 * 14, 14, this.lines.length);
      } catch (Exception var3) {
         Util.logError(var3);
         if (this.lines == null) {
            this.lines = new String[0];
         }

         if (this.list == null) {
            this.list = new Slider((byte)1, 15, 14, this.width - 35, 8 * 14, 14, this.lines.length);
         }
      }

   }

   @Override
   public final void handleEvent(int var1, Object var2, Callback var3) {
   }

   @Override
   public final void handleEvent(ClickRegion var1, int var2, int var3) {
      super.handleEvent(var1, var2, var3);
      switch(var1.code) {
      case 1000:
         try {
            // OK sends the acknowledgement packet and closes the notice. A send failure is only logged.
            Packet.createMovePacket((byte)-83).sendIfConnected();
            this.close();
            break;
         } catch (Exception var5) {
            Util.logError(var5);
         }
      default:
      }
   }

   @Override
   public final Vector createItems() {
      Vector var1 = new Vector();
      var1.addElement(this.list.createNodeAt(1010, this));
      return var1;
   }

   @Override
   public final void paint(Graphics var1) {
      this.drawFrame(var1);
      this.beginList(var1, this.list);

      for(int var2 = 0; var2 < this.lines.length; ++var2) {
         if (this.list.isNearPosition(var2)) {
            // Only the first line carries the number placeholder. Only rows near the visible
            // scroll position are drawn.
            TextRenderer.drawTextTop(TextRenderer.titleFont, var1, var2 == 0 ? Util.format(this.lines[var2], Util.formatNumber(this.result)) : this.lines[var2], 0, var2 * 14 + 5, 0, -1);
         }
      }

      this.endList(var1);
   }

   @Override
   public final void tick() {
      this.list.updateLayout();
   }
}
