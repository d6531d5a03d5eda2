/*
 * Calls buildSaveRecord twice on the owner: the first result goes to SplashScreen.spriteSheet, the
 * second is sent, and that packet is closed even when sending throws.
 */
package app.game;

final class ConnectTask implements Runnable {
  final LoginScreen2 owner;

  ConnectTask(final LoginScreen2 owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    Packet packet = null;
    try {
      SplashScreen.spriteSheet = this.owner.buildSaveRecord();
      packet = this.owner.buildSaveRecord();
      packet.send();
    } catch (Exception e) {
      Util.logError(e);
    } finally {
      if (packet != null) {
        packet.close();
      }
    }
  }
}
