/*
 * Holds the state of SuspendOwner.collectTo across suspension. l saves the resumed value, sets
 * label's top bit 0x80000000 and re-enters owner.collectTo with null and this object.
 */
package app.coroutine;

import b9.s_2;

/**
 * SuspendOwner.collectTo 의 suspend 상태를 보관하는 continuation.
 */
public final class SuspendOwnerContinuation extends l8.b_2 {
    public s_2 delegate;
    public Object value;
    public int label;
    public final SuspendOwner owner;

    public SuspendOwnerContinuation(SuspendOwner owner, l8.b_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object l(Object value) {
        label |= 0x80000000;
        this.value = value;
        return owner.collectTo(null, this);
    }
}
