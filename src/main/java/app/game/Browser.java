package app.game;

/**
 * The on-screen keyboard under its in-package name; the same object as net.Browser.
 */
public class Browser extends net.Browser {
}
