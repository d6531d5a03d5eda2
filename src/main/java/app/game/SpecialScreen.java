package app.game;

/**
 * Special scene kind: ItemActionPanel tells it apart from the other scenes by type.
 */
public abstract class SpecialScreen extends Scene {
}
