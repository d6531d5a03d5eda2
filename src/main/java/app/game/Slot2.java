package app.game;

/**
 * One image of a sprite frame: the image id, its offset from the sprite's position, its anchor
 * inside the image and its transform (an angle as Bitmap.rotated takes it).
 */
public class Slot2 {

	public int id;
	public short offsetX;
	public short offsetY;
	public short anchorX;
	public short anchorY;
	public int transform;
	/** The image is stored mirrored. */
	public boolean mirrored;

	/** The transform, mirrored left to right when the sprite faces the other way. */
	public int getTransform(boolean mirrored) {
		return Util.mirrorTransform(mirrored, transform);
	}
}
