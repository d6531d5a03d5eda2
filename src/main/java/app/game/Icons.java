package app.game;

public class Icons {
}
