package app.game;

/**
 * Plain data holder; nothing validates the fields.
 */
public final class ResourceInfo {
   public int width;
   public int height;
   public String name;
   public String path;
}
