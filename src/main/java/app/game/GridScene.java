package app.game;

import java.util.Vector;

/**
 * Reward grid screen: rewards are the items on offer, tokens what the player holds to buy units
 * with, hour and minute the time OptionsDialog shows (negative when none is set).
 */
public class GridScene extends ActorBase {
	public int tokens;
	public int hour = -1;
	public int minute = -1;
	public int state;
	public Vector rewards = new Vector();
	protected int stage;
	protected int step;
	private GridSelector grid;

	/** The server's data: the rewards in Item.readFrom's order, the tokens, hour, minute, state and stage. */
	public GridScene(ScreenManager manager, Packet packet) {
		this.parentScreen = manager;
		this.setPanelSize(208, 200);
		this.hasFooter = false;
		this.createLeftAlignedText(NameTranslations.timePrompt, 100);
		for (int n = packet.readShort(), i = 0; i < n; ++i) {
			this.rewards.addElement(new Item().readFrom(packet));
		}
		this.tokens = packet.readInt();
		this.hour = packet.readByte();
		this.minute = packet.readByte();
		this.state = packet.readByte();
		this.stage = packet.readByte();
		// 4 columns by 4 rows of 32-pixel cells
		this.grid = new GridSelector((byte) 1, 9, this.getItemHeight() + 5, 128, 128, 32, 4, 4);
	}

	public final int getStage() {
		return stage;
	}

	public final int getStep() {
		return step;
	}

	/**
	 * Takes the reward item chosen in the item panel (its OK button at stage 4).
	 */
	public void claim(Item item) {
		this.parentScreen.pushScreen(new BuyUnitScreen(this.parentScreen, item, (byte) 0, this));
	}

	@Override
	public final void handleEvent(int code, Object data, Callback callback) {
	}

	@Override
	public final void handleEvent(ClickRegion region, int x, int y) {
		super.handleEvent(region, x, y);
		if (region.code == 100) {
			this.parentScreen.pushScreen(new OptionsDialog(this.parentScreen));
		} else if (region.code == 5001) {
			int cell = region.anchor.selected;
			this.focusWidget = UiPainter.placeInventoryItem(region, this, cell >= 0 && cell < this.rewards.size() ? (Item) this.rewards.get(cell) : null);
		}
	}

	@Override
	public final Vector createItems() {
		Vector items = super.createItems();
		items.addElement(this.grid.createNodeAt(5001, this));
		return items;
	}

	@Override
	public final void paint(Graphics g) {
		this.drawDialog(g, this.x, this.y, this.width, this.height, NameTranslations.firstTabLabel, (byte) 2, this.hasFooter);
		this.drawChild(g, this.grid);
		for (int i = 0; i < 16; ++i) {
			Item item = i < this.rewards.size() ? (Item) this.rewards.get(i) : null;
			UiPainter.drawItemAtSlot(g, i % 4 * 32, i / 4 * 32, item, i == this.grid.selected, 0);
		}
		this.drawControls(g);
		int top = this.grid.y;
		TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.shopLabels[0], 145, top, 0, -10831436, -16777216);
		TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Util.formatNumber(this.tokens), 145, top + 15, 0, -1, -16777216);
		TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.hourLabel, 145, top + 40, 0, -10831436, -16777216);
		TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, this.hour < 0 ? "--:--" : this.hour + ":" + (this.minute < 10 ? "0" : "") + this.minute, 145, top + 55, 0, -1, -16777216);
	}

	@Override
	public final void tick() {
	}
}
