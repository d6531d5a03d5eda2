package app.game;

/**
 * Capture-order scene kind: ItemActionPanel tells it apart from the other scenes by type.
 */
public abstract class CaptureOrder extends Scene {
}
