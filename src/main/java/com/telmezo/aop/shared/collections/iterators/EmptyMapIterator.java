/*
 * Provides one shared map iterator with no entries, typed as MapIterator but also a
 * ResettableIterator. It declares no methods itself, so all iteration and reset behaviour is
 * inherited from AbstractEmptyIterator.
 */
package com.telmezo.aop.shared.collections.iterators;

import com.telmezo.aop.shared.collections.MapIterator;
import com.telmezo.aop.shared.collections.ResettableIterator;

/**
 * Implements a map iterator over nothing.
 */
public class EmptyMapIterator extends AbstractEmptyIterator
        implements MapIterator, ResettableIterator {


    // Singleton instance
    //-----------------------------------------------------------------------
    /**
     * Singleton instance of this class.
     */
    public static final MapIterator INSTANCE = new EmptyMapIterator();


    // Constructor
    //-----------------------------------------------------------------------
    /**
     * Constructor.  Please use the singleton {@link #INSTANCE},
     * rather than creating a new instance
     */
    protected EmptyMapIterator() {
        super();
    }
}
