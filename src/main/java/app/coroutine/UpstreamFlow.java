/*
 * Wraps each incoming collector in a SafeCollector and collects the upstream Flow into that
 * wrapper.
 */
package app.coroutine;

public final class UpstreamFlow implements Flow {
    public final Flow upstream;

    public UpstreamFlow(Flow upstream) {
        this.upstream = upstream;
    }

    @Override
    public final Object collect(FlowCollector collector, l8.b_2 continuation) {
        Object coroutineSuspendedObject;
        Object completed;
        // Each collect call creates a fresh holder with field b set to d9.l_2.a and hands it to
        // the SafeCollector.
        s8.l_2 completedRoot = new s8.l_2();
        completedRoot.b = d9.l_2.a;
        SafeCollector safeCollector = new SafeCollector(this, completedRoot, collector);
        completed = upstream.collect(safeCollector, continuation);
        coroutineSuspendedObject = k8.a_2.COROUTINE_SUSPENDED;
        // If upstream finished without suspending, g8.i_2.a is returned; otherwise the suspended
        // marker is passed up.
        if (completed != coroutineSuspendedObject) {
            return g8.i_2.a;
        }
        return completed;
    }
}
