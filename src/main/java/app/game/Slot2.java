package app.game;

public class Slot2 {
}
