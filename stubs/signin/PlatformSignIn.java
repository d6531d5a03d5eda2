package signin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the platform's player sign-in service (the account a phone or launcher signs the
 * player into), which is not part of this program. Asked to sign in, it signs in this machine's
 * local player at once, under an id made from the player's user name and home folder, so the same
 * player signs in under the same id again, after signing out and on the next start; until then,
 * and after signing out, every question is answered "not signed in".
 */
public final class PlatformSignIn {
	/** The local player's account id while signed in; null otherwise. */
	private static String accountId;

	private PlatformSignIn() {
	}

	public static boolean isSignedIn() {
		return accountId != null;
	}

	/** The signed-in player's token (the stand-in's token is the account id); null while nobody is signed in. */
	public static String getToken() {
		return accountId;
	}

	/** The signed-in player's account id; null while nobody is signed in. */
	public static String getAccountId() {
		return accountId;
	}

	/** Signs the local player in. */
	public static void signIn() {
		if (accountId == null) {
			accountId = "local-" + UUID.nameUUIDFromBytes((System.getProperty("user.name") + "\n" + System.getProperty("user.home")).getBytes(StandardCharsets.UTF_8));
		}
	}

	public static void signOut() {
		accountId = null;
	}
}
