/*
 * Asks for a name in a small dialog and sends the typed text to the server when the confirm label,
 * code 1001, is pressed.
 */
package app.game;

public final class NamePanel extends ActorBase
{
    private TextField nameField;
    private int textX;
    private int textY;

    public NamePanel(final ScreenManager manager)
    {
        this.parentScreen = manager;
        this.setPanelSize(210, 120);
        (this.nameField = this.newInputField(88, 44, 100, "", this, 0)).maxLength = 30;
        this.nameField.setText("");
        this.newLabel(this.width / 2 - 70 / 2, this.height - 28, NameTranslations.current.nameConfirmButton, this, 1001, 15);
    }

    @Override
    public final void handleEvent(final int code, final Object data, final Callback callback)
    {
    }

    @Override
    public final void handleEvent(final ClickRegion clickRegion, final int pointerX, final int pointerY)
    {
        super.handleEvent(clickRegion, pointerX, pointerY);
        if (clickRegion.code == 1001)
        {
            // The name goes out as a string in request -110; send failures are ignored.
            try
            {
                final Packet movePacket = Packet.createMovePacket((byte) -110);
                movePacket.writeString(this.nameField.getText());
                movePacket.sendIfConnected();
            }
            catch (Exception ex)
            {
            }
        }
    }

    @Override
    public final void paint(final Graphics graphics)
    {
        this.drawDialog(graphics, this.x, this.y, this.width, this.height, NameTranslations.current.nameTitle, (byte) 2, false);
        this.textX = 68;
        this.textY = 35;
        // The prompt sits 20 below the dialog's text line at y 35.
        TextRenderer.drawTextTop(TextRenderer.titleFont, graphics, NameTranslations.current.namePrompt, 15, 35 + 20, 0, -1);
    }

    @Override
    public final void tick()
    {
    }
}
