package app.game;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the game in a desktop window. The main screen is built once the window exists, since its
 * constructor sizes itself to the display.
 */
public final class DesktopLauncher {
	private DesktopLauncher() {
	}

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Game");
		config.setWindowedMode(800, 600);
		config.setForegroundFPS(60);
		new Lwjgl3Application(new ApplicationListener() {
			private MainScreen screen;

			@Override
			public void create() {
				screen = new MainScreen();
				screen.create();
			}

			@Override
			public void resize(int width, int height) {
				screen.resize(width, height);
			}

			@Override
			public void render() {
				screen.render();
			}

			@Override
			public void pause() {
				screen.pause();
			}

			@Override
			public void resume() {
				screen.resume();
			}

			@Override
			public void dispose() {
				screen.dispose();
			}
		}, config);
	}
}
