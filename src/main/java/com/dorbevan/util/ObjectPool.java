package com.dorbevan.util;

import android.support.annotation.NonNull;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * An object pool based on a {@link Queue},
 * which uses an {@link com.dorbevan.util.ObjectPool.Factory}
 * for object creation and preparation.
 * This class is {@link java.lang.Thread} - safe.
 *
 * Use {@link #borrowObject()} to obtain objects,
 * and {@link #returnObject(Object)} to return them.
 */
public abstract class ObjectPool<T> {
    private final Queue<T> available = new ConcurrentLinkedQueue<T>();
    private final Factory<T> factory;

    public ObjectPool() {
        // getFactory runs before any subclass constructor body, so it must not rely on subclass
        // fields. The factory is then fixed for the life of the pool.
        factory = getFactory();
        // Default constructor
    }

    public ObjectPool(final int prerollCount) {
        this();

        for (int i = 0; i < prerollCount; ++i) {
            // Prerolled objects are created without prepare, which runs on each borrow instead. A
            // zero or negative count creates none.
            available.offer(factory.create());
        }
    }

    protected abstract Factory<T> getFactory();

    public T borrowObject() {
        // An empty pool never blocks or fails. It creates a new object, so the pool grows to peak
        // demand.
        T item = available.poll();
        if (item == null) {
            item = factory.create();
        }
        factory.prepare(item);

        return item;
    }

    public void returnObject(final T obj) {
        if (obj != null) {
            // Reset runs before the object is visible in the queue, so another thread cannot
            // borrow it half reset. Null is ignored.
            factory.reset(obj);

            available.offer(obj);
        }
    }

    public void clear() {
        available.clear();
    }

    /**
     * A factory that handles creation and preparation of new objects.
     * <p>There is always one {@link com.dorbevan.util.ObjectPool.Factory}
     * per {@link com.dorbevan.util.ObjectPool},
     * which is used for create new objects via {@link #create()},
     * and for prepare new objects via {@link #prepare(Object)}.</p>
     */
    public interface Factory<T> {
        @NonNull
        T create();

        /**
         * This method will be called, when an object is returned to the pool,
         * and give the factory a possibility to reset the object.
         *
         * @param object The object which is returned to the pool.
         */
        void reset(T object);

        /**
         * This method will be called, when an object is borrowed from the pool,
         * and give the factory the possibility to prepare the object.
         *
         * @param object The object which is borrowed to the pool.
         */
        void prepare(T object);
    }
}
