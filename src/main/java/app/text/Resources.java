package app.text;

/** Holds the string table {@link NameTranslations} under the names its callers read it by. */
public final class Resources
{
	public static final NameTranslations NameTranslations = app.text.NameTranslations.current;
	public static final NameTranslations strings = app.text.NameTranslations.current;

	private Resources()
	{
	}
}
