package app.game;

// Entry of a context menu: a command id and the label shown for it.
public class MenuItem extends ItemGroup2 {

	public MenuItem(int id, String label) {
		super(id, label);
	}
}
