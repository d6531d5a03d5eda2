/*
 * An empty class that declares no fields, methods or constructors.
 */
package app.game;

public class UiElement
{
}
