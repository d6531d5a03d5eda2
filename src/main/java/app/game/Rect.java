package app.game;

public class Rect {
}
