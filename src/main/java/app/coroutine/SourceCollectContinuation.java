/*
 * Carries the suspend state of s_2.a for its delegate. l records the result, sets bit 0x80000000
 * of label and resumes through delegate.a(null, this).
 */
package app.coroutine;

import a2.s_2;

/**
 * s_2.a 의 suspend 상태를 보관하는 continuation.
 */
public final class SourceCollectContinuation extends l8.b_2 {
    public d9.n_2 owner;
    public Object value;
    public int label;
    public final s_2 delegate;

    public SourceCollectContinuation(s_2 delegate, l8.b_2 continuation) {
        super(continuation);
        this.delegate = delegate;
    }

    @Override
    public final Object l(Object value) {
        label |= 0x80000000;
        this.value = value;
        return delegate.a(null, this);
    }
}
