/*
 * Declares only getters for a key and its value, so the pair itself offers no way to change
 * either.
 */
package com.telmezo.aop.shared.collections;

public interface KeyValue {

    /**
     * Gets the key from the pair of key and value.
     *
     * @return the key
     */
    Object getKey();

    /**
     * Gets the value from the pair of key and value.
     *
     * @return the value
     */
    Object getValue();

}
