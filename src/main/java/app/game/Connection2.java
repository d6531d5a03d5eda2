/*
 * Opens a TCP client socket through libGDX with a 20-second connect timeout and keep-alive; a
 * failure is logged and leaves socket null. close releases the input stream, then the socket, each
 * only if non-null, and ignores errors.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;
import java.io.InputStream;

public final class Connection2 {
   Socket socket;
   InputStream input;

   public Connection2(String host, int port) {
      try {
         SocketHints hints = new SocketHints();
         hints.connectTimeout = 20000;
         hints.keepAlive = true;
         this.socket = Gdx.net.newClientSocket(Net.Protocol.TCP, host, port, hints);
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   public final void close() {
      try {
         if(this.input != null) {
            this.input.close();
         }

         if(this.socket != null) {
            this.socket.dispose();
         }
      } catch (Exception e) {
      }

   }
}
