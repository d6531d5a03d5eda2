/*
 * Calls GameScreen.runFrame for its owner repeatedly while GameScreen.isShown is true; an
 * exception ends the loop and is logged.
 */
package app.game;

final class GameLoopTask implements Runnable {
  final GameScreen owner;

  GameLoopTask(final GameScreen owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    try {
      while (GameScreen.isShown(this.owner)) {
        GameScreen.runFrame(this.owner, false);
      }
    } catch (Exception e) {
      Util.logError(e);
    }
  }
}
