/*
 * A filter that removes every element a Matcher accepts from a collection in place.
 */
package com.lb.library;

import java.util.Collection;
import java.util.Iterator;

public class CollectionUtil {

    public interface Matcher<T> {
        boolean matches(T item);
    }

    /**
     * Removes every element the matcher accepts. Returns true if any was removed.
     */
    public static <T> boolean removeIf(Collection<T> collection, Matcher<? super T> matcher) {
        boolean removed = false;
        // A null collection counts as nothing removed.
        if (collection == null) {
            return false;
        }
        for (Iterator<T> it = collection.iterator(); it.hasNext(); ) {
            if (matcher.matches(it.next())) {
                // Removing through the iterator avoids ConcurrentModificationException; an
                // unmodifiable collection throws here instead.
                it.remove();
                removed = true;
            }
        }
        return removed;
    }
}
