package app.game;

/**
 * Draws player avatars in friend and roster lists.
 */
public class FriendListView {

	/** Draws an avatar image at a size percentage, its top left at (x, y). */
	public static void drawAvatar(Graphics g, int avatar, int transform, int x, int y, int percent) {
		GfxUtil.drawScaled(g, avatar, transform, x, y, percent, 20);
	}
}
