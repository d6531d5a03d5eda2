/*
 * Plain data holder with public fields and no behaviour.
 */
package app.game;

public final class SpriteFrame {
   public Monster[] frames;
   public short sizeX;
   public short sizeY;
   public ObstacleMap owner;
   public FramePart[] parts;
}
