/*
 * Holds an int counter starting at 0; the constructor ignores its argument.
 */
package app.game;

public final class Tally {
    public int value = 0;

    public Tally(int i) {
    }
}
