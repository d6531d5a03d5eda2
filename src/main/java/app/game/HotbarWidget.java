package app.game;

// Widget whose touch regions the scene handles itself, in scene coordinates.
public abstract class HotbarWidget extends Widget {
}
