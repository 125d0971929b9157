/*
 * Starts constraint tracking for one n_2. trackConstraints wraps the adapter, work item and
 * listener in a ConstraintTrackingBlock, hands it to z8.u_2.l together with z8.u_2.a applied to
 * the dispatcher, and returns the resulting q0_2.
 */
package app.work.constraints;

import z8.q0_2;

import app.adapter.DelegatingAdapter;
import app.util.n_2;
import kotlin.jvm.internal.Intrinsics;
import v1.s_2;

public abstract class ConstraintTrackerUtils {
    public static final String TAG;

    static {
        // Computed once at class load; NetworkCallbackUnregister logs under this tag.
        String tag = s_2.g("WorkConstraintsTracker");
        Intrinsics.checkNotNullExpressionValue(tag, "tagWithPrefix(\"WorkConstraintsTracker\")");
        TAG = tag;
    }

    public static final q0_2 trackConstraints(DelegatingAdapter delegatingAdapter, n_2 workSpec, z8.q_2 dispatcher, ConstraintListener constraintListener) {
        Intrinsics.checkNotNullParameter(delegatingAdapter, "<this>");
        Intrinsics.checkNotNullParameter(dispatcher, "dispatcher");
        Intrinsics.checkNotNullParameter(constraintListener, "listener");
        return z8.u_2.l(z8.u_2.a(dispatcher), null, 0, new ConstraintTrackingBlock(delegatingAdapter, workSpec, constraintListener, null, 1), 3);
    }
}
