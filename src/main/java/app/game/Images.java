package app.game;

/** Another spelling of Icons. */
public class Images extends Icons {
}
