package app.game;

/** Another name of {@link UiManager}: the same sound and music manager. */
public class SoundManager extends UiManager {
}
