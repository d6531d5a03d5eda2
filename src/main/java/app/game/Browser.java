package app.game;

/**
 * The platform facade under its in-package name; the same object as net.Browser.
 */
public class Browser extends net.Browser {
}
