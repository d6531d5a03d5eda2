/*
 * Message dialog for submitting a character name. paint shows the source text above the public
 * anchor field, a formatted line containing characterName, and a hint. Callers set characterName,
 * packetType and anchor, and anchor must be non-null before painting. Region 190 sends the found
 * text input's contents in a packet of packetType.
 */
package app.game;

import app.text.NameTranslations;

public final class NameEntryScreen extends MessageDialog {
   public String characterName;
   public byte packetType;
   public TextField anchor;

   /**
    * The mode argument is unused, and the base dialog always gets 0.
    */
   public NameEntryScreen(String text, ScreenManager manager, int mode) {
      super(text, manager, 0);
      this.setDialogSize(240, 160);
   }

   @Override
   public final void paint(Graphics graphics) {
      this.drawDialog(graphics, this.x, this.y, this.width, this.height, this.frameStyle, (byte)2, this.hasFooter);
      this.drawPanel(graphics, 6, 33, this.width - 12, this.height - 48, -11, 55, 56);
      if (this.icon != null) {
         graphics.drawRegion(this.icon, 0, 0, this.icon.width, this.icon.height, 0, this.width / 2, this.contentTop() + 25, 3);
      }

      // Origin moves to the content area, so the anchor's coordinates below are relative to it.
      this.setOrigin(graphics, this.x + 4, this.y + this.contentTop());
      TextRenderer.drawTextWidth(TextRenderer.titleFont, graphics, this.sourceText, this.anchor.x - 10, this.anchor.y - 16, 1, -1, -16777216);
      TextRenderer.drawTextWidth(TextRenderer.titleFont, graphics, Util.format(NameTranslations.characterNameFormat, this.characterName), this.width / 2, this.anchor.y + 4, 2, -2560, -16777216);
      TextRenderer.drawTextWidth(TextRenderer.titleFont, graphics, NameTranslations.characterNameHint, this.width / 2, this.anchor.y + 16, 2, -2560, -16777216);
   }

   @Override
   public final void handleEvent(ClickRegion region, int x, int y) {
      if (region.code == 190) {
         try {
            TextField input = this.findTextInput();
            // If no text input is found, the packet still goes out carrying an empty name.
            String name = "";
            if (input != null) {
               name = input.getText();
               // The field is cleared once its text is read, so repeated clicks send an empty
               // name.
               input.setText("");
            }

            Packet packet = Packet.createMovePacket(this.packetType);
            packet.writeString(name);
            packet.sendIfConnected();
         } catch (Exception e) {
            // Failures are only logged and the dialog stays open.
            Util.logException(e);
         }
      }

   }
}
