/*
 * Builds Pools.Pool instances that wrap a fixed-capacity SynchronizedPool in ResettingPool, which
 * adds a factory and a reset step on each release. Poolable objects have their StateVerifier
 * marked not recycled on acquire and recycled on release. createFixedPool serves Poolable types
 * and resets nothing, while createListPool clears each list on release so it comes back empty. An
 * object is reused only after it goes back through release, and the delegate decides whether it
 * keeps it.
 */
package app.pool;

import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a pool so that acquire() never comes back empty-handed: when the delegate has nothing, the
 * factory makes a new instance.
 */
public final class FactoryPools {

    /**
     * Shared by every type through the unchecked cast in noopResetter; this works for any T
     * because reset never reads its argument.
     */
    private static final Resetter<Object> EMPTY_RESETTER =
            new Resetter<Object>() {
                @Override
                public void reset(Object object) {
                    // Do nothing.
                }
            };

    private static <T extends Poolable> Pools.Pool<T> wrapPool(Pools.Pool<T> pool, Factory<T> factory) {
        return newResettablePool(pool, factory, FactoryPools.<T>noopResetter());
    }

    private static <T> Pools.Pool<T> newResettablePool(
            Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new ResettingPool<>(pool, factory, resetter);
    }

    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> noopResetter() {
        return (Resetter<T>) EMPTY_RESETTER;
    }

    /**
     * size bounds how many idle objects are kept, not how many acquire can hand out, since the
     * factory makes a new one whenever the pool is empty.
     */
    public static <T extends Poolable> Pools.Pool<T> createFixedPool(
            int size, Factory<T> factory) {
        return wrapPool(new Pools.SynchronizedPool<T>(size), factory);
    }

    /**
     * Keeps up to 20 idle lists.
     */
    public static <T> Pools.Pool<List<T>> createDefaultListPool() {
        return createListPool(20);
    }

    public static <T> Pools.Pool<List<T>> createListPool(int size) {
        return newResettablePool(
                new Pools.SynchronizedPool<List<T>>(size),
                new Factory<List<T>>() {
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(List<T> object) {
                        // Clearing on release means the next acquire() hands out an empty list, and
                        // pooled lists hold no references to old elements.
                        object.clear();
                    }
                });
    }

    public interface Poolable {
        StateVerifier getStateVerifier();
    }

    public interface Factory<T> {
        T create();
    }

    /**
     * An interface to perform a reset operation on objects before they are entered into the pool.
     */
    public interface Resetter<T> {
        void reset(T object);
    }

    private static final class ResettingPool<T> implements Pools.Pool<T> {
        private final Pools.Pool<T> delegate;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        ResettingPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.delegate = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // A pooled object is taken when the delegate has one; otherwise the factory makes it,
            // and either way a Poolable is marked not recycled before it is returned.
            T result = delegate.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getStateVerifier().setRecycled(false /*isRecycled*/);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            // Marking and resetting come before delegating, so the object is cleared even when the
            // delegate refuses it, for example a 21st list offered to a pool of 20; the return
            // value reports whether the delegate kept it.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setRecycled(true /*isRecycled*/);
            }
            resetter.reset(instance);
            return delegate.release(instance);
        }
    }
}
