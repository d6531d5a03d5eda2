/*
 * Runnable that steps the owner's counter, resetting it to 0 once it passes 1, then loads the
 * resource named by that number into Client.mapData, falling back to "0".
 */
package app.game;

final class CacheRefresher implements Runnable
{
	final Client owner;

	CacheRefresher(Client owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		Client.nextWalkCounter(this.owner);
		if (Client.getWalkCounter(this.owner) > 1) {
			Client.resetWalkCounter(this.owner, 0);
		}

		Client.mapData = DrawUtil.readResourceBytes(Client.getWalkCounter(
				this.owner) + "");
		if (Client.mapData == null) {
			Client.mapData = DrawUtil.readResourceBytes("0");
		}

	}
}
