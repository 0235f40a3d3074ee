package com.dorbevan.framework.di;

/**
 * Lets a holder expose its dependency module of type T to callers.
 */
public interface HasModule<T> {
    /**
     * Get the Module
     */
    T getModule();
}
