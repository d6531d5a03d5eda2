package app.game;

final class PreloadTask implements Runnable {
    private boolean started;

    /** Starts loading on its own thread the first time; later calls do nothing. */
    public final synchronized void startLoading() {
        if (started)
            return;
        started = true;
        new Thread(this).start();
    }

    // loads the numbered images from 100 up (missing art comes back as the blank placeholder)
    @Override
    public final void run() {
        int index = 100;

        while (index < 200) {
            try {
                Bitmap image = DrawUtil.loadTexture(String.valueOf(index));
                if (image == null) {
                    break;
                }
                // Texture "N" is stored under key N - 100, so keys start at 0 and at most 100
                // load.
                Analytics.images.put(index - 100, image);
                ++index;
            } catch (Exception exc) {
                break;
            }
        }
    }
}
