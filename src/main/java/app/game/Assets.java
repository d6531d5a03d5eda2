package app.game;

public class Assets {
}
