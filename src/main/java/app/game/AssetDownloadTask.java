/*
 * Downloads one cache file on a worker thread from the URL built from the CDN base, CDN path, the
 * file's version plus one, and its name. It unpacks the bytes and refreshes the icons or font
 * flags that depend on that file. It then records the byte length, marks the entry downloaded and
 * notifies the owning SaveScreen. A null download reports failure, and any exception replaces the
 * game's save screen with a new one.
 */
package app.game;

final class AssetDownloadTask
    implements Runnable
{
    final SaveScreen owner;
    final CacheFile entry;

    AssetDownloadTask(SaveScreen savescreen, CacheFile resourceentry)
    {
        owner = savescreen;
        entry = resourceentry;
    }

    @Override
    public final void run()
    {
        try
        {
            byte abyte0[] = Storage.loadBytes((new StringBuilder()).append(Game.getInstance().cdnUrl).append(Game.getInstance().cdnPath).append(Game.versionOf(entry.fileName) + 1).append("/").append(entry.fileName).toString());
            if (abyte0 == null)
            {
                SaveScreen.onDownloadFailed(owner);
            } else
            {
                Storage.extractFile(abyte0, false);
                if (entry.fileName.contains("Client"))
                    IconRenderer.reloadClientIcons();
                else
                if (entry.fileName.contains("Char"))
                    IconRenderer.reloadCharIcons();
                else
                if (entry.fileName.contains("font"))
                    TextRenderer.refreshFontFlags();
                // The stored length is keyed by "arr_check_" plus the entry's index as an int, for
                // example "arr_check_7". The entry is flagged as downloaded only after extraction
                // and any refresh have finished without throwing.
                Storage.saveLength((new StringBuilder()).append("arr_check_").append((int)entry.index).toString(), abyte0.length);
                entry.downloaded = true;
                SaveScreen.onDownloadDone(owner);
            }
        }
        catch (Exception exception)
        {
            Game.getInstance().saveScreen = new SaveScreen();
        }
    }
}
