package loading;

import android.app.Activity;

/**
 * Holds the QR code screen for the lifetime of its scanner; the screen drops it in onDestroy.
 */
public final class Loader {
    /**
     * This is the only state kept. It holds the screen until the Loader itself is dropped.
     */
    public final Activity activity;

    public Loader(Activity activity) {
        this.activity = activity;
    }
}
