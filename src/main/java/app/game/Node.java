package app.game;

/**
 * A kind tag plus child frames; nothing here constrains either field.
 */
public final class Node {
   public byte kind;
   public FrameData2[] children;
}
