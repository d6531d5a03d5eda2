/*
 * Runs a background worker. It waits on UiPainter.workLock, for up to an hour at a time, while the
 * request list is empty, then hands each queued CacheFile in order to UiPainter.fetchCachedImage.
 * After each batch it wakes one thread waiting on cacheLock. Exceptions are logged and the loop
 * never ends.
 */
package app.game;

final class PacketPumpTask implements Runnable {
   @Override
   public final void run() {
      while(true) {
         try {
            while(true) {
               synchronized(UiPainter.workLock) {
                  try {
                     if(UiPainter.requests.size() == 0) {
                        UiPainter.workLock.wait(3600000L);
                     }
                  } catch (Exception e) {
                     Util.logError(e);
                  }
               }

               // The queue is drained outside workLock, so new requests can still be added while
               // images are fetched.
               while(UiPainter.requests.size() > 0) {
                  UiPainter.fetchCachedImage((CacheFile)UiPainter.requests.remove(0));
               }

               synchronized(UiPainter.cacheLock) {
                  UiPainter.cacheLock.notify();
               }
            }
         } catch (Exception e) {
            Util.logError(e);
         }
      }
   }
}
