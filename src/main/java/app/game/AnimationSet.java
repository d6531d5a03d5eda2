package app.game;

/**
 * An attack animation: frames by variant, each with its box and launch depth, the effect it
 * spawns, how it moves and the effect shown at its end (0 for none).
 */
public class AnimationSet {

	public Metrics[][] frames;
	public int effectId;
	public int mode;
	public int endEffectId;
}
