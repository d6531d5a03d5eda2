package view;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.utils.Scaling;

/**
 * A viewport that keeps the world's aspect ratio and fits it into the screen.
 */
public class BasicView extends BaseView {

	public BasicView(float worldWidth, float worldHeight, Camera camera) {
		super(Scaling.fit, worldWidth, worldHeight, camera);
	}
}
