/*
 * Holds the saved state of i9.j_2.k between suspensions. l stores the resumed value, sets label's
 * sign bit and calls i9.j_2.k again with this object.
 */
package app.coroutine;

import b9.u_2;

/**
 * i9.j_2.k 의 suspend 상태를 보관하는 continuation.
 */
public final class ChannelConsumer extends l8.b_2 {
    public FlowCollector collector;
    public u_2 channel;
    public b9.a_2 job;
    public boolean closed;
    public Object value;
    public int label;

    @Override
    public final Object l(Object obj) {
        label |= Integer.MIN_VALUE;
        value = obj;
        return i9.j_2.k(null, null, false, this);
    }

    public ChannelConsumer(j8.d_2 continuation) {
        super(continuation);
    }
}
