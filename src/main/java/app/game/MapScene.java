package app.game;

/**
 * Map screen kind: ActorBase and ItemActionPanel tell it apart from the other screens by type.
 */
public abstract class MapScene extends ActorBase {
}
