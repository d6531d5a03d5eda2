/*
 * Shows a server notice dialog. The constructor reads a number from the packet, wraps the
 * localized message into lines and builds a scrolling list over them. paint substitutes the number
 * into the first line, and OK sends an acknowledgement packet and closes the dialog.
 */
package app.game;

import java.util.Vector;

public final class MessageScreen extends ActorBase {
   public int result;
   public String[] lines;
   private Slider list;

   public MessageScreen(ScreenManager manager, Packet packet) {
      this.result = 0;

      try {
         this.phase = 2;
         this.parentScreen = manager;
         this.setDimensions(280, 160);
         this.addActionButton(Resources.NameTranslations.okLabel, 1000);
         // If reading or layout throws, the error is logged and the dialog falls back to an empty list.
         this.result = packet.readInt();
         this.lines = TextRenderer.wrapTextToArray(TextRenderer.titleFont, Resources.NameTranslations.messageText, this.width - 35);
         // Lines are 14 px tall with eight visible (112 px); the slider scrolls over all of them.
         this.list = new Slider((byte)1, 15, 14, this.width - 35, 8 * 14, 14, this.lines.length);
      } catch (Exception e) {
         Util.logError(e);
         if (this.lines == null) {
            this.lines = new String[0];
         }

         if (this.list == null) {
            this.list = new Slider((byte)1, 15, 14, this.width - 35, 8 * 14, 14, this.lines.length);
         }
      }

   }

   @Override
   public final void handleEvent(int id, Object data, Callback callback) {
   }

   @Override
   public final void handleEvent(ClickRegion region, int x, int y) {
      super.handleEvent(region, x, y);
      switch(region.code) {
      case 1000:
         try {
            // OK sends the acknowledgement packet and closes the notice. A send failure is only logged.
            Packet.createMovePacket((byte)-83).sendIfConnected();
            this.close();
            break;
         } catch (Exception e) {
            Util.logError(e);
         }
      default:
      }
   }

   @Override
   public final Vector createItems() {
      Vector items = new Vector();
      // The list region, code 1010, makes the text scrollable and has no case of its own in
      // handleEvent.
      items.addElement(this.list.createNodeAt(1010, this));
      return items;
   }

   @Override
   public final void paint(Graphics g) {
      this.drawFrame(g);
      this.beginList(g, this.list);

      for(int line = 0; line < this.lines.length; ++line) {
         // Only lines the slider reports near its visible window are drawn, each 14 px below the
         // previous one plus a 5 px top margin.
         if (this.list.isNearPosition(line)) {
            TextRenderer.drawTextTop(TextRenderer.titleFont, g, line == 0 ? Util.format(this.lines[line], Util.formatNumber(this.result)) : this.lines[line], 0, line * 14 + 5, 0, -1);
         }
      }

      this.endList(g);
   }

   @Override
   public final void tick() {
      this.list.updateLayout();
   }
}
