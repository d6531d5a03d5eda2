package app.game;

public class ClientSettings {
}
