package app.game;

public class FontEntry {
}
