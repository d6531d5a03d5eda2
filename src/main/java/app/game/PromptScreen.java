package app.game;

/**
 * Prompt scene kind: InputHandler leaves it out of its key handling, as it does dialogs.
 */
public abstract class PromptScreen extends Scene {
}
