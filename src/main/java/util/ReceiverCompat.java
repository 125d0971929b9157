package util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * Receiver registration with the export flag that Android 12 and later require.
 */
public final class ReceiverCompat {

    private ReceiverCompat() {}

    /** Broadcasts from outside the app are received too. */
    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Any app on the device can deliver to this receiver, so the filter's actions can be
        // triggered from outside the app.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    /** Only the app's own broadcasts are received. */
    public static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /** The screens' "board.edit" receivers, which hear only the app's own broadcast. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // This uses the same flag as registerNotExported, so broadcasts from other apps never
        // reach these receivers.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
