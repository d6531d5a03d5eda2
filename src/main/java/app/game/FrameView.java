package app.game;

/**
 * A framed area placed on a screen.
 */
public class FrameView extends UiPainter {
}
