package app.game;

public final class NullScreen extends ActorBase {
    /**
     * Always returns null, so callers must check for null.
     */
    public static NullScreen getInstance() {
        return null;
    }
}
