package app.game;

/**
 * Mutable holder for a single int value.
 */
public final class IntBox {
/**
 * Starts at 0 by Java default and has no synchronization.
 */
public int value;

public IntBox() {
}
}
