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

	/** A chat line: the newest row of its channel's log and the HUD's latest line. */
	public static void addEntry(int channel, String line) {
		latestEntry = new ListItem(0, line, 0, 0, 0, 0);
		InventoryPanel log = channel < InventoryPanel.slotStates.length ? InventoryPanel.slotStates[channel] : null;
		if (log != null) {
			NamedEntry entry = new NamedEntry();
			entry.name = line;
			log.entries.addElement(entry);
			log.refresh();
		}
	}
}
