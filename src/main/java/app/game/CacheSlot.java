package app.game;

/**
 * One entry of a level list screen: the unit shown for it, the marker drawn over it, the battle
 * window it opens and its use counters.
 */
public class CacheSlot {

	public final ItemListScreen owner;
	public Unit primary;
	public MapObject secondary;
	public BattleScreen2 region;
	public long lastUsed;
	public int refCount;
	public boolean loaded;

	public CacheSlot(ItemListScreen owner, MapObject secondary) {
		this.owner = owner;
		this.secondary = secondary;
	}
}
