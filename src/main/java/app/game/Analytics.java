package app.game;

public class Analytics {
}
