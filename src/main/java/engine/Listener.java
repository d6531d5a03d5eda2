package engine;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;

/**
 * An application listener whose frame receives the time since the last frame, and whose release
 * is named dispose2.
 */
public interface Listener extends ApplicationListener {
	void render(float delta);

	void dispose2();

	@Override
	default void render() {
		render(Gdx.graphics.getDeltaTime());
	}

	@Override
	default void dispose() {
		dispose2();
	}
}
