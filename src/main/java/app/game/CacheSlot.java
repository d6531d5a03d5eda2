package app.game;

public class CacheSlot {
}
