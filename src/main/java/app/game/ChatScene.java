package app.game;

/**
 * Chat screen kind. channelNames holds the chat channels once they are known (null before);
 * the latest entry is the chat line the HUD blinks. MenuScreen4, the chat screen, is this kind.
 */
public abstract class ChatScene extends OptionList {
	public static String[][] channelNames;
	private static ListItem latestEntry;

	public ChatScene(ScreenManager sceneHost) {
		super(sceneHost);
	}

	public static ListItem getLatestEntry() {
		return latestEntry;
	}
}
