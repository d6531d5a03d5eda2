/*
 * Finds the settings entry whose lowercased key equals the translated lookup prefix, a space and
 * the trimmed name, and parses its comma-separated value into left, top, width, height and slot.
 * index and slot start at -1, and a field that the code never reaches during parsing keeps its
 * earlier value.
 */
package app.game;

import app.text.NameTranslations;

public final class ConfigLookup
{
    public int left;
    public int top;
    public int width;
    public int height;
    public int index;
    public String name;
    public int slot;

    public ConfigLookup()
    {
        index = -1;
        slot = -1;
    }

    public final void lookupByName()
    {
        name = name.trim();
        String s1 = (new StringBuilder()).append(NameTranslations.lookupPrefix).append(" ").append(name).toString().toLowerCase();
        for (int i = 0; i < Game.getInstance().settings.length; i++)
            if (Game.getInstance().settings[i].key.toLowerCase().equals(s1))
            {
                try
                {
                    String as[] = Game.getInstance().settings[i].value.split(",");
                    left = Integer.parseInt(as[0]);
                    top = Integer.parseInt(as[1]);
                    width = Integer.parseInt(as[2]);
                    height = Integer.parseInt(as[3]);
                    slot = Integer.parseInt(as[4]);
                }
                catch (Exception exception) { }
                // Returns after the first matching key, even when parsing stopped early: "1,2,3"
                // sets left, top and width, then the exception from as[3] is swallowed and height
                // and slot stay unchanged.
                return;
            }

    }
}
