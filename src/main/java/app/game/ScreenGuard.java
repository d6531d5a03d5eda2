package app.game;

/**
 * Holds keys back from the screens while the platform's text input is open.
 */
public class ScreenGuard {
	public static final ScreenGuard current = new ScreenGuard();

	/** Whether the key (enter when true, back when false) belongs to the open text input. */
	public boolean isOpen(boolean enterKey) {
		return net.Browser.instance.view.isVisible();
	}
}
