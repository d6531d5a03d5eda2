package app.game;

public class Config {
}
