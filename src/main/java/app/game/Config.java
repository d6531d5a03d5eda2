package app.game;

/**
 * The settings store as Config.getInstance(), and the tab, page and mode that the screens read
 * as selected.
 */
public class Config {
	public static int currentTab;
	public static int selected;
	public static int mode;
	public static int state;
	public static int screenMode;
	public static int platform;
	public static int currentPage;
	public static int gameMode;
	public static int activeScreen;
	public static int activeTab;
	public static int page;
	public static int tabIndex;

	public static ConfigStore getInstance() {
		return ConfigStore.getInstance();
	}
}
