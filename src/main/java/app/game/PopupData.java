/*
 * An empty type with no fields or methods; PopupPanel stores one as its data.
 */
package app.game;

public class PopupData
{
}
