/*
 * A raw Map that can also hand out a MapIterator through mapIterator().
 */
package com.telmezo.aop.shared.collections;

import java.util.Map;

public interface IterableMap extends Map {
   MapIterator mapIterator();
}
