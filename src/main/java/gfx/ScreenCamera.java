package gfx;

import com.badlogic.gdx.graphics.OrthographicCamera;

/**
 * The screen's orthographic camera.
 */
public class ScreenCamera extends OrthographicCamera {

	public ScreenCamera(int viewportWidth, int viewportHeight) {
		super(viewportWidth, viewportHeight);
	}

	/** Sets the camera to an orthographic projection of the given size; yDown puts y = 0 at the top. */
	public void setup(boolean yDown, int viewportWidth, int viewportHeight) {
		setToOrtho(yDown, viewportWidth, viewportHeight);
	}

	/**
	 * The game's batch draws with projection (GameScreen.frame), so after each update it holds the
	 * whole screen transform, view included: y = 0 is the top edge when set up yDown.
	 */
	@Override
	public void update(boolean updateFrustum) {
		super.update(updateFrustum);
		projection.set(combined);
	}
}
