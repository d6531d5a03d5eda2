/*
 * Plain holder for a labelled text record with start, end and kind.
 */
package app.game;

public final class StatRecord {
    public String label;
    public String text;
    public int start;
    public int end;
    public int kind;
}
