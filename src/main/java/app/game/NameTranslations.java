package app.game;

/** Another name of the string table {@link app.text.NameTranslations}. */
public class NameTranslations extends app.text.NameTranslations
{
	private NameTranslations()
	{
	}
}
