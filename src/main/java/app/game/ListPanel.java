/*
 * Panel holding one list's labels, a scroll slider and per-row state. The constructor sizes every
 * per-row array to the label count and splits each label into display lines.
 */
package app.game;

import java.util.Vector;

public final class ListPanel extends UiPainter {

	public ListData list;
	public SpriteSequence scrollBar;
	private short itemWidth = 307;
	public Slider scrollState;

	public Vector items[];
	public String[][] lines;
	public boolean[] expanded;
	public boolean[] checked;
	private int itemHeight;
	public Scene owner;

	public ListPanel(final ListData list, final int itemHeight, final int x, final int y, final int width, final int height, final int flags, Scene owner) {
		super();
		// Whatever x and width are passed, the panel is placed at x 1 and sized 87 wide.
		moveTo(1, y);
		setSize(87, height);
		this.itemHeight = itemHeight;
		this.owner = owner;
		this.list = list;
		// Rows are 33 high. If all of them do not fit in height minus 20, only as many as fit are
		// shown. Example: 10 labels with height 200 need 330, more than 180, so 180 / 33 = 5 rows
		// and a slider 165 high.
		int h = (list.labels.length) * 33;
		if (h > height - 20) {
			h = (height - 20) / 33;
		} else h = list.labels.length;

		scrollState = new Slider((byte) 1, 10, 10, 69, h * 33, 33, list.labels.length);
		scrollState.action = -1;
		scrollBar = new SpriteSequence(0, 0, 0, 16, (byte) 0, list.labels.length);
		items = new Vector[list.labels.length];
		lines = new String[list.labels.length][];
		expanded = new boolean[list.labels.length];
		checked = new boolean[list.labels.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = new Vector();
			final String[] p = list.labels[i].trim().split(" ");

			// labels of three or more words on one line are split into a heading and the rest
			if (p.length < 3 || list.labels[i].contains("\n")) {
				lines[i] = TextRenderer.wrapTextToArray(TextRenderer.dialogFont, list.labels[i], 77);
			} else {
				lines[i] = new String[2];
				if (p.length >= 4) {
					lines[i][0] = p[0] + " " + p[1];
					lines[i][1] = "";
					for (int j = 2; j < p.length; j++) {
						lines[i][1] += p[j] + " ";
					}
					lines[i][1] = lines[i][1].trim();
				} else {
					lines[i][0] = p[0];
					lines[i][1] = "";
					for (int j = 1; j < p.length; j++) {
						lines[i][1] += p[j] + " ";
					}
					lines[i][1] = lines[i][1].trim();
				}
			}
		}
	}

}
