/*
 * Places an actor that behaves like a Button, with a per-frame effect, a hitbox child and a camera
 * rectangle. reset and resetState restore its size and position according to config byte 12. paint
 * draws a marker centered on the hitbox and, in some modes, the camera region.
 */
package app.game;

import java.util.Map;
import java.util.Vector;

public final class Actor extends Button
{
	public short speedX;
	public short speedY;
	public Stepper effect;
	public boolean active;
	/**
	 * Field initializers run after the Button constructor, so homeX and homeY capture the position
	 * it set; resetSize moves the actor back there.
	 */
	public int homeX = this.x;
	public int homeY = this.y;
	public int baseWidth;
	public int baseHeight;
	private short alpha;
	public ListItemView hitbox;
	public UiPainter camera;
	public static int defaultSize = 300;

	public Actor(int xPos, int yPos, int width, int height, String label, Scene parent, int spriteIndex, int frameIndex, int alpha)
	{
		super(xPos, yPos, 0, 0, label, parent, spriteIndex, frameIndex);

		// baseWidth and baseHeight record the size the Button constructor left. resetSize restores
		// that size, and the hitbox is built centered on it.
		this.baseWidth = this.width;
		this.baseHeight = this.height;
		this.alpha = (short) alpha;
		this.hitbox = new ListItemView((byte) 0, this.width / 2, this.height / 2, this.width, this.height, 1, 1, this);
		this.camera = new UiPainter();
		this.camera.setSize(this.width, this.height);
	}

	@Override
	public final void reset()
	{
		super.reset();
		this.active = false;
		this.resetState();

		// Plays the outro when the current unit stands on no tile and the map screen is shown.
		if (Unit.findTile(Unit.current().x, Unit.current().y) == null)
		{
			if (Util.isGameScreen())
			{
				UiManager.getInstance().playOutro(0.7F);
			}
		}
	}

	@Override
	public final Vector getInputs()
	{
		Vector items = new Vector();
		items.addElement(new ClickRegion(this.actionId, 0, 0, this.width, this.height, this.hitbox, this));
		return items;
	}

	@Override
	public void paint(Graphics g)
	{
		short alphaIndex = this.style;
		short alphaValue = this.alpha;
		int imageSize = 30;

		if (ConfigStore.getInstance().isFlagSet(15))
		{
			imageSize = 40;
		}

		// Inactive actors paint at opacity 60 and active ones at 90; every path out of this method
		// sets g.alpha back to 1.0.
		g.setOpacity(!this.isActive() ? 60 : 90);

		// Config byte 12 picks the mode. With 0, the marker is drawn only when flag 0 is set. With
		// 1, the camera region and the marker are always drawn. With any other value, both are
		// drawn only while active is true.
		if (ConfigStore.getInstance().getByte(12) == 0)
		{
			if (!this.hasFlag(0))
			{
				g.alpha = 1.0F;
				return;
			}
		}
		else
		{
			if (ConfigStore.getInstance().getByte(12) != 1 && !this.active)
			{
				g.alpha = 1.0F;
				return;
			}

			DrawUtil.drawScaledRegion(g, alphaIndex, this.frame, this.camera.x, this.camera.y, this.camera.width, this.camera.height);
		}

		// The marker is centered on the hitbox origin: with imageSize 30 and a hitbox at (50, 20),
		// it covers (35, 5) to (65, 35).
		DrawUtil.drawScaledRegion(g, alphaValue, this.frame, this.hitbox.x - imageSize / 2, this.hitbox.y - imageSize / 2, imageSize, imageSize);
		g.alpha = 1.0F;
	}

	@Override
	public void tick()
	{
		super.tick();

		if (this.effect != null)
		{
			this.effect.advance();
		}
	}

	public final int centerX()
	{
		return this.homeX + this.baseWidth / 2;
	}

	public final void resetSize()
	{
		this.setSize(this.baseWidth, this.baseHeight);
		this.setPosition(this.homeX, this.homeY);
	}

	public final void resetState()
	{
		// Mode 2 pins a defaultSize square to the bottom-left corner: with a screen height of 720
		// and size 300, y becomes 420.
		if (ConfigStore.getInstance().getByte(12) == 2)
		{
			this.setSize(Actor.defaultSize, Actor.defaultSize);
			this.setPosition(0, Game.current().screenHeight - this.height - 0);
		}
		else
		{
			this.resetSize();
		}

		// Speeds and the camera offset are zeroed on every reset. updateBounds runs last so it
		// sees the new size and position.
		this.speedX = 0;
		this.speedY = 0;
		this.camera.setPosition(0, 0);

		if (this.hitbox != null)
		{
			this.hitbox.updateBounds();
		}
	}
}
