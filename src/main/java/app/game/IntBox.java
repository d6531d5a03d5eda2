package app.game;

/**
 * Mutable holder for a single int value.
 */
public final class IntBox {
/**
 * Starts at 0 by Java default and has no synchronization.
 */
public int value;
/** Shared on/off switches by number (ActorBase reads switch 24). */
public static boolean[] flags = new boolean[32];

public IntBox() {
}
}
