package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Logs in through the login screen against the stand-in server (stubs/server) on loopback. */
class LoginTest {
	private static HeadlessApplication app;
	private static Process server;
	private static int port;

	@BeforeAll
	static void startServer() throws Exception {
		app = new HeadlessApplication(new ApplicationAdapter() {
		});
		port = freePort();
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
		Connection.disconnect();
		server.destroy();
		app.exit();
	}

	/** A free loopback port below 32768: the server list keeps ports as shorts. */
	private static int freePort() throws Exception {
		Random random = new Random();
		for (int i = 0; i < 100; ++i) {
			int candidate = 20000 + random.nextInt(12000);
			try (ServerSocket probe = new ServerSocket(candidate, 1, InetAddress.getLoopbackAddress())) {
				return candidate;
			} catch (Exception e) {
			}
		}
		throw new IllegalStateException("no free port");
	}

	private static void await(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50L);
		}
	}

	/**
	 * What the start does (MainScreen.create, which needs a GL context): the login screen becomes the
	 * shown manager, with any earlier connection dropped and its drop reported first.
	 */
	private static LoginScreen2 openLogin() throws InterruptedException {
		// No platform player is signed in, as at a fresh start (every LevelScreen built signs one in).
		Session.logout();
		LoginScreen2 login = (LoginScreen2) LoginScreen2.openScreen();
		CountDownLatch reported = new CountDownLatch(1);
		Gdx.app.postRunnable(reported::countDown);
		assertTrue(reported.await(5, TimeUnit.SECONDS));
		Game.getInstance().screenManager = login;
		return login;
	}

	/** Chooses the stand-in in the server list and logs in with the login button's event. */
	private static void logIn(LoginScreen2 login, String name, String password) {
		ServerEntry local = new ServerEntry();
		local.host = "127.0.0.1";
		local.port = (short) port;
		login.handleEvent(1005, local, null);
		login.nameField.setText(name);
		login.passwordField.setText(password);
		login.handleEvent(1001, null, null);
	}

	@Test
	void loginWithNameAndPasswordReachesTheCharacterListAndThenTheWorld() throws Exception {
		logIn(openLogin(), "tester", "secret");
		await(() -> Game.getInstance().screenManager instanceof ItemListScreen, 15000);
		ItemListScreen empty = (ItemListScreen) Game.getInstance().screenManager;

		// A new character, in the form ItemListScreen.submitName sends it (its own create mode needs
		// the game's sprite table, which is not loaded here).
		Packet create = Packet.create((byte) -128);
		create.writeByte(0);
		create.writeString("knight");
		create.sendIfConnected();
		await(() -> Game.getInstance().screenManager != empty, 10000);

		// The start marks loading done (LoadingScreen); entering waits for it.
		Game.loadingDone = true;
		((ItemListScreen) Game.getInstance().screenManager).submitSlot(0);
		await(() -> Game.getInstance().screenManager == GameScreen2.getInstance(), 10000);
		assertEquals("knight", Unit.current().name);
	}

	@Test
	void aWrongPasswordKeepsTheLoginScreenAndShowsTheServersAnswer() throws Exception {
		logIn(openLogin(), "rival", "right");
		await(() -> Game.getInstance().screenManager instanceof ItemListScreen, 15000);

		LoginScreen2 login = openLogin();
		logIn(login, "rival", "wrong");
		await(() -> login.current instanceof MessageDialog, 15000);
		assertEquals(login, Game.getInstance().screenManager);
	}
}
