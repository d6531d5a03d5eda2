package app.game;

/** Another spelling of Icons. */
public class UiRenderer extends Icons {
}
