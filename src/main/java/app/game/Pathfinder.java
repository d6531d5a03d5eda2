package app.game;

import app.text.NameTranslations;
import java.util.Collections;
import java.util.Vector;

/**
 * The mail recipient picker: lists the cached mail names, best match to what is typed in the
 * owner's name field first, and puts the tapped name into that field. Close is button 1000.
 */
public class Pathfinder extends ActorBase
{
	public final MailNameScreen owner;
	private final Vector names = new Vector();

	/** How well name matches the typed text: 0 for a prefix, more the later it appears, 1000 for no match. */
	public static int score(Pathfinder finder, String name)
	{
		String typed = finder.owner.nameField.getText().toLowerCase();
		int at = name.toLowerCase().indexOf(typed);
		return at < 0 ? 1000 : at;
	}

	public Pathfinder(ScreenManager manager, MailNameScreen owner)
	{
		this.owner = owner;
		this.parentScreen = manager;
		Vector cached = GameScreen2.getInstance().mailNames;
		for (int i = 0; i < cached.size(); ++i) {
			this.names.addElement(new ItemGroup2(i, (String) cached.elementAt(i)));
		}
		Collections.sort(this.names, new ValueComparator(this));
		// One row of 24 px per name, up to eight rows.
		int rows = Math.min(this.names.size(), 8);
		this.setSize(220, 70 + rows * 24);
		this.setPosition(Game.getInstance().screenWidth / 2 - this.width / 2, Game.getInstance().screenHeight / 2 - this.height / 2);
		for (int i = 0; i < rows; ++i) {
			this.addButton(10, 30 + i * 24, ((ItemGroup2) this.names.elementAt(i)).name, this, 3000 + i, -8).setSize(this.width - 20, 22);
		}
		this.createCenteredText(NameTranslations.closeLabel, 1000);
	}

	@Override
	public final void handleEvent(int id, Object data, Callback callback)
	{
		if (id >= 3000 && id - 3000 < this.names.size()) {
			this.owner.nameField.setText(((ItemGroup2) this.names.elementAt(id - 3000)).name);
			this.close();
		}
	}

	@Override
	public final void handleEvent(ClickRegion region, int x, int y)
	{
		super.handleEvent(region, x, y);
		if (region.code == 1000) {
			this.close();
		}
	}

	@Override
	public final Vector createItems()
	{
		return super.createItems();
	}

	@Override
	public final void paint(Graphics g)
	{
		this.drawFrame(g);
		TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, NameTranslations.nameLabel, 10, 20, 0, -1, -16777216);
	}

	@Override
	public final void tick()
	{
	}
}
