package app.game;

import java.io.InputStream;

public final class Connection2 {
   l.c_2 socket;
   InputStream input;

   public Connection2(String host, int port) {
      try {
         l.d_2 hints = new l.d_2();
         hints.a = 20000;
         hints.f = true;
         this.socket = b.i_2.f.b(b.p_2.a_2.TCP, host, port, hints);
      } catch (Exception e) {
         // A failed open is only logged and leaves socket null. close() allows for this.
         Util.logError(e);
      }

   }

   public final void close() {
      try {
         if(this.input != null) {
            // The input is closed before the socket is disposed. Any errors during closing are
            // ignored.
            this.input.close();
         }

         if(this.socket != null) {
            this.socket.dispose();
         }
      } catch (Exception e) {
      }

   }
}
