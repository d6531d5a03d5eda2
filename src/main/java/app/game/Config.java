package app.game;

/**
 * The settings store as Config.getInstance().
 */
public class Config {
	public static ConfigStore getInstance() {
		return ConfigStore.getInstance();
	}
}
