package app.game;

/** Another spelling of GfxUtil. */
public class SpriteSheet extends GfxUtil {
}
