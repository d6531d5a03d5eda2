/*
 * Data for one list: type, optional title, labels and icons. A selection of -1 means nothing is
 * chosen.
 */
package app.game;

final public class ListData {

	public String title;
	public int type;
	public String[] labels;
	public int count;
	public short[] icons;
	public int selection = -1;

	public ListData(final int type, final short[] icons, final String[] labels) {
		this.type = type;
		this.icons = icons;
		this.labels = labels;
	}

	/**
	 * Leaves icons and title null; the one-argument constructor also leaves labels null.
	 */
	public ListData(final int type, final String[] labels) {
		this.type = type;
		this.labels = labels;
	}

	public ListData(final int type) {
		this.type = type;
	}

	public ListData(final int type, final short[] icons, final String[] labels, final String title) {
		this.type = type;
		this.icons = icons;
		this.labels = labels;
		this.title = title;
	}
}
