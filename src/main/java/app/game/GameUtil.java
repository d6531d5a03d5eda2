package app.game;

/** Another name of {@link Util}: the same static helpers. */
public class GameUtil extends Util
{
}
