/*
 * Tracks first, last and a size count over caller-owned Nodes, chaining them through the nodes'
 * own prev and next fields. A node can therefore belong to only one list at a time, and removal
 * takes constant time given the node.
 */
package d.b.a.a.b.concurrent;

/**
 * A doubly linked list whose nodes are created and held by the caller.
 */
public final class IntrusiveList<E> {

    private Node<E> first;
    private Node<E> last;
    private int size = 0;

    /**
     * Expects a node whose links are null, as new and removed nodes have, because e.next is not
     * cleared here.
     */
    public void addLast(Node<E> e) {
        Node<E> last = this.last;
        if (last != null) {
            last.next = e;
            e.prev = last;
        } else {
            first = e;
        }
        this.last = e;
        e.linked = true;
        ++size;
    }

    /**
     * Only forgets the ends and the count; the nodes keep their prev, next and linked values.
     */
    public void clear() {
        first = null;
        last = null;
        size = 0;
    }

    public Node<E> getFirst() {
        return first;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Returns the successor so a loop can keep walking while it removes; for example, removing B
     * from A, B, C joins A to C and returns C. The node must belong to this list.
     */
    public Node<E> remove(Node<E> node) {
        Node<E> prev = node.prev;
        Node<E> next = node.next;

        if (next != null) {
            next.prev = prev;
            node.next = null;
        } else {
            last = prev;
        }

        if (prev != null) {
            prev.next = next;
            node.prev = null;
        } else {
            first = next;
        }

        node.linked = false;
        --size;
        // Clamped so the count never drops below zero.
        if (size < 0) {
            size = 0;
        }
        return next;
    }

    public int getSize() {
        return size;
    }

    public static final class Node<E> {

        public Node<E> prev = null;
        public Node<E> next = null;
        public boolean linked = false;
        public final E item;

        public Node(E item) {
            this.item = item;
        }
    }
}
