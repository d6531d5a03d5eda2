package app.game;

/** Another name of the string table {@link app.text.NameTranslations}; each table field below is that same table object. */
public class Strings extends app.text.NameTranslations
{
	public static final app.text.NameTranslations Strings = current;
	public static final app.text.NameTranslations NameTranslations = current;
	public static final app.text.NameTranslations lang = current;
	public static final app.text.NameTranslations instance = current;
	/** The timed effect popup's time labels (ListScreen); the table's own labels are the wheel's. */
	public static final String[] labels = { "Lasts", "Left" };

	private Strings()
	{
	}
}
