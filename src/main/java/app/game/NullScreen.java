/*
 * Screen actor whose event, tick and paint handlers all do nothing, and whose getInstance returns
 * null.
 */
package app.game;

public final class NullScreen extends ActorBase {
    public static NullScreen getInstance() {
        return null;
    }

    @Override
    public final void handleEvent(int id, Object data, Callback callback) {
    }

    @Override
    public final void tick() {
    }

    @Override
    public final void paint(Graphics g) {
    }
}
