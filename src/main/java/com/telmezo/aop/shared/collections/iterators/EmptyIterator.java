/*
 * Provides one shared iterator that yields no elements, usable wherever a ResettableIterator or a
 * plain Iterator is expected. The class declares no methods of its own, so hasNext, next and reset
 * all come from AbstractEmptyIterator. Its protected constructor still lets subclasses exist, but
 * reference checks against the constants only recognise the shared object.
 */
package com.telmezo.aop.shared.collections.iterators;

import com.telmezo.aop.shared.collections.ResettableIterator;

import java.util.Iterator;

/**
 * Implements an iterator over nothing.
 */
public class EmptyIterator
        extends AbstractEmptyIterator implements ResettableIterator {

    // Singleton instances
    //-----------------------------------------------------------------------
    /**
     * Singleton instance of this class.
     */
    public static final ResettableIterator RESETTABLE_INSTANCE = new EmptyIterator();

    /**
     * Singleton used as a {@link java.util.Iterator Iterator} instance.
     * It is an alias for {@link #RESETTABLE_INSTANCE}.
     */
    public static final Iterator INSTANCE = RESETTABLE_INSTANCE;

    // Constructor
    //-----------------------------------------------------------------------
    /**
     * Constructor.  Please use the singleton {@link #RESETTABLE_INSTANCE},
     * rather than creating a new instance
     */
    protected EmptyIterator() {
        super();
    }
}
