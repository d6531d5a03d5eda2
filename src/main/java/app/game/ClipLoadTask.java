/*
 * Plays the target player's whole sample buffer through its output at volume 1.0, and sets the
 * static initialized flag just before the write starts.
 */
package app.game;

public final class ClipLoadTask implements Runnable {
	final AudioPlayer target;

	public ClipLoadTask(AudioPlayer player) {
		target = player;
	}

	@Override
	public final void run() {

		// With no buffer, nothing runs. Dispose runs even after an exception.
		if (AudioPlayer.getBuffer(target) != null)
			try {
				AudioPlayer.getOutput(target).setVolume(1.0F);
				AudioPlayer.markInitialized(true);
				AudioPlayer.getOutput(target).writeSamples(AudioPlayer.getBuffer(target), 0, AudioPlayer.getBuffer(target).length);
			} catch (Exception exception) {
			} finally {
				target.dispose();
			}
	}
}
