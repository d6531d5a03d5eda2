package app.game;

/**
 * Where the player stood when the game was reset, restored on the automatic login.
 */
public class ClientSettings {
	public static int resetRegionId;
	public static int resetPosX;
	public static int resetPosY;
}
