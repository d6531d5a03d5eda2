/*
 * Callbacks for connection events: packets received, connect, disconnect and errors.
 */
package app.game;

public interface Listener {
   void onPacket(Packet packet);

   void onConnect();

   void onDisconnect();

   void onError();
}
