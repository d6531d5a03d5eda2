/*
 * Holds a row, column and slot, each -1 until set, and a changed flag.
 */
package app.game;

public final class TargetInfo {
   public int row = -1;
   public int column = -1;
   public int slot = -1;
   public boolean changed;

}
