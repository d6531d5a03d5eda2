/*
 * Shows a modal message with relogin and quit choices. show clears focus widgets and open layers
 * before opening, and paint centres the message lines.
 */
package app.game;

public final class MessageDialog2 extends PopupMenu {

    public String title;
    public String message;
    private String[] lines;

    public MessageDialog2() {
        title = Strings.Strings.dialogTitle;
    }

    @Override
    public final void handleEvent(int i, Object obj, Callback k) {
    }

    /**
     * Focus widgets are removed and all layers closed before the dialog opens, so it is the only
     * open layer.
     */
    public final void show(String s, ScreenManager ui) {
        ui.removeWidget(ui.focusWidget);
        if( ui.current != null ) {
            ui.current.removeWidget(ui.current.focusWidget);
        }
        ui.closeAllLayers();
        phase = 4;
        parentScreen = ui;
        message = s;
        showAt(200, 140);
        widgets.clear();
        lines = s.split("\n");
        createLeftAlignedText(Strings.Strings.reloginLabel, 1001);
        createRightAlignedText(Strings.Strings.quitLabel, 1002);
    }

    @Override
    public final void handleEvent(ClickRegion region, int i, int i2) {
        super.handleEvent(region, i, i2);
        switch( region.code ) {
            case 1001: {
                close();
                // Resets the save state before a new login screen replaces the screen manager.
                SaveScreen.state = SaveScreen.initialState;
                Game2.getInstance().screenManager = LoginScreen2.openScreen();
                break;
            }
            case 1002: {
                close();
                Analytics.flush();
                Analytics.shutdown();
                break;
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        drawDialog(g, x, y, width, height, title, (byte) 2, hasFooter);
        setOrigin(g, x + 4, y + getItemHeight());
        for( int e = 0; e < lines.length; e++ ) {
            // The block is centred on half the bottom: with a bottom of 100 and two lines, the y
            // values are 32 and 44.
            TextRenderer.drawPlainText(g, lines[e], (width - 8) / 2, ((getBottomY() / 2) - 6) + e * 12 - lines.length * 6, 2, -1);
        }
    }

    @Override
    public final void tick() {
    }

}
