/*
 * Shows one of three images in a dimmed overlay, with left and right buttons that cycle through
 * them and a checkbox stored as config flag 34. Button clicks change imageIndex and reload the
 * image, and tick makes both buttons wobble outward. If the checkbox was toggled, or was defaulted
 * on the first showing, closing the screen rebuilds GameScreen2's widgets and turns auto-targeting
 * off.
 */
package app.game;

import java.util.Vector;

public final class BonusScreen extends ActorBase {
	private int imageIndex;
	private Button leftButton;
	private Button rightButton;
	private final ToggleButton skipCheckbox;
	private Bitmap image;
	private int leftX;
	private int rightX;
	boolean skipChosen;

	/**
	 * Maps imageIndex 0..2 to icons 41..43; if the load throws, the previous image stays and paint
	 * calls this again.
	 */
	private void loadImage() {
		try {
			this.image = Icons.getImage(this.imageIndex + 41);
		} catch (Exception ignored) {
		}

	}

	@Override
	public final void tick() {
		// frameCount / 3 % 3 steps through 0, 1, 2 every three frames, pushing the buttons apart;
		// at frameCount 7 the offset is 2, so left sits at 168 and right at 257.
		this.leftButton.setPosition(this.leftX - Game.getInstance().frameCount / 3 % 3, this.leftButton.y);
		this.rightButton.setPosition(this.rightX + Game.getInstance().frameCount / 3 % 3, this.rightButton.y);
	}

	@Override
	public final void paint(Graphics graphics) {
		int originX = graphics.originX;
		int originY = graphics.originY;
		this.setOrigin(graphics, 0, 0);
		graphics.setColor(0);
		graphics.setAlpha(30);
		graphics.fillRect(0, 0, Game.getInstance().screenWidth, Game.getInstance().screenHeight);
		graphics.alpha = 1.0F;
		this.setOrigin(graphics, originX, originY);
		// A null image or one at most 1 pixel wide counts as not loaded; a loaded image fills the
		// panel above the 25-pixel footer, scaled by the game scale.
		if (this.image != null && this.image.width > 1) {
			graphics.drawRegion(this.image, 0, 0, this.image.width, this.image.height, 0, 0, 0,
					this.width * Game.getInstance().scale, (this.height - 25) * Game.getInstance().scale, 20);
		} else {
			this.loadImage();
		}

		graphics.setColor(-8492991);
		graphics.fillRect(0, this.height - 25, this.width, 25);
	}

	@Override
	public final void onClosed() {
		super.onClosed();
		this.image = null;
		// skipChosen is set by any checkbox toggle or by first-time defaulting, whether or not the
		// box ends up checked.
		if (this.skipChosen) {
			GameScreen2.getInstance().rebuildWidgets();
			Game.getInstance().autoTargeting = false;
		}

	}

	@Override
	public final Vector createItems() {
		return super.createItems();
	}

	@Override
	public final void handleEvent(int id, Object value, Callback callback) {
		if (id == 2008) {
			ConfigStore.getInstance().setFlag(34, this.skipCheckbox.checked);
			this.skipChosen = true;
		}

	}

	public BonusScreen(ScreenManager manager) {
		super();
		this.phase = 2;
		this.parentScreen = manager;
		this.hasFooter = false;
		this.showAt(320, 185);
		this.loadImage();
		this.leftX = 170;
		this.leftButton = this.addButton(this.leftX, this.height - 21, "", this, 2006, -92);
		this.leftButton.rotation = -360;
		this.addWidget(this.leftButton);
		this.rightX = 255;
		this.rightButton = this.addButton(this.rightX, this.height - 21, "", this, 2007, -92);
		this.addWidget(this.rightButton);
		this.skipCheckbox = this.addToggle(4, this.height - 20, Resources.NameTranslations.checkboxLabel, this, 2008);
		// A stored byte of -1 means flag 34 was never written, so on first showing it defaults to
		// checked.
		if (ConfigStore.getInstance().getByte(34) == -1) {
			ConfigStore.getInstance().setFlag(34, true);
			this.skipCheckbox.checked = true;
			this.skipChosen = true;
		}

		Button frame = this.headerLabel;
		frame.setPosition(frame.x + 10, -9);
	}

	@Override
	public final void handleEvent(ClickRegion region, int pointerX, int pointerY) {
		super.handleEvent(region, pointerX, pointerY);
		switch (region.code) {
			case 2006:
				// Previous and next wrap around the three images: index 0 goes back to 2, and
				// index 2 goes forward to 0.
				--this.imageIndex;
				if (this.imageIndex < 0) {
					this.imageIndex = 2;
				}

				this.loadImage();
				return;
			case 2007:
				++this.imageIndex;
				if (this.imageIndex > 2) {
					this.imageIndex = 0;
				}

				this.loadImage();
				return;
			default:
		}
	}
}
