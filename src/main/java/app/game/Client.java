package app.game;

/**
 * The in-world screen manager under its second name: the one object is a Client, so both
 * GameScreen2.getInstance() and Client.getInstance() reach it.
 */
public class Client extends GameScreen2 {
	public static Client getInstance() {
		GameScreen2.getInstance();
		return instance;
	}
}
