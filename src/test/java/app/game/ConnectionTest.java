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

	private static PlayerRecord firstMail() {
		GameScreen2 world = GameScreen2.getInstance();
		return world == null || world.crewList.isEmpty() ? null : (PlayerRecord) world.crewList.firstElement();
	}

	@Test
	void mailSentToOwnCharacterComesBackThroughTheDispatcher() throws Exception {
		// Mail an earlier test class left in the world's list goes.
		if (GameScreen2.getInstance() != null) {
			GameScreen2.getInstance().crewList.clear();
		}
		Connection connection = Connection.getInstance();
		connection.connect("127.0.0.1", server.port);
		Wire.await(connection::isConnected, 10000);

		Packet login = Packet.createMovePacket((byte) -127);
		login.writeString("tester");
		login.writeString("secret");
		login.writeShort(1);
		login.writeShort(1);
		login.writeBoolean(false);
		login.sendIfConnected();
		Packet create = Packet.create((byte) -128);
		create.writeByte(0);
		create.writeString("hero");
		create.sendIfConnected();
		Packet enter = Packet.obtain((byte) -127);
		enter.writeByte(0);
		enter.sendIfConnected();
		Packet mail = new Packet((byte) 87);
		mail.writeString("hero");
		mail.writeString("hello");
		mail.writeString("body");
		mail.writeShort(5);
		mail.writeInt(-1);
		mail.send();
		Packet list = new Packet((byte) 88);
		list.writeInt(0);
		list.send();

		Wire.await(() -> firstMail() != null, 10000);
		PlayerRecord record = firstMail();
		assertEquals("hero", record.name);
		assertEquals("hello", record.title);
		assertEquals("body", record.description);
		assertEquals(5, record.powerBonus);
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
			Connection.disconnect();
			Wire.await(() -> drops.get() == 1);
			assertFalse(connection.isConnected());

			connection.connect("127.0.0.1", Wire.freePort());
			Wire.await(() -> errors.get() == 1, 30000);
			assertFalse(connection.isConnected());
			assertEquals(1, drops.get());
		} finally {
			connection.listener = saved;
		}
	}
}
