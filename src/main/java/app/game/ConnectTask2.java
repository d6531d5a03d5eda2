/*
 * Opens the game connection on a background thread. It builds a Connection2, wraps the socket
 * streams in the client's writer and reader, and waits until both client I/O threads are alive
 * before waking any thread blocked on client.lock. It then sends an identity and a packet with
 * client and screen details, and starts the session. Any exception closes the client and sets this
 * thread's interrupt flag.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Application.ApplicationType;

final class ConnectTask2 implements Runnable {
   final Connection client;
   final String host;
   final int port;

   ConnectTask2(Connection client, String host, int port) {
      this.client = client;
      this.host = host;
      this.port = port;
   }

   @Override
   public final void run() {
      try {
         client.connection = new Connection2(host, port);
         client.writer = new ByteWriter(new DataOutputStream(client.connection.socket.getOutputStream()));
         client.connection.input = client.connection.socket.getInputStream();
         client.reader = new DataReader(new DataInputStream(client.connection.input));
         // A client that was disabled while the socket opened is closed before any data is sent.
         if (!client.enabled) {
            client.close();
            return;
         }

         // wait until both I/O threads are running
         for(; client.readThread == null || !client.readThread.isAlive() || client.writeThread == null || !client.writeThread.isAlive(); Util.sleep(100L)) {
         }

         // waiting is cleared before notify is called under the lock, so a thread that checks it
         // after waking sees false.
         Util.sleep(100L);
         client.waiting = false;
         synchronized(client.lock) {
            client.lock.notify();
         }

         String binary;
         if (Session.get().isLoggedIn()) {
            // Logged-in desktop clients append a random 15-character value to the token and device
            // id; it is stored and reused on later connects.
            if (Gdx.app.getType() == ApplicationType.Desktop) {
               binary = Storage.getString("arr_binary");
               if (binary == null || binary.length() == 0) {
                  binary = Util.randomString(15);
                  Storage.putString("arr_binary", binary);
               }
               Connection.sendIdentity(client, Session.get().getToken() + Session.get().getDeviceId() + binary);
            } else {
               Connection.sendIdentity(client, Session.get().getToken());
            }
         } else {
            // Without a login, the device id alone is sent as the identity.
            Connection.sendIdentity(client, Session.get().getDeviceId());
         }

         Game game = Game.getInstance();
         Packet packet = new Packet((byte)-113);
         packet.writeByte(game.clientVersion);
         // Legacy clients report subtype 5 whatever clientSubtype holds.
         if (game.legacyClient) {
            packet.writeByte(5);
         } else {
            packet.writeByte(game.clientSubtype);
         }
         packet.writeInt(game.screenWidth);
         packet.writeInt(game.screenHeight);
         packet.writeByte(game.languageId);
         packet.writeByte(ConfigStore.getInstance().getByte(2));
         packet.writeByte(game.serverId);
         client.send(packet);
         client.session.start();
      } catch (Exception e) {
         client.close();
         Thread.currentThread().interrupt();
      }
   }

}
