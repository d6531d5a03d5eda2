package app.game;

public class Display {
}
