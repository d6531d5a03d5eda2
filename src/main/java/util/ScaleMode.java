package util;

import com.badlogic.gdx.utils.Scaling;

/**
 * The scaling modes the game's viewports use.
 */
public final class ScaleMode {

	/** Keeps the aspect ratio and fits the world into the screen. */
	public static final Scaling DEFAULT = Scaling.fit;

	private ScaleMode() {
	}
}
