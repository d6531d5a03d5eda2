package app.game;

import java.util.Vector;

/**
 * Extraction tab screen: the item in the extra slot; optionBox lists its selectable attributes.
 */
public class ExtractScreen extends CityScreen {
	public OptionListPanel optionBox;
	public Vector selectableAttributes = new Vector();

	public ExtractScreen(ScreenManager ui, String[] names) {
		super(ui, names);
	}
}
