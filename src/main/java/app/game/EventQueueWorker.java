/*
 * Runs as an endless background loop that drains CellRenderer.deferredRequests, waiting on
 * CellRenderer.cacheLock while the list is empty and handing each removed request to
 * CellRenderer.loadAndCacheImage.
 */
package app.game;

final class EventQueueWorker implements Runnable {

   @Override
   public final void run() {
      while (true) {
         try {
            while (true) {
               synchronized (CellRenderer.cacheLock) {
                  try {
                     // Waits while the queue is empty, until a notify or for one hour at most.
                     if (CellRenderer.deferredRequests.size() == 0) {
                        CellRenderer.cacheLock.wait(3600000L);
                     }
                  } catch (Exception ex) {
                     Util.logError(ex);
                  }
               }
               // The list is drained outside the lock, one entry at a time from index 0, so
               // requests are loaded front to back.
               while (CellRenderer.deferredRequests.size() > 0)
                  CellRenderer.loadAndCacheImage((CacheFile) CellRenderer.deferredRequests.remove(0));
            }
         } catch (Exception ex) {
            // A failure while loading is logged and the outer loop starts again, so the worker
            // keeps running after a bad request.
            Util.logError(ex);
         }
      }
   }
}
