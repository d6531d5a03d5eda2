package app.game;

/** Another name of the string table {@link app.text.NameTranslations}; {@link #strings} is that same table object. */
public class Lang extends app.text.NameTranslations
{
	public static final app.text.NameTranslations strings = current;

	private Lang()
	{
	}
}
