package net;

import com.badlogic.gdx.Input;

/**
 * The game's state as the settings screens import it; it adds the names of the keys.
 */
public class Game2 extends app.game.Game2 {
	public static final KeyNames keyNames = new KeyNames();

	Game2() {
	}

	/** Names libGDX key codes for the key-binding buttons. */
	public static final class KeyNames {
		public String keyName(int keyCode) {
			return Input.Keys.toString(keyCode);
		}
	}
}
