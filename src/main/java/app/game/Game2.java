package app.game;

/**
 * The application's state under its second name: the same class and object as Game.
 */
public class Game2 extends Game {
	protected Game2() {
	}

	public static Game2 getInstance() {
		return (Game2) Game.getInstance();
	}

	public static Game2 get() {
		return getInstance();
	}

	public static Game2 instance() {
		return getInstance();
	}
}
