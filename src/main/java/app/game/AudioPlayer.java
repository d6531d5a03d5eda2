/*
 * Wraps a libGDX mono audio device opened at 8000 Hz together with a buffer of short samples. The
 * most recently built player is kept in a static field for global lookup. Package code reads the
 * buffer and device through the static accessors and sets the shared initialized flag. dispose
 * clears that flag and releases the device, except on iOS, where it returns early and leaves both
 * as they are.
 */
package app.game;

import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public final class AudioPlayer implements com.badlogic.gdx.utils.Disposable {

    public AudioPlayer(final short[] array) {
        this.sampleRate = 8000;
        // Each construction replaces the global instance, so getInstance returns the latest
        // player, or null before any is built.
        AudioPlayer.instance = this;
        this.output = Gdx.audio.newAudioDevice(8000, true);
        this.buffer = array;
    }

    public static boolean isInitialized() {
        return AudioPlayer.initialized;
    }

    public static AudioPlayer getInstance() {
        return AudioPlayer.instance;
    }

    // Accessors of the player's private state for the task that plays it (ClipLoadTask).
    static short[] getBuffer(final AudioPlayer player) {
        return player.buffer;
    }

    static AudioDevice getOutput(final AudioPlayer player) {
        return player.output;
    }

    static void markInitialized(final boolean value) {
        AudioPlayer.initialized = value;
    }

    @Override
    public final void dispose() {
        // Any exception while releasing the device is swallowed, so dispose never throws.
        try {
            // the audio device is left open on iOS
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                return;
            }
            AudioPlayer.initialized = false;
            if (this.output != null) {
                this.output.dispose();
            }
        }
        catch (Exception ex) {}
    }

    private static boolean initialized = false;

    private static AudioPlayer instance = null;

    private final AudioDevice output;
    private final int sampleRate;
    private final short[] buffer;
}
