package app.game;

/** Another spelling of GfxUtil. */
public class DrawUtil extends GfxUtil {
}
