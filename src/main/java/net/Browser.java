package net;

import app.game.Session;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.TextInputListener;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;

/**
 * One facade over libGDX's Gdx modules for the game's code: the platform, GL, the display, input,
 * the browser, audio and files. Every member reads Gdx when called, so it works once the
 * application has started. The session is the game's own sign-in session.
 */
public class Browser {
	public static final Host platform = new Host();
	public static final Host app = platform;
	public static final Host instance = platform;
	public static final Gl gl = new Gl();
	public static final Gl gl2 = gl;
	public static final Display display = new Display();
	public static final InputPort input = new InputPort();
	public static final Opener opener = new Opener();
	public static final AudioPort audio = new AudioPort();
	public static final Loader loader = new Loader();
	public static final Session session = Session.get();

	/** The application: its platform kind and the on-screen text input. */
	public static final class Host {
		public final Keyboard view = new Keyboard();

		public ApplicationType getKind() {
			return Gdx.app.getType();
		}

		public ApplicationType get() {
			return getKind();
		}

		public ApplicationType getType() {
			return getKind();
		}

		public ApplicationType getPlatform() {
			return getKind();
		}

		/** Asks the platform for a line of text; the listener receives it or the cancel. */
		public void openInput(TextInputListener listener, String title, String text, String hint) {
			Gdx.input.getTextInput(listener, title, text, hint);
		}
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

	public static final class Gl {
		public void clearColor(float r, float g, float b, float a) {
			Gdx.gl.glClearColor(r, g, b, a);
		}

		public void clear(int mask) {
			Gdx.gl.glClear(mask);
		}

		public void enableBlend(int cap) {
			Gdx.gl.glEnable(cap);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		}

		/**
		 * Draws over the whole window again, whatever viewport the stage left; the game's
		 * drawing applies its scale itself, so at least scale 1 is expected.
		 */
		public void setViewport(int scale) {
			if (scale > 0)
				Gdx.gl.glViewport(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
		}
	}

	public static final class Display {
		public float getDelta() {
			return Gdx.graphics.getDeltaTime();
		}

		public int getWidth() {
			return Gdx.graphics.getWidth();
		}

		public int getHeight() {
			return Gdx.graphics.getHeight();
		}
	}

	public static final class InputPort {
		public void setInputProcessor(InputProcessor processor) {
			Gdx.input.setInputProcessor(processor);
		}
	}

	/** Opens addresses in the system's browser. */
	public static final class Opener {
		public boolean open(String url) {
			return Gdx.net.openURI(url);
		}
	}

	public static final class AudioPort {
		public com.badlogic.gdx.audio.Sound createSound(FileHandle file) {
			return Gdx.audio.newSound(file);
		}

		public com.badlogic.gdx.audio.Music createMusic(FileHandle file) {
			return Gdx.audio.newMusic(file);
		}
	}

	/** Files in the external storage (saved data) and in the program's own resources. */
	public static final class Loader {
		public FileHandle loadExternal(String path) {
			return Gdx.files.external(path);
		}

		public FileHandle loadInternal(String path) {
			return Gdx.files.internal(path);
		}
	}
}
