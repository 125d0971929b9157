/*
 * Visits nodes from start through end inclusive, following next when direction is 0 and previous
 * otherwise. nextNode is what next() returns, and reaching end or a null end stops iteration.
 * SafeIterableMap calls onNodeRemoved before unlinking a node, so this class can still follow that
 * node's links to correct nextNode and end.
 */
package app.collection;

import java.util.Iterator;

/**
 * start부터 end까지 노드를 순회. direction이 0이면 next 방향, 그 외에는 previous 방향.
 * 순회 중 노드가 삭제되면 onNodeRemoved에서 위치를 보정.
 */

public final class SafeIterator extends IterationListener implements Iterator {
    public EntryNode nextNode;

    public EntryNode end;

    public final int direction;

    public SafeIterator(EntryNode start, EntryNode end, int direction) {
        this.direction = direction;
        this.end = end;
        nextNode = start;
    }

    @Override
    public void onNodeRemoved(EntryNode node) {
        // Removing the one node that is both the next and the last to visit ends iteration.
        if (end == node && node == nextNode) {
            nextNode = null;
            end = null;
        }

        if (end == node) {
            // A removed end moves one step back toward start, so the visited range shrinks by that
            // node.
            end = (direction == 0) ? end.previous : end.next;
        }

        if (nextNode == node) {
            // A removed next node is skipped by advancing past it, unless it was the end.
            nextNode = nextNode == end || end == null ? null : forward(nextNode);
        }
    }

    public EntryNode forward(EntryNode node) {
        return (direction == 0) ? node.next : node.previous;
    }

    @Override
    public boolean hasNext() {
        return nextNode != null;
    }

    @Override
    public Object next() {
        EntryNode result = nextNode;
        nextNode = nextNode == end || end == null ? null : forward(nextNode);
        return result;
    }
}
