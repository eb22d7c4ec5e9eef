/*
 * Array-backed double-ended queue whose capacity starts at 16 and only doubles, so it stays a
 * power of two and indices wrap with a mask. head is the first element and tail the next free
 * slot. head equal to tail means empty, because both add methods grow as soon as an insertion
 * makes them meet.
 */
package d.b.a.a.b.concurrent;

public final class CircularDeque<E> {

    private int head;
    private int tail;
    private E[] elements;

    @SuppressWarnings("unchecked")
    public CircularDeque() {
        head = 0;
        tail = 0;
        elements = (E[]) new Object[16];
    }

    private void grow() {
        E[] oldElements = this.elements;
        int oldCapacity = oldElements.length;
        // For example, with capacity 16 and head 5, slots 5 to 15 move to 0 to 10, then slots 0 to
        // 4 move to 11 to 15. The old array was full, so tail becomes 16.
        int headDiff = oldCapacity - head;
        int newCapacity = oldCapacity << 1;
        Object[] newElements = new Object[newCapacity];

        System.arraycopy(oldElements, head, newElements, 0, headDiff);
        System.arraycopy(oldElements, 0, newElements, headDiff, head);
        this.elements = (E[]) newElements;
        head = 0;
        tail = oldCapacity;
    }

    public void addFirst(E element) {
        E[] elems = elements;
        int h = head = (head - 1) & (elems.length - 1);
        elems[h] = element;
        if (h == tail) {
            grow();
        }
    }

    public void addLast(E element) {
        E[] elems = elements;
        elems[tail] = element;
        int t = tail = (tail + 1) & (elems.length - 1);
        if (head == t) {
            grow();
        }
    }

    public void clear() {
        E[] elems = elements;
        int h = head;
        int t = tail;
        if (h != t) {
            int mask = elems.length - 1;
            do {
                elems[h] = null;
                h = (h + 1) & mask;
            } while (h != t);
            head = tail = 0;
        }
    }

    public E removeFirst() {
        E[] elems = elements;
        int h = head;
        E e = elems[h];
        // Slots outside the live range stay null, so a null at head means the queue is empty; a
        // stored null element reads the same way.
        if (e == null) {
            return null;
        }
        elems[h] = null;
        head = (++h) & (elems.length - 1);
        return e;
    }

    public int size() {
        // The masked difference handles wrap-around; for example, head 14, tail 3 and capacity 16
        // give (3 - 14) & 15 = 5.
        return (tail - head) & (elements.length - 1);
    }
}
