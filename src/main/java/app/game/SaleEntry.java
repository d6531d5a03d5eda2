package app.game;

/**
 * A wager or sale row: a name and the price of one unit.
 */
public final class SaleEntry
{
	public String name;
	public int unitPrice;
}
