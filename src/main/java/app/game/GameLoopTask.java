package app.game;

final class GameLoopTask implements Runnable {
  final GameScreen owner;

  GameLoopTask(final GameScreen owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    try {
      // Renders until the owner goes inactive. An exception is logged and ends the loop.
      while (GameScreen.isActive(this.owner)) {
        GameScreen.renderNow(this.owner, false);
      }
    } catch (Exception e) {
      Util.logError(e);
    }
  }
}
