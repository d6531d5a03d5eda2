/*
 * Shows a 210x147 dialog with three input fields. Its submit button, code 1002, reads the name and
 * password, calls LoginScreen2.verifyAccount, then builds and sends an opcode -124 packet. The
 * static instance refers to the most recently constructed screen. paint draws a titled dialog with
 * three labels 25 pixels apart, lined up with the fields.
 */
package app.game;

import app.text.NameTranslations;

public final class LoginScreen extends ActorBase
{
    private static LoginScreen instance;
    public String username;
    public String password;
    private TextField nameField;
    private TextField codeField;
    private TextField passwordField;
    private int labelColumn;
    private int rowTop;

    public LoginScreen(ScreenManager screenmanager)
    {
        parentScreen = screenmanager;
        instance = this;
        setSize(210, 147);
        labelColumn = 68;
        rowTop = 35;
        // The name field accepts at most 16 characters. Fields sit 26 pixels apart, starting at y
        // 34.
        nameField = newInputField(74, 34, 124, "", this, 0);
        nameField.maxLength = 16;
        codeField = newInputField(74, 60, 124, "", this, 1);
        passwordField = newInputField(74, 86, 124, "", this, 1);
        createCenteredText(NameTranslations.submitLabel, 1002);
    }

    public static LoginScreen getInstance()
    {
        return instance;
    }

    private Packet buildLoginPacket()
    {
        // The write order is name, second field text, password, then the major and minor version.
        // If creating the packet throws, the method returns null; if a later write throws, it
        // returns the partly written packet.
        Packet packet = null;
        try
        {
            (packet = Packet.createMovePacket((byte)-124)).writeString(username);
            packet.writeString(codeField.getText());
            packet.writeString(password);
            packet.writeShort(Game.getInstance().versionMajor);
            packet.writeShort(Game.getInstance().versionMinor);
        }
        catch (Exception exception)
        {
            Util.logException(exception);
        }
        return packet;
    }

    @Override
    public final void handleEvent(ClickRegion uicomponent, int i, int j)
    {
        super.handleEvent(uicomponent, i, j);
        switch (uicomponent.code)
        {
        default:
            return;

        case 1002:
            parentScreen.pushHomeScreen();
            parentScreen.pushHomeScreen();
            username = nameField.getText();
            password = passwordField.getText();
            LoginScreen2.verifyAccount();
            Packet packet = null;
            try
            {
                // Two packets are built the same way: one is stored in SplashScreen.spriteSheet,
                // and only the second is sent and then closed in finally.
                SplashScreen.spriteSheet = buildLoginPacket();
                packet = buildLoginPacket();
                packet.sendIfConnected();
            }
            catch (Exception exception)
            {
                Util.logException(exception);
            }
            finally
            {
                // When buildLoginPacket returned null, sendIfConnected throws, the exception is
                // logged and close is skipped.
                if (packet != null)
                    packet.close();
            }
            return;
        }
    }

    @Override
    public final void handleEvent(int i, Object obj, Callback intent)
    {
    }

    @Override
    public final void tick()
    {
    }

    @Override
    public final void paint(Graphics g)
    {
        drawDialog(g, x, y, width, height, NameTranslations.ChangePasswordTitle, (byte)2, true);
        TextRenderer.drawTextTop(TextRenderer.titleFont, g, NameTranslations.fieldLabels[0], 15, rowTop + 10, 0, -1);
        TextRenderer.drawTextTop(TextRenderer.titleFont, g, NameTranslations.ChangePasswordTitleOld, 15, rowTop + 25 + 10, 0, -1);
        TextRenderer.drawTextTop(TextRenderer.titleFont, g, NameTranslations.NewPasswordLabel, 15, rowTop + 50 + 10, 0, -1);
    }
}
