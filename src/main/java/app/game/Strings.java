package app.game;

/** Another name of the string table {@link app.text.NameTranslations}; each field below is that same table object. */
public class Strings extends app.text.NameTranslations
{
	public static final app.text.NameTranslations Strings = current;
	public static final app.text.NameTranslations NameTranslations = current;
	public static final app.text.NameTranslations lang = current;
	public static final app.text.NameTranslations instance = current;

	private Strings()
	{
	}
}
