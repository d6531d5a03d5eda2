package app.game;

import java.util.Vector;

/**
 * A dialog the server opened: its entries and the level it asks for.
 */
public final class DialogData
{
	public Vector entries = new Vector();
	public int level;

	public final boolean hasEntries()
	{
		return this.entries.size() > 0;
	}
}
