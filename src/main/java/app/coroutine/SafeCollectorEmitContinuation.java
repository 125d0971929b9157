/*
 * Saved state for SafeCollector.emit, bound to delegate. l stores the resumed value, sets label's
 * sign bit and calls delegate.emit(null, this).
 */
package app.coroutine;

/**
 * SafeCollector.emit 의 suspend 상태와 호출한 collector 를 보관하는 continuation.
 */
public final class SafeCollectorEmitContinuation extends l8.b_2 {
    /**
     * Mutable and never assigned in this class, unlike delegate, which is fixed at construction.
     */
    public SafeCollector owner;
    public Object value;
    public int label;
    public final SafeCollector delegate;

    public SafeCollectorEmitContinuation(SafeCollector safeCollector, l8.b_2 continuation) {
        super(continuation);
        this.delegate = safeCollector;
    }

    @Override
    public final Object l(Object value) {
        label |= Integer.MIN_VALUE;
        this.value = value;
        return delegate.emit(null, this);
    }
}
