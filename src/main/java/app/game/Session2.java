package app.game;

/**
 * Shows the game's messages, confirms, prompts and choices on the screen manager that is
 * current when they are shown.
 */
public class Session2 {
	/** Placement of popups: settings byte 29, 0 centres them. */
	public static int layoutMode() {
		return ConfigStore.getInstance().getByte(29);
	}

	private static ScreenManager manager() {
		return Game.getInstance().screenManager;
	}

	public void showMessage(String text, int color) {
		manager().sendChatMessage(text, color);
	}

	public void sendChatMessage(String text, int color) {
		manager().sendChatMessage(text, color);
	}

	public void addMessage(String text, int color) {
		manager().sendChatMessage(text, color);
	}

	public void showConfirm(String text, int id, Callback callback) {
		manager().showConfirmDialog(text, id, callback);
	}

	public void showConfirmDialog(String text, int id, Callback callback) {
		manager().showConfirmDialog(text, id, callback);
	}

	public void showPrompt(String text, int id, Callback callback) {
		manager().showConfirmDialog(text, id, callback);
	}

	public void showChoice(String text, int yesId, int noId, Callback callback) {
		manager().showCallbackDialog(text, yesId, noId, callback);
	}

	/** A choice whose dialog carries a title line. */
	public void showTitledChoice(String text, String title, int yesId, int noId, Callback callback) {
		ScreenManager m = manager();
		m.showCallbackDialog(text, yesId, noId, callback);
		if (m.current instanceof MessageDialog)
			((MessageDialog) m.current).frameStyle = title;
	}
}
