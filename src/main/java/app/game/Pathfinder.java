package app.game;

/**
 * The mail recipient picker: ranks the cached mail names against what is typed in the owner's
 * name field.
 */
public class Pathfinder
{
	public final MailNameScreen owner;

	/** How well name matches the typed text: 0 for a prefix, more the later it appears, 1000 for no match. */
	public static int score(Pathfinder finder, String name)
	{
		String typed = finder.owner.nameField.getText().toLowerCase();
		int at = name.toLowerCase().indexOf(typed);
		return at < 0 ? 1000 : at;
	}

	Pathfinder(MailNameScreen owner)
	{
		this.owner = owner;
	}
}
