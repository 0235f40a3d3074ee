package com.dorbevan.framework.di;

/**
 * Lets a holder expose its dependency component of type T to callers.
 */
public interface HasComponent<T> {

    /**
     * Get the Component
     */
    T getComponent();
}
