/*
 * Shows a 180 by 100 dialog with two choice buttons bound to one ItemList whose selection mirrors
 * config byte 9. The list starts from the stored byte, and each change reported under id 1000 is
 * written back at once.
 */
package app.game;

import app.text.Resources;

public final class OptionsScreen2 extends ActorBase {
    private OptionButton firstButton;
    private OptionButton secondButton;
    private ItemList itemList;
    
    @Override
    public final void handleEvent(final int eventId, final Object data, final Callback callback) {
        // 1000 is the id given to itemList. Byte 9 keeps the choice as the constructor reads it:
        // 0 for the on-screen keyboard (the first button), 1 for the system's text input.
        if (eventId == 1000) {
            final ConfigStore instance = ConfigStore.getInstance();
            instance.setFlag(9, this.itemList.selected != 0);
        }
    }
    
    public OptionsScreen2(final ScreenManager parentScreen) {
        this.parentScreen = parentScreen;
        this.setDialogSize(180, 100);
        // The stored byte becomes the initial selection, so the button for the saved choice starts
        // out chosen.
        this.itemList = new ItemList(1000, ConfigStore.getInstance().getByte(9));
        // Both choices are tied to the same itemList, whose selected index handleEvent reads. They
        // sit 25 pixels apart vertically.
        this.firstButton = this.newChoice(15, 40, Resources.NameTranslations.firstOptionLabel, this, this.itemList);
        this.secondButton = this.newChoice(15, 65, Resources.NameTranslations.secondOptionLabel, this, this.itemList);
    }
    
    @Override
    public final void tick() {
    }
    
    @Override
    public final void handleEvent(final ClickRegion region, final int x, final int y) {
        super.handleEvent(region, x, y);
    }
    
    @Override
    public final void paint(final Graphics graphics) {
        this.drawDialog(graphics, this.x, this.y, this.width, this.height, Resources.NameTranslations.dialogTitles[1], (byte)2, false);
    }
}
