/*
 * Static wrappers, each forwarding to one newer Android API: the SDK extension version,
 * window-insets animation objects, process exit history, window decor fitting, and an
 * insets-builder setter. One method has an empty body.
 */
package app.work.constraints;

import android.app.ActivityManager;
import android.graphics.Insets;
import android.os.ext.SdkExtensions;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

import java.util.List;

public abstract class WindowInsetsHelper {
    public static int sdkExtensionVersion30() {
        // Asks for the extension version of API level 30.
        return SdkExtensions.getExtensionVersion(30);
    }

    public static WindowInsetsAnimation.Bounds createBounds(Insets lowerBound, Insets upperBound) {
        // The two insets set the lower and upper limits for the animation.
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }

    public static WindowInsetsAnimation createInsetsAnimation(int i, Interpolator interpolator, long j) {
        WindowInsetsAnimation windowInsetsAnimation = new WindowInsetsAnimation(i, interpolator, j);
        return windowInsetsAnimation;
    }

    public static List getHistoricalExitReasons(ActivityManager activityManager) {
        // A null package, pid 0 and max 0 ask for the calling package's records across all its
        // processes, with no limit on count.
        return activityManager.getHistoricalProcessExitReasons(null, 0, 0);
    }

    public static void noOp() {
    }

    public static void disableDecorFitsSystemWindows(Window window) {
        // With false, content is laid out behind the system bars, and the app must then handle
        // insets itself.
        window.setDecorFitsSystemWindows(false);
    }

    public static void setInsets(WindowInsets.Builder builder, int typeMask, Insets insets) {
        // Sets insets for the window-inset types given in typeMask.
        builder.setInsets(typeMask, insets);
    }
}
