package res;

/** Another name of the string table {@link app.text.NameTranslations}. */
public class Strings extends app.text.NameTranslations
{
	private Strings()
	{
	}
}
