package app.game;

/**
 * Quest scene kind: an item panel shown over it offers no action buttons.
 */
public abstract class QuestScreen extends Scene {
}
