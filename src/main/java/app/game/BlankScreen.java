/*
 * Level screen whose painting only delegates to Util.paintBlank.
 */
package app.game;

public final class BlankScreen extends LevelScreen {
   @Override
   public final void paint(Graphics graphics) {
      Util.paintBlank();
   }
}
