package app.game;

/** Holds the string table {@link app.text.NameTranslations} under the names its callers read it by. */
public final class Resources
{
	public static final app.text.NameTranslations NameTranslations = app.text.NameTranslations.current;
	public static final app.text.NameTranslations names = app.text.NameTranslations.current;

	private Resources()
	{
	}
}
