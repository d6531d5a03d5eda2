/*
 * Base for popup-menu screens that ties each frame and each close to the client session. update
 * runs the inherited update and then sends a ping whenever IntBox.flags[24] is set. onClosed
 * notifies UiManager for a fixed set of screen types. When the client's active item has type 43,
 * it also sends target 92 if the screen matches the client's itemCount and currentLevel.
 * resetState points the game's ViewportTracker at the header label, and all three draw methods
 * paint the same styled panel.
 */
package app.game;

public abstract class ActorBase extends PopupMenu {
    public ActorBase() {
        phase = 1;
    }

    @Override
    public final void update() {
        super.update();
        if (IntBox.flags[24])
            Client.getInstance().sendPing();
    }

    @Override
    public void onClosed() {
        super.onClosed();
        // The UiManager notice and the item check run only for the listed screen types, and are
        // skipped while closing is set.
        if ((this instanceof CityScreen || this instanceof MenuScreen4 || this instanceof OptionsScreen3 || this instanceof GridScene
                || this instanceof MapScene || this instanceof AttackOrder || this instanceof GameMenuScreen || this instanceof ChatScene
                || this instanceof MenuScreen2) && !closing) {
            UiManager.getInstance().onScreenClosed();
            // Any exception from the client lookups is caught and ignored, so a close never fails
            // here.
            try {
                ItemDef itemDef = Client.getInstance().getActiveItem();
                if (itemDef == null || itemDef.type != 43)
                    return;
                // Target 92 goes out when one pairing holds: itemCount 1 on a FocusScreen,
                // itemCount 3 at level 0 on an OptionsScreen3, or itemCount 5 with one of the
                // level-to-screen pairs below. For example, itemCount 5, currentLevel 1 and a
                // MapScene sends it.
                if ((Client.getInstance().itemCount != 1 || !(this instanceof FocusScreen))
                        && (Client.getInstance().itemCount != 3 || Client.getInstance().currentLevel != 0 || !(this instanceof OptionsScreen3))
                        && (Client.getInstance().itemCount != 5
                        || !(Client.getInstance().currentLevel == 0 && this instanceof ShopScreen3 || Client.getInstance().currentLevel == 1
                        && this instanceof MapScene || Client.getInstance().currentLevel == 2 && this instanceof BattleScreen
                        || Client.getInstance().currentLevel == 3 && (this instanceof GridScene || this instanceof ChallengeListScreen)
                        || Client.getInstance().currentLevel == 4 && this instanceof AttackOrder
                        || Client.getInstance().currentLevel == 5 && this instanceof ShopDialog
                        || Client.getInstance().currentLevel == 6 && this instanceof GameMenuScreen
                        || Client.getInstance().currentLevel == 7 && this instanceof MailboxScreen
                        || Client.getInstance().currentLevel == 8 && this instanceof ChatScene || Client.getInstance().currentLevel == 14
                        && this instanceof FocusScreen)))
                    ;
                else
                    Client.getInstance().sendSetTarget(92);
            } catch (Exception ex) {
            }
        }
    }

    protected final void resetState() {
        if (headerLabel != null) {
            // The tracker is placed 5 units inside the label's corner, made absolute by adding
            // this screen's own x and y.
            int x = this.x + headerLabel.x + 5;
            int y = this.y + headerLabel.y + 5;
            Game2.getInstance().viewportTracker.trackPosition(x, y);
            Game2.getInstance().viewportTracker.active = true;
        }
    }

    public final void drawFrame(Graphics g) {
        drawPanelStyled(g, 0, 0, width, height, 61, 22, 23, 1, 1);
    }

    public final void drawWindow(Graphics g) {
        drawFrame(g);
    }

    public final void drawBackground(Graphics g) {
        drawFrame(g);
    }
}
