package photo.view.hd.gallery.tool;

/**
 * 基于有序数组的long键到对象的映射
 **/
public final class LongObjectMap<E> {
    /**
     * This sentinel marks removed slots. Deleting leaves the key in place so nothing shifts, and
     * gc() compacts later.
     */
    private static final Object DELETED = new Object();
    /**
     * This is true while any slot holds DELETED. size(), keyAt() and valueAt() compact first, so
     * their indices count only live entries.
     */
    private boolean mGarbage = false;

    /**
     * Creates a new map containing no mappings.
     */
    public LongObjectMap() {
        this(10);
    }

    /**
     * Creates a new map containing no mappings that will not
     * require any additional memory allocation to store the specified
     * number of mappings.
     */
    public LongObjectMap(int initialCapacity) {
        // The default of 10 becomes 13, because idealByteSize(40) is 52 and 52/4 is 13.
        initialCapacity = ArraySizes.idealIntSize(initialCapacity);
        mKeys = new long[initialCapacity];
        mValues = new Object[initialCapacity];
        mSize = 0;
    }

    /**
     * Returns the index of the key, or the bitwise complement of its insertion point, which is
     * always negative. For keys {2,5,9}, key 6 gives ~2.
     */
    private static int binarySearch(long[] a, int start, int len, long key) {
        int high = start + len;
        int low = start - 1;

        while (high - low > 1) {
            int guess = (high + low) / 2;

            if (a[guess] < key)
                low = guess;
            else
                high = guess;
        }

        if (high == start + len)
            return ~(start + len);
        else if (a[high] == key)
            return high;
        else
            return ~high;
    }

    /**
     * Moves live entries to the front, keeping ascending key order.
     */
    private void gc() {
        int n = mSize;
        int o = 0;
        long[] keys = mKeys;
        Object[] values = mValues;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                }

                o++;
            }
        }

        mGarbage = false;
        mSize = o;
    }

    /**
     * Puts a key/value pair into the array, optimizing for the case where
     * the key is greater than all existing keys in the array.
     */
    public void append(long key, E value) {
        // A key not above the current last key goes through insert() so the keys stay sorted.
        if (mSize != 0 && key <= mKeys[mSize - 1]) {
            insert(key, value);
            return;
        }

        // Compaction is tried only when the arrays are full, which may free room and avoid
        // growing.
        if (mGarbage && mSize >= mKeys.length) {
            gc();
        }

        int pos = mSize;

        if (pos >= mKeys.length) {
            // For example, pos 13 grows the arrays to idealIntSize(14), which is 116/4 = 29.
            int n = ArraySizes.idealIntSize(pos + 1);

            long[] nkeys = new long[n];
            Object[] nvalues = new Object[n];

            System.arraycopy(mKeys, 0, nkeys, 0, mKeys.length);
            System.arraycopy(mValues, 0, nvalues, 0, mValues.length);

            mKeys = nkeys;
            mValues = nvalues;
        }

        mKeys[pos] = key;
        mValues[pos] = value;
        mSize = pos + 1;
    }

    /**
     * Removes all key-value mappings from this map.
     */
    public void clear() {
        int size = mSize;
        Object[] values = mValues;

        // Values are nulled so the objects can be collected. The keys past mSize are simply
        // ignored.
        for (int i = 0; i < size; i++) {
            values[i] = null;
        }

        mSize = 0;
        mGarbage = false;
    }

    /**
     * Removes the mapping from the specified key, if there was any.
     */
    public void delete(long key) {

        int i = binarySearch(mKeys, 0, mSize, key);

        // Deleting an absent or already deleted key does nothing.
        if (i >= 0) {
            if (mValues[i] != DELETED) {
                mValues[i] = DELETED;
                mGarbage = true;
            }
        }
    }

    public E get(long key) {
        E v = getOrDefault(key, null);
        return v;
    }

    public E getOrDefault(long key, E valueOrMarker) {

        int i = binarySearch(mKeys, 0, mSize, key);

        // A deleted slot reads as absent. A stored null returns null, not the default.
        if (i < 0 || mValues[i] == DELETED) {
            return valueOrMarker;
        } else {
            return (E) mValues[i];
        }
    }

    /**
     * The index runs from 0 to size()-1 in ascending key order.
     */
    public long keyAt(int index) {
        if (mGarbage) {
            gc();
        }

        return mKeys[index];
    }

    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there
     * was one.
     */
    public void insert(long key, E value) {
        int i = binarySearch(mKeys, 0, mSize, key);

        if (i >= 0) {
            mValues[i] = value;
        } else {
            i = ~i;

            // A deleted slot at the insertion point can take the key in place. Its neighbours
            // already bracket the key, so the order holds.
            if ((i < mSize) && mValues[i] == DELETED) {
                mKeys[i] = key;
                mValues[i] = value;
                return;
            }

            // gc() shifts entries, so the insertion point found earlier is stale.
            if (mGarbage && mSize >= mKeys.length) {
                gc();

                // Search again because indices may have changed.
                i = ~binarySearch(mKeys, 0, mSize, key);
            }

            if (mSize >= mKeys.length) {
                int n = ArraySizes.idealIntSize(mSize + 1);

                long[] nkeys = new long[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(mKeys, 0, nkeys, 0, mKeys.length);
                System.arraycopy(mValues, 0, nvalues, 0, mValues.length);

                mKeys = nkeys;
                mValues = nvalues;
            }

            // Shifts the tail right by one slot to open position i.
            if (mSize - i != 0) {
                System.arraycopy(mKeys, i, mKeys, i + 1, mSize - i);
                System.arraycopy(mValues, i, mValues, i + 1, mSize - i);
            }

            mKeys[i] = key;
            mValues[i] = value;
            mSize++;
        }
    }

    /**
     * Alias for {@link #delete(long)}.
     */
    public void remove(long key) {
        delete(key);
    }

    /**
     * Returns the number of key-value mappings that this map
     * currently stores.
     */
    public int size() {
        if (mGarbage) {
            gc();
        }

        return mSize;
    }

    public E valueAt(int index) {
        if (mGarbage) {
            gc();
        }

        return (E) mValues[index];
    }

    private long[] mKeys;
    private Object[] mValues;
    private int mSize;

    public static final class ArraySizes {
        private static Object[] EMPTY = new Object[0];
        private static Object[] CACHE = new Object[73];

        /**
         * Returns the array length to allocate for the desired number of int-sized entries.
         */
        public static int idealIntSize(int desiredSize) {
            // Counts are scaled to bytes and back. For example, 10 maps to 13 and 14 maps to 29.
            return idealByteSize(desiredSize * 4) / 4;
        }

        /**
         * Returns the smallest value of the form 2^n - 12 (4 <= n < 32) that is not less than
         * the desired size, or the desired size itself if none fits.
         */
        public static int idealByteSize(int desiredSize) {
            for (int shift = 4; shift < 32; shift++) {
                int size = (1 << shift) - 12;
                if (desiredSize <= size) {
                    return size;
                }
            }
            return desiredSize;
        }
    }
}
