package app.game;

/**
 * Another spelling of Unit: its statics (getInstance, get) give the same local player.
 */
public final class Inventory extends Unit
{
}
