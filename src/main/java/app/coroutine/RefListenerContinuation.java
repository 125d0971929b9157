/*
 * Stores the state of e2.f_2.k between suspensions. l keeps the resumed value, sets label's sign
 * bit and re-enters e2.f_2.k with this object.
 */
package app.coroutine;

/**
 * e2.f_2.k 의 suspend 상태를 보관하는 continuation.
 */
public final class RefListenerContinuation extends l8.b_2 {
    public s8.l_2 ref;
    public OnItemClickListener owner;
    public Object value;
    public int label;

    @Override
    public final Object l(Object obj) {
        label |= Integer.MIN_VALUE;
        value = obj;
        return e2.f_2.k(null, this);
    }

    public RefListenerContinuation(j8.d_2 continuation) {
        super(continuation);
    }
}
