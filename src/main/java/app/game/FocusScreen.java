package app.game;

/**
 * Screen whose item panel offers Choose, Upgrade, Reset and Split while its shop toggle is open.
 * tab is the tab shown; getMode and getSubPhase pick which buttons the item panel adds.
 */
public abstract class FocusScreen extends ActorBase {
	public int tab;
	public ToggleButton shop;
	protected int mode;
	protected int subPhase;

	public final int getMode() {
		return mode;
	}

	public final int getSubPhase() {
		return subPhase;
	}
}
