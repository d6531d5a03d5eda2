/*
 * Background loop that, while its connection is running, dispatches reads from the connection's
 * reader and polls every 500 ms while there is no reader.
 */
package app.game;

final class QueueWorker extends Thread {
   final Connection owner;

   QueueWorker(Connection owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      while(this.owner.running) {
         try {
            if (this.owner.reader != null) {
               this.owner.waiting = false;
               Connection.dispatchRead(this.owner, this.owner.reader, false);
            } else {
               Util.sleep(500L);
            }
         } catch (Exception e) {
            // Any failure disconnects the owner.
            this.owner.disconnect();
            Thread.currentThread().interrupt();
         }
      }
   }
}
