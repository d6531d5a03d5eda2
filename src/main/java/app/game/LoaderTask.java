/*
 * Runnable that builds a profile packet for SplashScreen.spriteSheet, builds a second one and
 * sends it, logs any exception, and closes the sent packet.
 */
package app.game;

final class LoaderTask implements Runnable {
    final MenuScreen6 screen;
    
    LoaderTask(final MenuScreen6 screen) {
        this.screen = screen;
    }
    
    @Override
    public final void run() {
        Packet buildProfilePacket = null;
        try {
            SplashScreen.spriteSheet = MenuScreen6.buildProfilePacket();
            buildProfilePacket = MenuScreen6.buildProfilePacket();
            buildProfilePacket.send();
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
        finally {
            // Null when building failed, so there is nothing to close.
            if (buildProfilePacket != null) {
                buildProfilePacket.close();
            }
        }
    }
}
