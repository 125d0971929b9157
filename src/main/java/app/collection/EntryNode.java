/*
 * A doubly linked node that SafeIterableMap chains through next and previous, holding one key and
 * value pair. Key and value are final and setValue always throws, so only the links ever change.
 * equals and hashCode use only key and value, following the Map.Entry formula, so nodes in
 * different positions can be equal. Both call methods on key and value, so they expect non-null
 * ones.
 */
package app.collection;

import java.util.Map;

/**
 * 항목 저장
 */
public final class EntryNode implements Map.Entry {
    public EntryNode next;
    public EntryNode previous;
    public final Object key;
    public final Object value;

    public EntryNode(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return value;
    }

    /**
     * @throws UnsupportedOperationException 엔트리 수정 시
     */
    @Override
    public Object setValue(Object o) {
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof EntryNode)) {
            return false;
        }
        EntryNode p = (EntryNode) obj;
        return key.equals(p.key) && value.equals(p.value);
    }

    @Override
    public int hashCode() {

        return key.hashCode() ^ value.hashCode();
    }
}
