/*
 * Keeps the suspend state of delegate.a. On resume, l records the result, sets the sign bit of
 * label and calls delegate.a again, passing null and this object.
 */
package app.coroutine;

import a2.t_2;

/**
 * t_2.a 의 suspend 상태를 보관하는 continuation.
 */
public final class DelegateFlowContinuation extends l8.b_2 {
    public Object value;
    public int label;
    public Object element;
    public FlowCollector collector;
    public final t_2 delegate;

    public DelegateFlowContinuation(t_2 delayedAction, l8.b_2 continuation) {
        super(continuation);
        this.delegate = delayedAction;
    }

    @Override
    public final Object l(Object value) {
        label |= Integer.MIN_VALUE;
        this.value = value;
        return delegate.a(null, this);
    }
}
