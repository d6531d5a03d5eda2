/*
 * Runs a reload step: refresh font flags, reload the game with the forced flag, then load and
 * clear icons.
 */
package app.game;

final class ReloadTask implements Runnable {
    final Game game;
    final boolean forced;

    ReloadTask(final Game game, final boolean forced) {
        this.game = game;
        this.forced = forced;
    }

    @Override
    public final void run() {
        TextRenderer.refreshFontFlags();
        this.game.reload(this.forced);
        Icons.load();
        Icons.clear();
    }
}
