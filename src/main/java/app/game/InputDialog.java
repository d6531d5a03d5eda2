/*
 * A small prompt dialog with one text field and OK and Cancel buttons. Cancel closes the dialog,
 * and OK hands the field's text to GameScreen2.sendCommand. Clicks reach the click-region
 * handleEvent, which lets the base class act first and then switches on the button codes set in
 * the constructor.
 */
package app.game;

import java.util.Vector;

public final class InputDialog extends ActorBase
{
    private TextField nameField;
    public BattleScreen listener;
    
    public InputDialog(final ScreenManager manager, final BattleScreen listener) {
        super();
        this.phase = 2;
        this.parentScreen = manager;
        this.hasFooter = false;
        this.listener = listener;
        this.setDialogSize(180, 112);
        // Codes 1001 and 1002 given to the buttons below are the values handleEvent switches on.
        this.nameField = this.addTextField(10, 40, 100, "", this, 0);
        this.addButton(26, this.height - 35, Resources.names.OkLabel, this, 1001, -8);
        this.addButton(this.width - 86, this.height - 35, Resources.names.CancelLabel, this, 1002, -8);
    }
    
    @Override
    public final void handleEvent(final int n, final Object o, final Callback widget2) {
    }
    
    @Override
    public final void handleEvent(final ClickRegion clickRegion, final int x, final int y) {
        super.handleEvent(clickRegion, x, y);
        switch (clickRegion.code) {
            case 1002: {
                this.close();
                break;
            }
            case 1001: {
                try {
                    // Empty or whitespace-only input is ignored; when the check passes, the
                    // untrimmed text is what gets sent.
                    if (this.nameField.getText().trim().length() == 0) {
                        return;
                    }
                    GameScreen2.getInstance();
                    GameScreen2.sendCommand(this.nameField.getText());
                    return;
                }
                catch (Exception ex) {
                    GameUtil.logError(ex);
                    return;
                }
            }
        }
    }

    @Override
    public final Vector createItems() {
        final Vector items = super.createItems();
        // A region covering the whole dialog, drawn with the panel background, is added after the
        // base items.
        items.addElement(new ClickRegion(0, 0, 0, this.width, this.height, this.panelBackground, this));
        return items;
    }

    @Override
    public final void paint(final Graphics graphics) {
        this.drawFrame(graphics);
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, Resources.names.PromptLabel, 10, 25, 0, -1, -16777216);
    }

    @Override
    public final void tick() {
    }
}
