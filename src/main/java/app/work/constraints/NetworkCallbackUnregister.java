/*
 * Function object that undoes a network-callback registration in one of two modes chosen by kind.
 * Kind 0 unregisters one callback, but only if the BooleanRef in state is set. Any other kind
 * removes a WorkerCallbackHandler from SharedNetworkCallback's listener map under its lock. When
 * that empties the map, it unregisters the shared callback and clears the cached state and
 * registered flag. Both modes return Unit.
 */
package app.work.constraints;

import android.net.ConnectivityManager;

import java.io.Serializable;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import v1.s_2;

public final class NetworkCallbackUnregister extends Lambda implements Function0 {
    /**
     * Decides the branch in invoke, 0 for a single callback and anything else for the shared one,
     * and so how state and $networkCallback are cast.
     */
    public final int kind;
    /**
     * A Ref.BooleanRef when kind is 0 and a WorkerCallbackHandler otherwise; the wrong type fails
     * with ClassCastException in invoke.
     */
    public final Serializable state;
    public final ConnectivityManager $connectivityManager;
    public final ConnectivityManager.NetworkCallback $networkCallback;

    public NetworkCallbackUnregister(Serializable serializable, ConnectivityManager connectivityManager, ConnectivityManager.NetworkCallback networkCallback, int i) {
        super(0);
        this.kind = i;
        this.state = serializable;
        this.$connectivityManager = connectivityManager;
        this.$networkCallback = networkCallback;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // The flag is read at call time, so a callback whose flag was never set is left
                // alone; ConnectivityManager throws when asked to unregister a callback it does
                // not hold.
                if (((Ref.BooleanRef) this.state).element) {
                    s_2.e().a(ConstraintTrackerUtils.TAG, "NetworkRequestConstraintController unregister callback");
                    this.$connectivityManager.unregisterNetworkCallback((ConnectivityManager.NetworkCallback) this.$networkCallback);
                }
                return Unit.INSTANCE;
            default:
                Object lock = SharedNetworkCallback.lock;
                WorkerCallbackHandler workerCallbackHandler = (WorkerCallbackHandler) this.state;
                ConnectivityManager connectivityManager = this.$connectivityManager;
                SharedNetworkCallback sharedCallback = (SharedNetworkCallback) this.$networkCallback;
                // Removal, the emptiness check and the reset happen as one step for any code that
                // takes the same lock.
                synchronized (lock) {
                    Map map = SharedNetworkCallback.listeners;
                    map.remove(workerCallbackHandler);
                    // The shared callback is dropped once its last listener is gone
                    if (map.isEmpty()) {
                        s_2.e().a(ConstraintTrackerUtils.TAG, "NetworkRequestConstraintController unregister shared callback");
                        connectivityManager.unregisterNetworkCallback(sharedCallback);
                        // No stale state is left behind, and the shared callback is marked as not
                        // registered.
                        SharedNetworkCallback.cachedState = null;
                        SharedNetworkCallback.registered = false;
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
