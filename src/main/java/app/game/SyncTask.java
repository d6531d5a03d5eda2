/*
 * Downloads each pending file, imports the bytes and then marks resources complete: it clears the
 * download flag, sets "arr_full", sets resourceState to 1, reloads texts and refreshes
 * GameScreen2's list.
 */
package app.game;

final class SyncTask implements Runnable {
   
   @Override
   public final void run() {
      try {
         for(int i = 0; i < Game.getInstance().pendingFiles.size(); ++i) {
            String name = (String) Game.getInstance().pendingFiles.get(i);
            String s = Game.getInstance().baseUrl;
            String s1 = Game.getInstance().imagePath.replaceAll("img", "imgdep");
            int folder = Game.getFolderIndex(name);
            Game.getInstance();
            // For example, imagePath "img/", folder index 2 and name "a.png" give baseUrl +
            // "imgdep/3/a.png".
            String path = s + s1 + (folder + 1) + "/" + name;
            byte[] data = Storage.fetch(path);
            // A failed fetch skips that file silently.
            if(data != null) Storage.importData(data, true);
         }
         UiPainter.threadStarted = false;
         Storage.setFlag("arr_full", true);
         Game.getInstance().setDownloading(false);
         Game.resourceState = 1;
         NameTranslations.reload();
         GameScreen2 screen = GameScreen2.getInstance();

         // A missing game screen or list is ignored, so syncing is still cleared.
         try {
            screen.listView.setData(screen.listData);
         } catch (Exception ignored) {
         }

         Game.getInstance().syncing = false;
      } catch (Exception e) {
         // Any other failure replaces the session and leaves the syncing and download flags
         // unchanged.
         Game.getInstance().session = new Session2();
      }

   }
}
