/*
 * An empty public class in app.game, declaring no fields, constructors or methods.
 */
package app.game;

public class AccessMarker
{
}
