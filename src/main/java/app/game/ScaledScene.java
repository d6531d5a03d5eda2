package app.game;

/**
 * Scaled scene kind: a ToggleButton placed on it lays itself out differently.
 */
public abstract class ScaledScene extends Scene {
}
