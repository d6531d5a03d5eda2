/*
 * An empty package-private class with no members or behaviour.
 */
package app.game;

final class Placeholder {
}
