/*
 * Keeps entries as a doubly linked chain of EntryNode from head to tail, with size counting them,
 * and lets entries be removed while they are being iterated. Each iterator() call registers the
 * new SafeIterator as a key of a WeakHashMap, so it keeps getting notices only while something
 * else still holds it. remove() notifies every registered listener before unlinking, while the
 * node's links are still intact. Lookups scan the chain with key.equals, so removal takes time
 * linear in size.
 */
package app.collection;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class SafeIterableMap implements Iterable {
    public EntryNode head;
    public EntryNode tail;

    /**
     * 순회 중인 이터레이터 목록 (노드 삭제 통지용)
     */
    public final WeakHashMap iterationListeners = new WeakHashMap();

    public int size = 0;

    /**
     * key에 해당하는 노드를 찾음. 없으면 null
     */
    public EntryNode findNode(Object key) {
        EntryNode iterator = head;
        // The first node from head whose key equals the argument wins; if several nodes share a
        // key, only the earliest is ever found.
        while (iterator != null && !iterator.key.equals(key)) {
            iterator = iterator.next;
        }
        return iterator;
    }

    public Object remove(Object key) {
        EntryNode toRemove = findNode(key);
        if (toRemove == null) {
            return null;
        }
        size--;
        // Listeners run before the links change so they can step to toRemove.previous or
        // toRemove.next.
        if (!iterationListeners.isEmpty()) {
            for (Object iter : iterationListeners.keySet()) {
                ((IterationListener) iter).onNodeRemoved(toRemove);
            }
        }

        // For a chain A, B, C, removing A makes B the head and clears B.previous; removing C makes
        // B the tail.
        if (toRemove.previous != null) {
            toRemove.previous.next = toRemove.next;
        } else {
            head = toRemove.next;
        }

        if (toRemove.next != null) {
            toRemove.next.previous = toRemove.previous;
        } else {
            tail = toRemove.previous;
        }
        // Clearing the links stops a removed node that is still held elsewhere from pointing back
        // into the chain.
        toRemove.next = null;
        toRemove.previous = null;
        return toRemove.value;
    }


    /**
     * head부터 tail 순서로 순회하는 이터레이터를 돌려줌.
     */

    @Override
    public final Iterator iterator() {
        SafeIterator iterator = new SafeIterator(head, tail, 0);
        // Only the key set of iterationListeners is read; Boolean.FALSE is just a value to store.
        iterationListeners.put(iterator, Boolean.FALSE);
        return iterator;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        // This also registers an iterator as a listener, like any other iterator() call.
        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            builder.append(((Map.Entry) iterator.next()).toString());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }

        builder.append("]");
        return builder.toString();
    }

    /*
     *  두 맵을 비교
     *
     */
    @Override
    public final boolean equals(Object obj) {

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap map = (SafeIterableMap) obj;
        // Different sizes reject at once; equal sizes are then compared pair by pair in chain
        // order.
        if (size != map.size) {
            return false;
        }
        Iterator iterator1 = iterator();
        Iterator iterator2 = map.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Map.Entry next1 = (Map.Entry) iterator1.next();
            Object next2 = iterator2.next();
            if ((next1 == null && next2 != null)
                    || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }
        // Equal only if both iterators ran out together.
        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    @Override
    public final int hashCode() {
        int h = 0;
        Iterator i = iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            // Summing the entry hashes ignores order; for example, entries hashing to 3 and 5 give
            // 8 either way.
            h += entry.hashCode();
        }
        return h;
    }
}
