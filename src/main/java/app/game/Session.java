package app.game;

import com.badlogic.gdx.Gdx;
import signin.PlatformSignIn;

/**
 * The player's platform session: the sign-in state, its token and the device id, backed by the
 * platform's sign-in service. There is one object, reached as get(), getInstance() and instance(),
 * and as ReplayRunManager.
 */
public class Session {
	private static Session instance;
	/** Frames left before the pending logout or refresh is carried out. */
	public int delay;
	/** An account waiting to be signed in once loading ends. */
	private String pending;

	public static Session get() {
		if (instance == null)
			instance = new ReplayRunManager();
		return instance;
	}

	public static Session getInstance() {
		return get();
	}

	public static Session instance() {
		return get();
	}

	public boolean isLoggedIn() {
		return PlatformSignIn.isSignedIn();
	}

	public String getToken() {
		String token = PlatformSignIn.getToken();
		return token == null ? "" : token;
	}

	/** A random id made once for this installation and kept in the saved data. */
	public String getDeviceId() {
		String id = Storage.getString("arr_device");
		if (id == null || id.length() == 0) {
			id = Util.randomString(15);
			Storage.putString("arr_device", id);
		}
		return id;
	}

	public String getPending() {
		return pending;
	}

	public void setPending(String account) {
		pending = account;
	}

	/** Starts the platform session by asking the service to sign the player in. */
	public void start() {
		PlatformSignIn.signIn();
	}

	/** Drops the session's pending state and the service's sign-in. */
	public static void reset() {
		get().pending = null;
		get().delay = 0;
		PlatformSignIn.signOut();
	}

	public static void logout() {
		PlatformSignIn.signOut();
	}

	/** Ends the program. */
	public static void quit() {
		Gdx.app.exit();
	}

	/** Signs out and ends the program. */
	public void endSession() {
		logout();
		quit();
	}

	/** How far screens shift right to stay clear of the display's side inset. */
	public int offsetX() {
		return Analytics.getInstance().sideInset / 2;
	}

	public int getOffset() {
		return offsetX();
	}

	/** Writes nothing of its own: the saved data is written as it changes. */
	public void flush() {
	}
}
