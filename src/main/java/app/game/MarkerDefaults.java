package app.game;

public class MarkerDefaults {
}
