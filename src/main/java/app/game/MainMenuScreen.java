/*
 * Shows a 240 by 170 dialog with two buttons and a status message, and sends their click codes on
 * to other singletons. Code 101 closes the dialog, sends a ping through GameScreen2 and
 * deactivates OptionsScreen3. Code 102 opens a confirm dialog whose answer comes back here as code
 * 2003, which deactivates OptionsScreen3 and requests a sync.
 */
package app.game;

import app.text.NameTranslations;

public final class MainMenuScreen extends ActorBase {

    public MainMenuScreen(ScreenManager screen) {
        this.parentScreen = screen;
        this.setSize(240, 170);
        this.hasFooter = false;
        // Both buttons share x = width / 2 - 37, so with width 240 they start at 83; only their y,
        // 100 and 130, differs.
        Button acc = newLabel((this.width / 2) - 37, 100, NameTranslations.menuButtons[1], this, 101, 7);
        addWidget(acc);
        Button ref = newLabel((this.width / 2) - 37, 130, NameTranslations.menuButtons[2], this, 102, 7);
        addWidget(ref);
    }

    @Override
    public final void handleEvent(int eventType, Object eventData, Callback source) {

    }

    @Override
    public final void handleEvent(ClickRegion region, int x, int y) {
        super.handleEvent(region, x, y);
        switch (region.code) {
            // Code 100 belongs to neither button built in the constructor; if it arrives, it only
            // closes the dialog.
            case 100:
                close();
                break;
            case 101:
                close();
                GameScreen2.getInstance().sendPing2();
                OptionsScreen3.getInstance().setActive(false);
                break;
            case 102:
                // This screen is passed as the receiver, so the confirmation comes back through
                // this same handleEvent as code 2003.
                Game.getInstance().screenManager.showConfirmDialog(NameTranslations.deadNoticeLabel, 2003, this);
                break;
            case 2003:
                OptionsScreen3.getInstance().setActive(false);
                GameScreen2.getInstance().requestSync();
        }

    }

    @Override
    public final void paint(Graphics g) {
        drawDialog(g, this.x, this.y, this.width, this.height, NameTranslations.defaultFrame, (byte) 2, this.hasFooter);
        // A non-empty GameScreen2.pendingMessage is wrapped between two labels at y 55; otherwise
        // the reset label takes its place, and the order label is always drawn 13 pixels lower.
        if (GameScreen2.pendingMessage.length() > 0) {
            String message = NameTranslations.hurtLabel + GameScreen2.pendingMessage + NameTranslations.partyLabel;
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, message, this.width / 2, 55, 2, -2560, 0xff000000);
        } else {
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.resetLabel, this.width / 2, 55, 2, -2560, 0xff000000);
        }
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.orderLabel, this.width / 2, 68, 2, -2560, 0xff000000);
    }

    @Override
    public final void tick() {
    }
}
