/*
 * Connects the real Connection to a local server and counts the listener's callbacks. It checks
 * for one connect and for one drop even though disconnect is called twice. It then checks for one
 * error, with no further drop, on a port nothing listens on. The original listener is restored in
 * finally, and every test ends with Connection.disconnect().
 */
package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The real Connection against the stand-in server (stubs/server) on loopback. */
class ConnectionTest {
	@RegisterExtension
	static final Wire.StandIn server = new Wire.StandIn();

	@AfterEach
	void closeConnection() {
		Connection.disconnect();
	}

	@Test
	void closedConnectionIsReportedOnceAndARefusedOneAsAnError() throws Exception {
		AtomicInteger connects = new AtomicInteger();
		AtomicInteger drops = new AtomicInteger();
		AtomicInteger errors = new AtomicInteger();
		Connection connection = Connection.getInstance();
		Listener saved = connection.listener;
		connection.listener = new Listener() {
			public void onPacket(Packet packet) {
			}

			public void onConnect() {
				connects.incrementAndGet();
			}

			public void onDisconnect() {
				drops.incrementAndGet();
			}

			public void onError() {
				errors.incrementAndGet();
			}
		};
		try {
			connection.connect("127.0.0.1", server.port);
			Wire.await(() -> connects.get() == 1, 10000);
			Connection.disconnect();
			// The repeated call must not report a second drop; the final assertEquals(1, drops)
			// confirms it.
			Connection.disconnect();
			Wire.await(() -> drops.get() == 1);
			assertFalse(connection.isConnected());

			// The attempt on an unused port must end in onError alone, so drops stays at 1 and the
			// connection reports not connected.
			connection.connect("127.0.0.1", Wire.freePort());
			Wire.await(() -> errors.get() == 1, 30000);
			assertFalse(connection.isConnected());
			assertEquals(1, drops.get());
		} finally {
			connection.listener = saved;
		}
	}
}
