package app.game;

public final class Cooldown {
	public static int DEFAULT_LIMIT;
	public Ability owner;
	public Entity target;
	public int remaining;

	static {
		DEFAULT_LIMIT = 20;
	}

	public Cooldown(Ability owner, Entity target) {
		this.owner = owner;
		this.target = target;
		remaining = DEFAULT_LIMIT;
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
