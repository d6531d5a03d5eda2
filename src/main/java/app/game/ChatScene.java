package app.game;

/**
 * Chat screen kind. channelNames holds the chat channels once they are known (null before);
 * the latest entry is the chat line the HUD blinks.
 */
public abstract class ChatScene extends ActorBase {
	public static String[][] channelNames;
	private static ListItem latestEntry;

	public static ListItem getLatestEntry() {
		return latestEntry;
	}
}
