/*
 * Supplies constant colour tag strings for yellow and cyan.
 */
package app.game;

public final class ColorCodes {
    public static String yellow() {
        return "c#yellow";
    }

    public static String cyan() {
        return "c#cyan";
    }
}
