package app.game;

/**
 * Screen manager that runs the tutorial; stage is the tutorial step shown.
 */
public abstract class TutorialScreen extends ScreenManager {
	public int stage;
}
