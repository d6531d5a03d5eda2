package gfx;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

/**
 * The game's name for a libGDX Texture made from a bitmap's pixels.
 */
public class GameTexture extends Texture {

	public GameTexture(Pixmap pixmap) {
		super(pixmap);
	}
}
