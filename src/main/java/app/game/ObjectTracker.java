/*
 * An empty class in app.game, with no fields, constructors or methods.
 */
package app.game;

public class ObjectTracker
{
}
