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

	/** The chat screen's tab (All, Private, Party, Guild, Team) of each chat mode, as MenuScreen4.applyOption pairs them. */
	private static final int[] TABS = { 0, 0, 4, 2, 3, 1, 0, 0, 0 };

	/**
	 * A chat line of that mode: the newest row of its tab's log and the HUD's latest line. False, and
	 * nothing kept, when the chat settings turned that tab's channel off.
	 */
	public static boolean addEntry(int mode, String line) {
		int channel = TABS[mode];
		if (InventoryPanel.channels == null) {
			SettingsScreen.loadSettings();
		}
		if (InventoryPanel.channels[channel] < 0) {
			return false;
		}
		latestEntry = new ListItem(0, line, 0, 0, 0, 0);
		NamedEntry entry = new NamedEntry();
		entry.name = line;
		InventoryPanel.logs[channel].addElement(entry);
		if (InventoryPanel.slotStates[channel] != null) {
			InventoryPanel.slotStates[channel].refresh();
		}
		return true;
	}
}
