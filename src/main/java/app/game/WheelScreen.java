/*
 * Prize wheel: a button starts a spin, and tick turns the wheel until a result sector is known and
 * reached. While idle, tick copies the pending tab, count and mode into the shown state and
 * rebuilds the rewards. The rewards fill eight items, shown four to each of two single-column
 * grids, with the right grid holding items 4 to 7. The constructor sends a bare -10 packet.
 * selected and the next fields are public.
 */
package app.game;

import java.util.Vector;

public final class WheelScreen extends ActorBase {
	private int baseX, baseY;
	/**
	 * Five angle ranges in degrees, indexed by selected.
	 */
	private Sector[] slots;
	public int angle;
	public int speed;
	public int ticks;
	/**
	 * Offset drawn by randomBetween(5, 50) and added to the target sector's start when deciding
	 * where to stop.
	 */
	public int stopAngle;
	public int slotSize;
	private Item[] items;
	private GridSelector[] buttons8;
	public int rank;
	public int tab;
	public int count;
	
	/**
	 * Pending values that each idle tick copies into count, mode13 and tab.
	 */
	public int nextCount;
	public int nextMode;
	/**
	 * Index of the sector to stop in, or -1 while unknown; this class never sets it to a sector,
	 * so until it does the wheel keeps full speed.
	 */
	public int selected;
	private Button label;
	public int mode13;
	public int nextTab;
	private boolean spinning;

	@Override
	public final void paint(Graphics graphics) {
		this.drawTextBox(graphics, this.x, this.y, this.width, this.height, Resources.NameTranslations.labels[0], (byte) 2);
		graphics.smooth = true;
		// The wheel icon turns with angle around the panel centre; the pointer icon over it is
		// drawn unrotated.
		Icons.drawRotated(graphics, 306, this.angle, (this.width - 8) / 2 + 4, this.getItemHeight() + 85, 3);
		graphics.smooth = false;
		Icons.drawRotated(graphics, 301, 0, (this.width - 8) / 2 + 4, this.getItemHeight() + 88, 33);
		TextRenderer.drawTextTop(TextRenderer.titleFont, graphics, Resources.NameTranslations.GemLabel + this.rank, 15, this.height - 40, 0, -1);
		// The record name and count lines appear only for modes above 0.
		if (this.mode13 > 0) {
			TextRenderer.drawTextTop(TextRenderer.titleFont, graphics, Resources.NameTranslations.TotalLabel + Game.getInstance().records[this.tab].name, 15, this.height - 28, 0,
					-1);
			TextRenderer.drawTextTop(TextRenderer.titleFont, graphics, Resources.NameTranslations.SubstituteLabel + this.count, 15, this.height - 16, 0, -1);
		}

		this.drawChild(graphics, this.buttons8[0]);

		int index;
		// The left grid draws items 0 to 3, and the right grid draws items 4 to 7.
		for (index = 0; index < this.buttons8[0].itemCount; ++index) {
			UiPainter.drawItemWithLabel(graphics, 2, index * this.buttons8[0].itemSize + 1, this.items[index], index == this.buttons8[0].selected,
					Resources.NameTranslations.RewardLabel);
		}

		this.drawInventory(graphics);
		this.drawChild(graphics, this.buttons8[1]);

		for (index = 0; index < this.buttons8[1].itemCount; ++index) {
			UiPainter.drawItemWithLabel(graphics, 2, index * this.buttons8[1].itemSize + 1, this.items[index + 4], index == this.buttons8[1].selected,
					Resources.NameTranslations.RewardLabel);
		}

		this.drawInventory(graphics);
		this.setOrigin(graphics, this.x + 4, this.y + this.getItemHeight());
	}

	@Override
	public final void handleEvent(ClickRegion region, int pointerX, int pointerY) {
		super.handleEvent(region, pointerX, pointerY);
		switch (region.code) {
			case 1001:
				// A spin can start only while mode13 is below 2 and no spin is running. Both grid
				// selections are cleared so that no stale tooltip index remains.
				if (this.mode13 < 2 && !this.spinning) {
					this.spinning = true;
					this.speed = 50;
					this.angle = 0;
					this.selected = -1;
					this.stopAngle = Util.randomBetween(5, 50);
					this.buttons8[0].selected = this.buttons8[1].selected = -1;
					// The draw: -10 with a byte, where the opening's -10 asks for the state alone.
					Packet draw = new Packet((byte) -10);
					draw.writeByte(1);
					draw.send();
				}
				return;
			case 5001:
				// Selecting in one grid clears the other, so only one item holds the focus.
				this.buttons8[1].selected = -1;
				if (region.anchor.selected < 0)
					return;

				this.focusWidget = UiPainter.placeInGridCell(region, this, this.items[this.buttons8[0].selected]);
				return;
			case 5002:
				this.buttons8[0].selected = -1;
				if (region.anchor.selected < 0)
					return;

				// Right grid indices are offset by 4 into items.
				this.focusWidget = UiPainter.placeInGridCell(region, this, this.items[this.buttons8[1].selected + 4]);
				return;
			default:
				return;
		}
	}

