package signin;

/**
 * Stand-in for the platform's player sign-in service (the account a phone or launcher signs the
 * player into), which is not part of this program. It never signs anyone in: every question is
 * answered "not signed in", so the game plays with its own device identity.
 */
public final class PlatformSignIn {
	private PlatformSignIn() {
	}

	public static boolean isSignedIn() {
		return false;
	}

	/** The signed-in player's token; null while nobody is signed in. */
	public static String getToken() {
		return null;
	}

	/** The signed-in player's account id; null while nobody is signed in. */
	public static String getAccountId() {
		return null;
	}

	/** Asks the platform to sign the player in; the stand-in has no platform and stays signed out. */
	public static void signIn() {
	}

	public static void signOut() {
	}
}
