package app.game;

/**
 * The settings store under its second name: the same class and object as ConfigStore.
 */
public class Preferences extends ConfigStore {
	public static Preferences getInstance() {
		return (Preferences) ConfigStore.getInstance();
	}
}
