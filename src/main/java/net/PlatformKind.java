package net;

import com.badlogic.gdx.Application.ApplicationType;

/**
 * The kinds of platform the game runs on: libGDX's application types under the names the game's
 * code spells them with (PlatformKind.Desktop, PlatformKind.Kind.Desktop, .Kinds, .Type, .PlatformType).
 */
public class PlatformKind {
	public static final ApplicationType Desktop = ApplicationType.Desktop;
	public static final ApplicationType Android = ApplicationType.Android;
	public static final ApplicationType iOS = ApplicationType.iOS;

	public static final class Kind extends PlatformKind {
	}

	public static final class Kinds extends PlatformKind {
	}

	public static final class Type extends PlatformKind {
	}

	public static final class PlatformType extends PlatformKind {
	}
}