	@Override
	public final void tick() {
		if (this.spinning) {
			this.label.setVisible(true);
			++this.ticks;
			// The angle wraps to 0 rather than to angle - 360: at speed 50, 350 becomes 400 and
			// then 0.
			this.angle += this.speed;
			if (this.angle >= 360) {
				this.angle = 0;
			}

			// once a result is known, slow down every fourth tick and stop inside its sector
			if (this.ticks % 4 == 0 && this.selected >= 0) {
				// From 50, the speed reaches the floor of 5 after nine steps, which takes about 36
				// ticks.
				this.speed -= 5;
				if (this.speed < 5) {
					this.speed = 5;
					Sector sector = this.slots[this.selected];
					// Stops once angle lies in the target sector with its start raised by
					// stopAngle; for sector 145..216 with stopAngle 20, any angle from 165 to 216
					// ends the spin.
					if (this.angle - this.stopAngle >= sector.start && this.angle <= sector.end) {
						this.spinning = false;
					}
				}
			}
		} else {
			// Applied only while idle, so values arriving mid-spin show after the wheel stops.
			this.tab = this.nextTab;
			this.count = this.nextCount;
			this.mode13 = this.nextMode;
			this.label.setVisible(false);
			// Mode 1 offers another spin and mode 2 shows the player label; mode 0 shows the owner
			// label, visible only when rank is 0.
			if (this.mode13 == 1) {
				this.label.text = Resources.NameTranslations.SpinAgain;
			} else if (this.mode13 == 0) {
				this.label.text = Resources.NameTranslations.ownerLabel;
				if (this.rank == 0) {
					this.label.setVisible(true);
				}
			} else if (this.mode13 == 2) {
				this.label.text = Resources.NameTranslations.PlayerLabel;
			}

			// Each count threshold adds rewards. Count 3 gives item 164 with amount 3, then items
			// 364, 265, 4 and 217: five entries, with the rest set to null. A count of 6 or more
			// fills all eight.
			Vector rewards = new Vector();
			if (this.count > 0) {
				rewards.add(new Item(164, true, this.count));
			}

			if (this.count > 1) {
				rewards.add(new Item(364, true));
				rewards.add(new Item(265, true));
				rewards.add(new Item(4, true));
			}

			if (this.count > 2) {
				rewards.add(new Item(217, false));
			}

			if (this.count > 3) {
				rewards.add(new Item(218, false));
			}

			if (this.count > 4) {
				rewards.add(new Item(219, false));
			}

			if (this.count > 5) {
				rewards.add(new Item(7, false));
			}

			for (int index = 0; index < this.items.length; ++index) {
				if (index >= rewards.size()) {
					this.items[index] = null;
				} else {
					this.items[index] = (Item) rewards.elementAt(index);
				}
			}
		}

	}

	@Override
	public final Vector createItems() {
		Vector regions = super.createItems();
		// Codes 5001 and 5002 are the left and right grids.
		regions.addElement(this.buttons8[0].createNodeAt(5001, this));
		regions.addElement(this.buttons8[1].createNodeAt(5002, this));
		return regions;
	}

	@Override
	public final void handleEvent(int id, Object value, Callback callback) {
	}

	public WheelScreen(ScreenManager manager) {
		super();
		// Sector bounds in degrees; the ranges do not overlap and together span 0 to 360.
		this.slots = new Sector[]{new Sector(this, 0, 72), new Sector(this, 73, 144), new Sector(this, 145, 216), new Sector(this, 217, 288),
				new Sector(this, 289, 360)};
		this.angle = 0;
		this.speed = 50;
		this.ticks = 0;
		this.stopAngle = 0;
		this.slotSize = 32;
		this.items = new Item[8];
		this.buttons8 = new GridSelector[2];
		this.phase = 1;
		this.parentScreen = manager;
		this.hasFooter = false;
		this.setPanelSize(250, 230);
		this.baseX = 84;
		this.baseY = this.getItemHeight() + 75;
		this.label = this.addButton(this.width / 2 - 30, this.height - 36, Resources.NameTranslations.labels[1], this, 1001, -8);
		// Each grid is one column of four 32-pixel slots, 128 tall; the right grid is placed
		// against the panel's right edge.
		this.buttons8[0] = new GridSelector((byte) 1, 14, this.getItemHeight() + 22, this.slotSize, this.slotSize * 4, this.slotSize, 4, 1);
		this.buttons8[1] = new GridSelector((byte) 1, this.width - 8 - 7 - this.slotSize, this.getItemHeight() + 22, this.slotSize, this.slotSize * 4, this.slotSize, 4, 1);
		new Packet((byte) -10).send();
	}
}
