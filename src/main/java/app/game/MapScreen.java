package app.game;

/**
 * Map screen kind: Util.isGameScreen tells by it whether the scene shown is a map screen.
 */
public abstract class MapScreen extends Scene {
}
