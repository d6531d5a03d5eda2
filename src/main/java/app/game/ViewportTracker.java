/*
 * Remembers the last position given to trackPosition and a snapshot of the client's itemCount and
 * currentLevel. Its active and visible flags are what isActive and isInteracting read. moveTo and
 * setPosition both go through trackPosition, which does nothing while the game is paused.
 */
package app.game;

public final class ViewportTracker {
    public int lastX;
    public int lastY;
    public int level;
    private int savedSum;
    private int savedA;
    private int savedB;
    public boolean flag;
    public boolean active;
    /** Shown by the tutorial hints; drawn like an active tracker. */
    public boolean visible;
    public int state;
    private final int startCode = 35;

    private final int endCode = 65;
    public final int offset;
    public float scale;

    public ViewportTracker() {
        // offset is the screen width when the tracker is built and does not follow later changes.
        offset = Game2.getInstance().screenWidth;
        state = 1;
    }

    public final boolean isNormal() {
        return state == 1;
    }

    public final boolean isInteracting() {
        // Beyond the flags, the screen manager must be the client itself, or its current screen a
        // CityScreen.
        return (active || visible) && (Game2.getInstance().screenManager instanceof Client || Game2.getInstance().screenManager.current instanceof CityScreen);
    }

    public final void trackPosition(int x, int y) {
        if (Game2.getInstance().isPaused())
            return;
        // The snapshot is refreshed only when all three hold: x plus itemCount plus currentLevel
        // differs from the saved sum, itemCount is at most 5, and either the counts changed or
        // both x and y differ from the last call. lastX and lastY are updated regardless.
        if (savedSum != x + Client.getInstance().itemCount + Client.getInstance().currentLevel && Client.getInstance().itemCount <= 5
                && (Client.getInstance().itemCount != savedA || Client.getInstance().currentLevel != savedB
                || !(Client.getInstance().itemCount != savedA || Client.getInstance().currentLevel != savedB) && lastX != x && lastY != y)) {
            savedSum = x + Client.getInstance().itemCount + Client.getInstance().currentLevel;
            savedA = Client.getInstance().itemCount;
            savedB = Client.getInstance().currentLevel;
        }
        lastX = x;
        lastY = y;
    }

    public final boolean isActive() {
        return active || visible;
    }

    /** Points the tracker at x, y. */
    public final void moveTo(int x, int y) {
        trackPosition(x, y);
    }

    public final void setPosition(int x, int y) {
        trackPosition(x, y);
    }
}
