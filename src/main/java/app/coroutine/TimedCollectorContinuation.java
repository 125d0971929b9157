/*
 * Saved state for TimedCollector.collect. l stores the resumed value, sets label's sign bit and
 * calls delegate.collect(null, this). The collector, Throwable and long slots are never assigned
 * by this class.
 */
package app.coroutine;

/**
 * TimedCollector.collect 의 suspend 상태를 보관하는 continuation.
 */
public final class TimedCollectorContinuation extends l8.b_2 {
    public Object value;
    public int label;
    public TimedCollector owner;
    public FlowCollector collector;
    public Throwable error;
    public long time;
    public final TimedCollector delegate;

    public TimedCollectorContinuation(TimedCollector timedCollector, l8.b_2 continuation) {
        super(continuation);
        this.delegate = timedCollector;
    }

    @Override
    public final Object l(Object value) {
        label |= 0x80000000;
        this.value = value;
        return delegate.collect(null, this);
    }
}
