package app.game;

public class Formatting {
}
