package app.game;

/**
 * The UiPainter under the name that its callers use for cell and frame drawing.
 */
public class CellRenderer extends UiPainter {
}
