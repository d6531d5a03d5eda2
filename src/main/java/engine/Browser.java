package engine;

/**
 * The platform facade under the name the screens import; the same object as net.Browser.
 */
public class Browser extends net.Browser {
}
