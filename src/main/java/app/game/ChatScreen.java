package app.game;

/**
 * Chat screen manager kind: MainScreen draws no message overlays over it.
 */
public abstract class ChatScreen extends ScreenManager {
}
