/*
 * Tracks a reconnect attempt through a lazily created singleton and static fields that all callers
 * share. start records the reason text and the start time, then reconnect disposes any existing
 * instance and makes a fresh one before trying. tryReconnect does nothing until
 * GameScreen2.connectStartTime is set, and on an exception it shows the error message and
 * disposes. checkTimeout ends an attempt: once at least a second has passed since connectStartTime
 * it sets retrySeconds, and every path resets the timer, clears connectStartTime and marks input
 * dirty.
 */
package app.game;

import com.badlogic.gdx.utils.Disposable;
import app.text.NameTranslations;

public final class ReconnectTimer implements Disposable {

    public static long startTimeMs;
    private static int state;
    public boolean active;
    private final int timeoutMs;
    private static ReconnectTimer instance;
    /**
     * Whole seconds elapsed since connectStartTime plus 2, or 0 when checkTimeout ends without
     * reaching that branch.
     */
    private int retrySeconds;
    public static String reason = "";

    public ReconnectTimer() {
        this.timeoutMs = 8000;
    }

    public static boolean isActive() {
        if (state == 0) {
            // always throws NullPointerException
            Analytics.getInstance().getClass();
            throw null;
        }
        return state == 1;
    }

    private void tryReconnect(boolean force) {
        if (GameScreen2.getInstance().connectStartTime == 0) {
            return;
        }

        try {
            // always throws NullPointerException, handled below
            Analytics.getInstance().getClass();
            new ReconnectRequest(this, force);
            throw null;
        } catch (Exception e) {
            GameScreen2.getInstance().showMessage(NameTranslations.errorMessage, -65536);
            dispose();
        }
    }

    public static ReconnectTimer getInstance() {
        if (instance == null) {
            instance = new ReconnectTimer();
        }

        return instance;
    }

    /**
     * Disposing first clears the static instance, so getInstance builds a new timer for every
     * attempt.
     */
    public static void reconnect(boolean force) {
        if (instance != null) {
            instance.dispose();
        }

        getInstance().tryReconnect(force);
    }

    public static void start(boolean force, String reasonText) {
        reason = reasonText;
        startTimeMs = Util.now();
        reconnect(force);
    }

    /**
     * Clears active before the singleton reference is dropped; any failure is ignored.
     */
    private void reset() {
        try {
            this.active = false;
            dispose();
        } catch (Exception e) {
        }
    }

    public final void checkTimeout() {
        boolean scheduled = false;
        try {
            if (GameScreen2.getInstance().connectStartTime > 0) {
                if (Util.now() - GameScreen2.getInstance().connectStartTime < 1000) {
                    if (reason.length() > 0) {
                        // always throws NullPointerException, handled below
                        Analytics.getInstance().getClass();
                        throw null;
                    }
                    return;
                }

                scheduled = true;
                // Example: 3500 ms elapsed gives 3 + 2 = 5 seconds.
                this.retrySeconds = (int) ((Util.now() - GameScreen2.getInstance().connectStartTime) / 1000) + 2;
                reset();
            }
        } catch (Exception e) {
        } finally {
            // Every path that skipped the branch above, including the early return and a caught
            // exception, sets retrySeconds to zero and resets.
            if (!scheduled) {
                this.retrySeconds = 0;
                reset();
            }
            // Runs on every path, so a later checkTimeout sees no attempt in progress until
            // connectStartTime is set again.
            GameScreen2.getInstance().connectStartTime = 0;
            InputState.getInstance().inputDirty = true;
        }
    }

    @Override
    public final void dispose() {
        try {
            instance = null;
        } catch (Exception e) {
        }
    }
}
