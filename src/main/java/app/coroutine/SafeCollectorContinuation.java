/*
 * Keeps the state of SafeCollector.emit for one owner. l stores the result, sets label's sign bit
 * and continues by calling owner.emit(null, this).
 */
package app.coroutine;

/**
 * SafeCollector.emit 의 suspend 상태를 보관하는 continuation.
 */
public final class SafeCollectorContinuation extends l8.b_2 {
    public Object value;
    public int label;
    public final SafeCollector owner;

    public SafeCollectorContinuation(SafeCollector owner, l8.b_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object l(Object value) {
        label |= Integer.MIN_VALUE;
        this.value = value;
        return owner.emit(null, this);
    }
}
