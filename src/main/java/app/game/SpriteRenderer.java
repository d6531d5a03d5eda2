package app.game;

/** Another spelling of Icons. */
public class SpriteRenderer extends Icons {
}
