package net;

import com.badlogic.gdx.Gdx;

/**
 * The on-screen keyboard, reached as instance.view: libGDX shows and hides it but does not say
 * whether it is shown, so the game keeps what it last asked for.
 */
public class Browser {
	public static final Host instance = new Host();

	public static final class Host {
		public final Keyboard view = new Keyboard();
	}

	/** The on-screen keyboard. */
	public static final class Keyboard {
		private boolean visible;

		public void setVisible(boolean visible) {
			this.visible = visible;
			Gdx.input.setOnscreenKeyboardVisible(visible);
		}

		public boolean isVisible() {
			return visible;
		}
	}
}
