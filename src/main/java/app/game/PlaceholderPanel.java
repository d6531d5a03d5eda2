/*
 * City screen built with null section names and no behaviour of its own.
 */
package app.game;

public final class PlaceholderPanel extends CityScreen {

    public PlaceholderPanel(final ScreenManager screenManager) {
        super(screenManager, (String[]) null);
    }
}
