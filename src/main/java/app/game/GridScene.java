package app.game;

import java.util.Vector;

/**
 * Reward grid screen: rewards are the items on offer, tokens what the player holds to buy units
 * with, hour and minute the time OptionsDialog shows (negative when none is set).
 */
public abstract class GridScene extends ActorBase {
	public int tokens;
	public int hour = -1;
	public int minute = -1;
	public int state;
	public Vector rewards = new Vector();
	protected int stage;
	protected int step;

	public final int getStage() {
		return stage;
	}

	public final int getStep() {
		return step;
	}

	/**
	 * Takes the reward item chosen in the item panel (its OK button at stage 4).
	 */
	public abstract void claim(Item item);
}
