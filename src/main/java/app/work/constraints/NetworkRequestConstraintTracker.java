/*
 * e_2 implementation for a network-request constraint. b decides whether a work item carries such
 * a request, a refuses to answer for those items, and c wraps a ConstraintTrackingBlock over the
 * given constraints in a c_2.
 */
package app.work.constraints;

import android.net.ConnectivityManager;

import b2.e_2;
import app.coroutine.c_2;
import app.util.n_2;
import kotlin.jvm.internal.Intrinsics;
import v1.d_2;

public final class NetworkRequestConstraintTracker implements e_2 {
    public final ConnectivityManager connectivityManager;

    public NetworkRequestConstraintTracker(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    @Override
    public final boolean a(n_2 workSpec) {
        // Throws for every work item that b accepts; for any other item it returns false.
        if (b(workSpec)) {
            throw new IllegalStateException("isCurrentlyConstrained() must never be called onNetworkRequestConstraintController. isCurrentlyConstrained() is called only on older platforms where NetworkRequest isn't supported");
        }
        return false;
    }

    @Override
    public final boolean b(n_2 workSpec) {
        Intrinsics.checkNotNullParameter(workSpec, "workSpec");
        // An item applies here exactly when workSpec.j.a() is non-null.
        return workSpec.j.a() != null;
    }

    @Override
    public final c_2 c(d_2 constraints) {
        Intrinsics.checkNotNullParameter(constraints, "constraints");
        ConstraintTrackingBlock block = new ConstraintTrackingBlock(constraints, this, null, 0);
        // The block gets this tracker and kind 0; j8.j_2.b, -2 and 1 are fixed arguments to c_2.
        return new c_2(block, j8.j_2.b, -2, 1);
    }
}
