package view;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;

/**
 * The game's screen viewport: a libGDX ScalingViewport.
 */
public abstract class BaseView extends ScalingViewport {

	protected BaseView(Scaling scaling, float worldWidth, float worldHeight, Camera camera) {
		super(scaling, worldWidth, worldHeight, camera);
	}
}
