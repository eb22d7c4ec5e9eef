package photo.view.hd.gallery.tool;

public final class ObjectStack<E> {
    private final E[] items;

    /**
     * The next available slot. Pop and push are synchronized, since one stack is shared by the
     * main, GL and loader threads.
     */
    private int size;

    /**
     *
     * @param newitems the preallocated array
     */
    public ObjectStack(E[] newitems) {
        // The stack starts full, since size equals the array length. The first pop returns the
        // last element, and a push while full is ignored.
        this.items = newitems;
        this.size = newitems.length;
    }

    /**
     * @return the previous added object
     */
    public synchronized E pop() {
        // Returns null once the stack is empty, leaving size at 0. A popped slot is cleared so the
        // stack keeps no reference.
        if (size > 0) {
            size--;
            E ret = items[size];
            items[size] = null;
            return ret;
        }

        return null;
    }

    /**
     * Add an object
     *
     * @param obj added object
     */
    public synchronized void push(E obj) {
        // A push past capacity is silently dropped.
        if (size >= 0 && size < items.length) {
            items[size++] = obj;
        }
    }
}
