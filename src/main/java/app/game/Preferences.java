package app.game;

/**
 * The settings store under its second name: the same class and object as ConfigStore.
 */
public class Preferences extends ConfigStore {
	public static Preferences getInstance() {
		return (Preferences) ConfigStore.getInstance();
	}

	/** Set while a confirmed action waits to be sent; sending it clears the flag. */
	private boolean pending;

	public final void setPending(boolean pending) {
		this.pending = pending;
	}

	/** Drops ask for a yes first, unless a confirmed one is still pending. */
	public final boolean isConfirmEnabled() {
		return !pending;
	}
}
