package engine;

/**
 * The platform the game runs on; Kind names libGDX's application types.
 */
public final class Platform {
	public static final class Kind extends net.PlatformKind {
	}
}
