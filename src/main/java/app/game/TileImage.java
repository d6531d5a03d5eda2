package app.game;

public class TileImage {
}
