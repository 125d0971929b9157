/*
 * Single-argument callback with three behaviours chosen by kind, using owner and future
 * differently in each. Kind 0 takes a ConstraintState, calls b(null) on the q0_2 owner, then hands
 * the state to m on future. Kind 1 removes a TaskRunnable from the owner's q. Any other kind takes
 * a Throwable: if it is a w1.r_2, its b code is stored once in the owner's c; then future is
 * cancelled. NetworkCallbackUnregister uses instances as listener-map keys.
 */
package app.work.constraints;

import z8.q0_2;

import app.leave.TaskRunnable;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class WorkerCallbackHandler extends Lambda implements Function1 {
    public final int kind;
    public final Object owner;
    public final Object future;

    public WorkerCallbackHandler(Object obj, int i, Object obj2) {
        super(1);
        this.kind = i;
        this.owner = obj;
        this.future = obj2;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                ConstraintState state = (ConstraintState) obj;
                // Rejects a null state before either call runs, so neither side effect happens for
                // null.
                Intrinsics.checkNotNullParameter(state, "it");
                ((q0_2) this.owner).b(null);
                ((b9.r_2) ((b9.s_2) this.future)).m(state);
                return Unit.INSTANCE;
            case 1:
                ((a9.c_2) this.owner).q.removeCallbacks((TaskRunnable) this.future);
                return Unit.INSTANCE;
            default:
                Throwable th = (Throwable) obj;
                if (th instanceof w1.r_2) {
                    v1.r_2 target = (v1.r_2) this.owner;
                    // e.g. a w1.r_2 with b 5 moves c from -256 to 5; a later one with b 7 finds 5
                    // and leaves it alone.
                    int i = ((w1.r_2) th).b;
                    // Only replaces the value while it is still the initial -256
                    target.c.compareAndSet(-256, i);
                }
                ((z4.a_2) this.future).cancel(false);
                return Unit.INSTANCE;
        }
    }
}
