package app.game;

import java.util.Vector;

/**
 * Owns the downloads of the game's resource files and the saving of maps, counting what finished
 * and what failed, and the flags the menus raise before leaving.
 */
public class SaveScreen {
	public static final int initialState = 0;
	public static int state = initialState;
	public static boolean saved;
	public static boolean exitRequested;
	public static boolean needsRefresh;
	public static boolean pending;
	public static boolean resetPending;
	public static boolean saveRequested;

	/** The files this screen fetches. */
	public final Vector files = new Vector();
	public int downloaded;
	public int failed;

	static void onDownloadDone(SaveScreen screen) {
		screen.downloaded++;
	}

	static void onDownloadFailed(SaveScreen screen) {
		screen.failed++;
	}

	static void onLoadSucceeded(SaveScreen screen) {
		screen.downloaded++;
	}

	static void onLoadFailed(SaveScreen screen) {
		screen.failed++;
	}

	/** Fetches every file not downloaded yet, one after another, on the calling thread. */
	static void runHost(SaveScreen screen) {
		for (int i = 0; i < screen.files.size(); i++) {
			CacheFile file = (CacheFile) screen.files.elementAt(i);
			if (!file.downloaded)
				new AssetDownloadTask(screen, file).run();
		}
	}
}
