package app.game;

/**
 * Plays a player's loaded buffer once, then disposes the player.
 */
public final class ClipLoadTask implements Runnable {
	final AudioPlayer target;

	public ClipLoadTask(AudioPlayer player) {
		target = player;
	}

	@Override
	public final void run() {

		// With no buffer, nothing runs. An exception skips dispose.
		if (AudioPlayer.getBuffer(target) != null)
			try {
				AudioPlayer.getOutput(target).setVolume(1.0F);
				AudioPlayer.markInitialized(true);
				AudioPlayer.getOutput(target).writeSamples(AudioPlayer.getBuffer(target), 0, AudioPlayer.getBuffer(target).length);
				target.dispose();
			} catch (Exception exception) {
			} 
	}
}
