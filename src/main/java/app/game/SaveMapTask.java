/*
 * Reads an item's file from the game data directory. On success it copies the file to the item's
 * path unless "arr_savemap" exists, then records the byte length, marks the game busy and the item
 * downloaded, and notifies the owner. A null read reports failure. Any exception installs a new
 * SaveScreen.
 */
package app.game;

final class SaveMapTask implements Runnable {
    final SaveScreen owner;
    final CacheFile item;

    SaveMapTask(SaveScreen owner, CacheFile item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        try {
            byte[] data = Storage.readBytes(Game.getInstance().dataDir + item.fileName);
            if (data == null) {
                SaveScreen.onLoadFailed(owner);
            } else {
                if (!Storage.exists("arr_savemap")) {
                    Storage.write(item.path, data);
                }
                // The key uses the item index cast to int, so index 3 gives "arr_check_3".
                Storage.saveCheck("arr_check_" + (int) item.index, data.length);
                Game.getInstance().setBusy(true);
                item.downloaded = true;
                SaveScreen.onLoadSucceeded(owner);
            }
        } catch (Exception e) {
            Game.getInstance().saveScreen = new SaveScreen();
        }
    }
}
