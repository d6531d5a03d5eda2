package app.game;

/**
 * Map screen kind: ActorBase and ItemActionPanel tell it apart from the other screens by type.
 * MapPanel, the map window, is this kind.
 */
public abstract class MapScene extends OptionList {
	public MapScene(ScreenManager sceneHost) {
		super(sceneHost);
	}
}
