/*
 * Holds an array of Slot2 entries in one public field.
 */
package app.game;

public final class EntryHolder {

  public Slot2[] slots;


}
