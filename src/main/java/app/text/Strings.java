package app.text;

/** Another name of the string table {@link NameTranslations}. */
public class Strings extends NameTranslations
{
	private Strings()
	{
	}
}
