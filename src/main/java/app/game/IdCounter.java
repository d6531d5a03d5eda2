/*
 * Holds a single global public int counter that starts at zero.
 */
package app.game;

public final class IdCounter {

	public static int count = 0;

}
