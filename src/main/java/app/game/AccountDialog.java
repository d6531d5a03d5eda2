/*
 * Account dialog that paints fixed labels and three underlined links, and acts on clicks by region
 * code. createItems drops the last inherited region and places regions 1001, 1004 and 1003 over
 * the painted links. These open a help label pair, ask the client to send target 58, or push an
 * OptionScreen built from the server names and ids. Code 1002 logs in by sending request 142 with
 * a server id, username and password. paint resets labelX and panelY on every call.
 */
package app.game;

import java.util.Vector;

public final class AccountDialog extends ActorBase {

  private TextField usernameField;
  private TextField passwordField;
  private int labelX;
  private int panelY;
  private ScrollList serverList;
  private String[] serverNames;
  private int[] serverIds;

  @Override
  public final void handleEvent(int action, Object widget, Callback callback) {
  }

  @Override
  public final void handleEvent(ClickRegion cr, int mx, int my) {
    super.handleEvent(cr, mx, my);
    switch (cr.code) {
      case 1001:
        focusWidget = UiPainter.placeDualLabel(Strings.accountHelpTitle, Strings.accountHelpText, this, width / 2 - 100, height / 2 - 75);
        break;

      case 1002:
        // The home screen is pushed before the request is built, so the screen changes even when
        // sending fails.
        parentScreen.pushHomeScreen();
        Packet packet = null;
        try {
          packet = Packet.createMovePacket((byte) 142);
          packet.writeInt(serverIds[serverList.model.count]);
          packet.writeString(usernameField.getText());
          packet.writeString(passwordField.getText());
          packet.send();
        } catch (Exception ignored) {
          break;
        } finally {
          // The finally block runs on the normal path and after the catch's break alike, so a
          // packet that was created is always closed.
          if (packet != null)
            packet.close();
        }
        break;

      case 1003:
        OptionScreen optionScreen = new OptionScreen(parentScreen, serverNames, serverIds);
        parentScreen.pushScreen(optionScreen);
        break;

      case 1004:
        Client.getInstance();
        Client.sendSetTarget(58);
        break;
    }
  }

  @Override
  public final Vector createItems() {
    Vector vector = super.createItems();
    vector.remove(vector.size() - 1);
    // Each region spans the text of a link painted in paint: rows 140 to 150 and 154 to 164 cover
    // the links drawn at y 144 and 158, and the right link starts at width - 38.
    vector.addElement(new ClickRegion(1001, 10, 140, 60, 150, null, this));
    vector.addElement(new ClickRegion(1004, 10, 154, 60, 164, null, this));
    vector.addElement(new ClickRegion(1003, width - 38, 140, width - 10, 150, null, this));
    return vector;
  }

  @Override
  public final void paint(Graphics graphics) {
    drawDialog(graphics, x, y, width, height, Strings.accountTitle, (byte) 2, false);
    labelX = 68;
    panelY = 35;
    TextRenderer.drawTextTop(TextRenderer.titleFont, graphics, Strings.accountLines[0], 15, 35 + 10, 0, -1);
    TextRenderer.drawTextTop(TextRenderer.titleFont, graphics, Strings.accountLines[4], 15, panelY + 40, 0, -1);
    TextRenderer.drawTextTop(TextRenderer.titleFont, graphics, Strings.accountLines[1], 15, panelY + 65, 0, -1);
    TextRenderer.drawTextTop(TextRenderer.titleFont, graphics, Strings.accountLines[2], 15, panelY + 90, 0, -1);
    labelX = 10;
    panelY = 130;
    // panelY += 14 makes panelY 144 for this link. The next link uses panelY + 14 = 158 without
    // storing it, and the underlines sit 4 pixels lower, at 148 and 162.
    TextRenderer.drawTextAt(TextRenderer.shadowFont, graphics, Strings.accountLines[3], labelX + 7, panelY += 14, 0, -2560, 0xff000000);
    TextRenderer.drawTextAt(TextRenderer.shadowFont, graphics, Strings.targetLinkLabel, labelX + 7, panelY + 14, 0, -2560, 0xff000000);
    graphics.setColor(-2560);
    graphics.drawLine(labelX + 7, panelY + 4, labelX + 7 + TextRenderer.getTextWidth(TextRenderer.shadowFont, Strings.accountLines[3]), panelY + 4);
    graphics.drawLine(labelX + 7, panelY + 18, labelX + 7 + TextRenderer.getTextWidth(TextRenderer.shadowFont, Strings.targetLinkLabel), panelY + 18);
    labelX = width - 38;
    panelY = 130;
    TextRenderer.drawTextAt(TextRenderer.shadowFont, graphics, Strings.optionsLinkLabel, labelX + 7, panelY += 14, 0, -2560, 0xff000000);
    graphics.setColor(-2560);
    graphics.drawLine(labelX + 7, panelY + 4, labelX + 7 + TextRenderer.getTextWidth(TextRenderer.shadowFont, Strings.optionsLinkLabel), panelY + 4);
  }

  @Override
  public final void tick() {
  }

  public final void clearFields() {
    usernameField.setText("");
    passwordField.setText("");
  }
}
