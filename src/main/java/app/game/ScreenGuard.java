package app.game;

public class ScreenGuard {
}
