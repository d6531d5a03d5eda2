/*
 * Checks whether each server in one group answers at its host and port, and sets its status to the
 * reachable or unreachable label. The group is the one at index list.count of the list box.
 */
package app.game;

import app.text.Resources;

final class FlagUpdater implements Runnable {
    final ServerListScreen owner;
    
    FlagUpdater(final ServerListScreen owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        final ServerListScreen owner = this.owner;
        final ItemGroup group = ServerListScreen.getGroups(this.owner)[ServerListScreen.getListBox(owner).list.count];
        for (int i = 0; i < group.items.length; ++i) {
            final ServerEntry serverEntry = group.items[i];
            serverEntry.status = (Util.isReachable(serverEntry.host, serverEntry.port) ? Resources.NameTranslations.reachableLabel : Resources.NameTranslations.unreachableLabel);
        }
    }
}
