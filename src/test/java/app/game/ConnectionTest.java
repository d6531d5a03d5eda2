package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The real Connection against the stand-in server (stubs/server) on loopback. */
class ConnectionTest {
	private static HeadlessApplication app;
	private static Process server;
	private static int port;

	@BeforeAll
	static void startServer() throws Exception {
		// A fresh application: one left by another test class may have stopped running posted tasks.
		app = new HeadlessApplication(new ApplicationAdapter() {
		});
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "stubs/server/StandInServer.java", String.valueOf(port)).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stand-in-server.log"))).start();
		await(() -> {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		}, 30000);
	}

	@AfterAll
	static void stopServer() {
		server.destroy();
		app.exit();
	}

	@AfterEach
	void closeConnection() {
		Connection.disconnect();
	}

	private static void await(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50L);
		}
	}

	private static PlayerRecord firstMail() {
		GameScreen2 world = GameScreen2.getInstance();
		return world == null || world.crewList.isEmpty() ? null : (PlayerRecord) world.crewList.firstElement();
	}

	@Test
	void mailSentToOwnCharacterComesBackThroughTheDispatcher() throws Exception {
		Connection connection = Connection.getInstance();
		connection.connect("127.0.0.1", port);
		await(connection::isConnected, 10000);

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

		await(() -> firstMail() != null, 10000);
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
			connection.connect("127.0.0.1", port);
			await(() -> connects.get() == 1, 10000);
			Connection.disconnect();
			Connection.disconnect();
			await(() -> drops.get() == 1, 5000);
			assertFalse(connection.isConnected());

			int closed;
			try (ServerSocket probe = new ServerSocket(0)) {
				closed = probe.getLocalPort();
			}
			connection.connect("127.0.0.1", closed);
			await(() -> errors.get() == 1, 30000);
			assertFalse(connection.isConnected());
			assertEquals(1, drops.get());
		} finally {
			connection.listener = saved;
		}
	}
}
