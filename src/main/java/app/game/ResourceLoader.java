/*
 * Loads a resource on the calling thread, reads its bytes as 16-bit little-endian samples, and
 * hands an AudioPlayer for them to a new thread running ClipLoadTask. A missing resource does
 * nothing, and failures are logged.
 */
package app.game;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class ResourceLoader implements Runnable {

	final Client owner;
	final String path;

	ResourceLoader(Client owner, String path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public final void run() {
		try {
			final byte[] data = Util.loadResource(path);
			if (data != null) {
				// An odd trailing byte is dropped; 7 bytes give 3 samples.
				final short[] samples = new short[data.length / 2];
				ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
				final AudioPlayer c = new AudioPlayer(samples);
				new Thread(new ClipLoadTask(c)).start();
			}
		} catch (Exception e) {
			Util.logError(e);
		}

	}
}
