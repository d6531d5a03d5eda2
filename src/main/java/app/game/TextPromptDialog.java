/*
 * Prompt dialog of 210 by 120 pixels with one text input, capped at 30 characters, and a submit
 * label. The constructor gives the label code 1001, which handleEvent matches to send the entered
 * text. paint draws only the frame and the prompt text, and the widget-action handler and tick do
 * nothing.
 */
package app.game;

public final class TextPromptDialog extends ActorBase {

  private int titleX;
  private int titleY;
  private TextField input;

  public TextPromptDialog(ScreenManager screen) {
    super.parentScreen = screen;
    setPanelSize(210, 120);
    input = newInputField(88, 44, 100, "", this, 0);
    input.maxLength = 30;
    input.setText("");
    newLabel(width / 2 - 35, height - 28, Strings.submitLabel, this, 1001, 15);
  }

  @Override
  public final void handleEvent(int action, Object widget, Callback callback) {
  }

  @Override
  public final void handleEvent(ClickRegion cr, int mx, int my) {
    super.handleEvent(cr, mx, my);
    if (cr.code == 1001)
      try {
        // Request 146 carries only the entered text. Any failure is logged.
        Packet packet = Packet.createMovePacket((byte) 146);
        packet.writeString(input.getText());
        packet.send();
      } catch (Exception e) {
        Util.logError(e);
      }
  }

  @Override
  public final void paint(Graphics graphics) {
    drawDialog(graphics, x, y, width, height, Strings.promptTitle, (byte) 2, false);
    titleX = 68;
    titleY = 35;
    TextRenderer.drawTextTop(TextRenderer.titleFont, graphics, Strings.promptText, 15, 35 + 20, 0, -1);
  }

  @Override
  public final void tick() {
  }
}
