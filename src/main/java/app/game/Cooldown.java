package app.game;

public final class Cooldown {
	public static int DEFAULT_LIMIT;
	public Ability owner;
	public Entity target;
	public int remaining;
	/* a skill's cooldown in GameScreen2.cooldowns: the skill, when it ends and how long it lasts in ms */
	public short skillId;
	public long endTime;
	public int duration;

	static {
		DEFAULT_LIMIT = 20;
	}

	public Cooldown(Ability owner, Entity target) {
		this.owner = owner;
		this.target = target;
		remaining = DEFAULT_LIMIT;
	}

	public Cooldown(int skillId, int duration) {
		this.skillId = (short) skillId;
		this.duration = duration;
		this.endTime = Util.currentTimeMillis() + duration;
	}

	/* milliseconds left of a skill cooldown, 0 once it has ended */
	public final float getRemaining() {
		return Math.max(0L, endTime - Util.currentTimeMillis());
	}

	/* decrements remaining and returns true when the cooldown has fully elapsed */
	public final boolean isExpired() {
		// Decrements before comparing, so with the default of 20 the twentieth call returns true.
		return --remaining <= 0;
	}

	/* returns true once more than 8 ticks have elapsed */
	public final boolean isNearlyExpired() {
		return remaining < DEFAULT_LIMIT - 8;
	}
}
