/*
 * Walks a SafeIterableMap's linked nodes from head toward tail and returns the EntryNode objects
 * themselves. isBeforeStart marks that iteration has not begun, and currentNode is the node
 * returned last. When the current node is removed, onNodeRemoved steps back to its predecessor, so
 * the next call to next() returns the removed node's successor. SafeIterableMap.remove calls
 * listeners before unlinking, while previous is still set.
 */
package app.collection;

import java.util.Iterator;

/**
 * 맵의 head에서 next 방향으로 이동을 지원.
 * <p/>
 * 순회 중 현재 노드가 삭제되면 이전 노드로 되돌아가 계속 순회<br/>
 */
public final class AscendingIterator extends IterationListener implements Iterator {

    public EntryNode currentNode;

    public final SafeIterableMap map;

    public boolean isBeforeStart;

    public AscendingIterator(SafeIterableMap map) {
        this.map = map;
        isBeforeStart = true;
    }

    @Override
    public boolean hasNext() {
        if (isBeforeStart) {
            return map.head != null;
        } else {
            return currentNode != null && currentNode.next != null;
        }
    }

    @Override
    public Object next() {
        if (isBeforeStart) {
            isBeforeStart = false;
            currentNode = map.head;
        } else {
            currentNode = currentNode != null ? currentNode.next : null;
        }
        return currentNode;
    }

    @Override
    public void onNodeRemoved(EntryNode node) {
        if (node == currentNode) {
            currentNode = currentNode.previous;
            // Removing the head leaves no predecessor, so iteration restarts from map.head.
            isBeforeStart = currentNode == null;
        }
    }
}
