/*
 * An iterator over a map's keys that also reads, replaces and removes the value of the entry last
 * returned by next().
 */
package com.telmezo.aop.shared.collections;

import java.util.Iterator;

public interface MapIterator extends Iterator {

    /**
     * Checks whether there is another key to iterate to.
     */
    boolean hasNext();

    /**
     * Moves to the next key and returns it.
     */
    Object next();

    /**
     * Gets the key of the entry last returned by next().
     */
    Object getKey();

    /**
     * Gets the value of the entry last returned by next().
     */
    Object getValue();

    /**
     * Removes the entry last returned by next() from the map.
     */
    void remove();

    /**
     * Replaces the value of the entry last returned by next(), returning the old value.
     */
    Object setValue(Object value);

}
