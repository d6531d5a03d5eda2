package app.game;

public class SaveScreen {
}
