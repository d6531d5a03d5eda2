package app.game;

import java.util.Vector;

/**
 * Log panel of one chat channel: a scrolling list of named rows. A tap on a row makes it the chat
 * entry and posts actionId with it to the parent scene.
 */
public class InventoryPanel extends Widget {

	/** Channel of each settings toggle, -1 where the channel is off. */
	public static byte[] channels;
	/** The panels by channel; a panel is dirty while it holds rows not yet shown. */
	public static InventoryPanel[] slotStates = new InventoryPanel[6];
	/** The rows of each channel, kept for the run: each chat screen's panel of a channel shows them. */
	public static final Vector[] logs = { new Vector(), new Vector(), new Vector(), new Vector(), new Vector(), new Vector() };
	public static NamedEntry chatEntry;
	public static String selectedName = "";
	public static String selectedPlayerName = "";
	public static String lastWhisper = "";
	public static String chatTarget = "";

	public Vector entries;
	public boolean dirty;
	/** Set while another channel's panel is shown: this one is neither drawn nor clickable. */
	public boolean overlay;
	private final byte channel;
	private final int actionId;
	private final int rowHeight;
	private final Slider list;

	public InventoryPanel(int x, int y, int w, int h, Scene parent, byte channel, int actionId, int rowHeight) {
		this.parent = parent;
		this.channel = channel;
		this.actionId = actionId;
		this.rowHeight = rowHeight;
		setPosition(x, y);
		setSize(w, h);
		this.list = new Slider((byte) 1, 0, 0, w, h, rowHeight, 0);
		this.entries = logs[channel];
		slotStates[channel] = this;
		refresh();
	}

	/** Takes in the rows added since the last refresh and scrolls to the newest one. */
	public final void refresh() {
		this.list.configure(1, this.rowHeight, this.entries.size());
		this.list.setPosition(this.entries.size());
		this.dirty = false;
	}

	/** Drops the selection. */
	public final void clear() {
		this.list.reset();
	}

	/** Selector icon of this channel: marked while rows wait to be shown. */
	public final short getValue() {
		return (short) (this.dirty ? 1 : 0);
	}

	public final void selectName(String name) {
		for (int i = 0; i < this.entries.size(); i++) {
			if (((NamedEntry) this.entries.elementAt(i)).name.equals(name)) {
				this.list.selected = i;
				this.list.setPosition(i);
				return;
			}
		}
	}

	@Override
	public void handleEvent(ClickRegion region, int x, int y) {
		int row = this.list.selected;
		if (row >= 0 && row < this.entries.size()) {
			chatEntry = (NamedEntry) this.entries.elementAt(row);
			selectedName = chatEntry.name;
			this.parent.notifyAction(this.actionId, chatEntry, this);
		}
	}

	@Override
	public void tick() {
		this.list.updateLayout();
	}

	@Override
	public Vector createItems() {
		Vector items = new Vector();
		if (!this.overlay) {
			items.addElement(this.list.createNodeAt(this.actionId, this));
		}
		return items;
	}

	@Override
	public void paint(Graphics g) {
		if (this.overlay) {
			return;
		}
		drawChild(g, this.list);
		for (int i = 0; i < this.entries.size(); i++) {
			if (this.list.isNearPosition(i)) {
				String name = ((NamedEntry) this.entries.elementAt(i)).name;
				TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, name, 4, i * this.rowHeight + this.rowHeight / 2, 0, i == this.list.selected ? 0xffffd060 : 0xffffffff, 0xff000000);
			}
		}
		restoreClip(g);
	}
}
