package app.game;

import com.badlogic.gdx.scenes.scene2d.Stage;
import java.util.Hashtable;
import signin.PlatformSignIn;

/**
 * The launcher around the game: the platform account, the layout metrics of the display, the
 * preloaded images, the built-in server list and the countdown to leaving. One object, reached as
 * getInstance(), get() and current().
 */
public class Analytics {
	private static Analytics instance;
	/** Images loaded by PreloadTask, by number. */
	public static final Hashtable images = new Hashtable();
	/** Key mixed into the text the game saves encoded. */
	public static final String salt = "gamesalt";
	/** The server list used when serverlist.txt is missing or empty: the stand-in server on this machine. */
	public static final String defaultServerList = "id=Local\r\nLocal=1:127.0.0.1:7333:0:local:true\r\n";

	/** The stage the program draws its scenes on. */
	public Stage stage;
	/** Frames left before the pending exit or return; the painting screen counts it down. */
	public int countdown;
	/** A login kept for the login screen to fill in once. */
	public String savedUser = "";
	public String savedPassword = "";
	/**
	 * Space kept clear at the display's sides and edges (cut-outs, system bars); a desktop window
	 * has none.
	 */
	public int sideInset;
	public int sidebarWidth;
	public int panelWidth;
	public int insetWidth;
	public int width;
	public int h;
	public int height;
	public int lineHeight;

	public static Analytics getInstance() {
		if (instance == null)
			instance = new Analytics();
		return instance;
	}

	public static Analytics get() {
		return getInstance();
	}

	public static Analytics current() {
		return getInstance();
	}

	public static Analytics getLayout() {
		return getInstance();
	}

	public static Session getSession() {
		return Session.get();
	}

	public int getWidth() {
		return width;
	}

	public int getBaseWidth() {
		return h;
	}

	public int getSideMargin() {
		return sideInset;
	}

	public int getButtonHeight() {
		return lineHeight;
	}

	/** The signed-in platform account, or null. */
	public String getAccount() {
		return PlatformSignIn.getAccountId();
	}

	public String getAccountId() {
		return PlatformSignIn.getAccountId();
	}

	public static boolean hasAccount() {
		return getInstance().getAccountId() != null;
	}

	/** Asks the platform to sign the player in. */
	public void requestLogin() {
		PlatformSignIn.signIn();
	}

	public static boolean isActive() {
		return PlatformSignIn.isSignedIn();
	}

	public boolean isConnected() {
		return PlatformSignIn.isSignedIn();
	}

	public static boolean isOffline() {
		return !Util.hasNetwork();
	}

	/** Starts a launcher session; the platform account signs in if it can. */
	public static void start() {
		if (!PlatformSignIn.isSignedIn())
			Session.get().start();
	}

	public static void stop() {
		exitApp();
	}

	public static void exitApp() {
		Game.getInstance().exit();
	}

	/** Ends the program, as the connection-lost dialog's Quit asks. */
	public static void shutdown() {
		exitApp();
	}

	/** Writes the session's pending state. */
	public static void flush() {
		Session.get().flush();
	}

	/** Counts a use of the shop with the platform; without a platform nothing is sent. */
	public static void track() {
	}
}
