package app.game;

/** Another spelling of Icons. */
public class IconRenderer extends Icons {
}
