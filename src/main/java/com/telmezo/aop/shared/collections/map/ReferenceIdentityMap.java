/*
 * A map whose keys are compared by identity (==, System.identityHashCode) and may be held through
 * weak or soft references, so the agent can attach data to the application's statements,
 * connections and sockets without keeping them alive or calling their own equals and hashCode.
 * An entry whose key (or, with purgeValues, whose value) has been collected disappears: cleared
 * references are purged from the reference queue before each operation. Values may be held hard,
 * softly or weakly too. Not synchronized: callers lock the map themselves.
 */
package com.telmezo.aop.shared.collections.map;

import com.telmezo.aop.shared.collections.IterableMap;
import com.telmezo.aop.shared.collections.MapIterator;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class ReferenceIdentityMap extends AbstractMap implements IterableMap {

    /** Constant indicating that hard references should be used */
    public static final int HARD = 0;

    /** Constant indicating that soft references should be used */
    public static final int SOFT = 1;

    /** Constant indicating that weak references should be used */
    public static final int WEAK = 2;

    private final int keyType;
    private final int valueType;
    private final boolean purgeValues;

    /** Cleared key and value references land here and are purged before each operation. */
    private final ReferenceQueue queue = new ReferenceQueue();

    /** The entries, keyed by IdentityKey; a value is the value itself or its reference. */
    private final HashMap<IdentityKey, Object> data = new HashMap<IdentityKey, Object>();

    /**
     * Constructs a map with weak keys and hard values that does not purge on values.
     */
    public ReferenceIdentityMap() {
        this(WEAK, HARD, false);
    }

    /**
     * @param keyType  HARD, SOFT or WEAK: how keys are held
     * @param valueType  HARD, SOFT or WEAK: how values are held
     * @param purgeValues  whether an entry is also removed when its value is collected
     */
    public ReferenceIdentityMap(int keyType, int valueType, boolean purgeValues) {
        if (keyType < HARD || keyType > WEAK) {
            throw new IllegalArgumentException("keyType must be HARD, SOFT or WEAK");
        }
        if (valueType < HARD || valueType > WEAK) {
            throw new IllegalArgumentException("valueType must be HARD, SOFT or WEAK");
        }
        this.keyType = keyType;
        this.valueType = valueType;
        this.purgeValues = purgeValues;
    }

    /**
     * Key of the inner map: the referent is compared by identity and hashed by its identity hash,
     * which is kept so that an entry whose referent is gone can still be found and removed.
     */
    private static class IdentityKey {
        final int hash;
        final Object hard;
        final Reference ref;

        IdentityKey(Object key, int type, ReferenceQueue queue) {
            hash = System.identityHashCode(key);
            if (type == HARD || queue == null) {
                hard = key;
                ref = null;
            } else {
                hard = null;
                ref = (type == SOFT) ? (Reference) new OwnedSoftReference(key, queue, this)
                        : new OwnedWeakReference(key, queue, this);
            }
        }

        Object get() {
            return ref == null ? hard : ref.get();
        }

        public int hashCode() {
            return hash;
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof IdentityKey)) {
                return false;
            }
            IdentityKey other = (IdentityKey) obj;
            Object mine = get();
            return mine != null && hash == other.hash && mine == other.get();
        }
    }

    /** A reference that knows the entry key it belongs to, so purging can remove that entry. */
    private interface Owned {
        IdentityKey owner();
    }

    private static class OwnedWeakReference extends WeakReference implements Owned {
        private final IdentityKey owner;

        OwnedWeakReference(Object referent, ReferenceQueue queue, IdentityKey owner) {
            super(referent, queue);
            this.owner = owner;
        }

        public IdentityKey owner() {
            return owner;
        }
    }

    private static class OwnedSoftReference extends SoftReference implements Owned {
        private final IdentityKey owner;

        OwnedSoftReference(Object referent, ReferenceQueue queue, IdentityKey owner) {
            super(referent, queue);
            this.owner = owner;
        }

        public IdentityKey owner() {
            return owner;
        }
    }

    /**
     * Removes the entries whose key, or (with purgeValues) whose value, has been collected.
     */
    private void purge() {
        Reference ref;
        while ((ref = queue.poll()) != null) {
            IdentityKey owner = ((Owned) ref).owner();
            Object current = data.get(owner);
            if (owner.ref == ref || current == ref) {
                data.remove(owner);
            }
        }
    }

    private Object wrapValue(IdentityKey key, Object value) {
        if (valueType == HARD || value == null) {
            return value;
        }
        ReferenceQueue q = purgeValues ? queue : null;
        if (valueType == SOFT) {
            return new OwnedSoftReference(value, q, key);
        }
        return new OwnedWeakReference(value, q, key);
    }

    private Object unwrapValue(Object stored) {
        if (valueType != HARD && stored instanceof Reference) {
            return ((Reference) stored).get();
        }
        return stored;
    }

    private IdentityKey lookupKey(Object key) {
        return new IdentityKey(key, HARD, null);
    }

    public int size() {
        purge();
        return data.size();
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public boolean containsKey(Object key) {
        purge();
        if (key == null) {
            return false;
        }
        return data.containsKey(lookupKey(key));
    }

    public Object get(Object key) {
        purge();
        if (key == null) {
            return null;
        }
        return unwrapValue(data.get(lookupKey(key)));
    }

    /**
     * Null keys and values are refused, as a collected referent could not be told from them.
     */
    public Object put(Object key, Object value) {
        if (key == null) {
            throw new NullPointerException("null keys not allowed");
        }
        if (value == null) {
            throw new NullPointerException("null values not allowed");
        }
        purge();
        IdentityKey lookup = lookupKey(key);
        Object old = unwrapValue(data.remove(lookup));
        IdentityKey entryKey = new IdentityKey(key, keyType, queue);
        data.put(entryKey, wrapValue(entryKey, value));
        return old;
    }

    public Object remove(Object key) {
        purge();
        if (key == null) {
            return null;
        }
        return unwrapValue(data.remove(lookupKey(key)));
    }

    public void clear() {
        data.clear();
        while (queue.poll() != null) {
            // drop references of the cleared entries
        }
    }

    /**
     * The live entries at this moment, with their keys held strongly while the list is in use.
     */
    private List<Map.Entry> snapshot() {
        purge();
        List<Map.Entry> list = new ArrayList<Map.Entry>(data.size());
        for (Map.Entry<IdentityKey, Object> e : data.entrySet()) {
            Object k = e.getKey().get();
            Object v = unwrapValue(e.getValue());
            if (k != null && v != null) {
                list.add(new SnapshotEntry(k, v));
            }
        }
        return list;
    }

    /** An entry of a snapshot; setValue writes through to the map. */
    private class SnapshotEntry extends AbstractMap.SimpleEntry {
        private static final long serialVersionUID = 1L;

        SnapshotEntry(Object key, Object value) {
            super(key, value);
        }

        public Object setValue(Object value) {
            ReferenceIdentityMap.this.put(getKey(), value);
            return super.setValue(value);
        }
    }

    /**
     * A view over a snapshot of the live entries; removing through its iterator removes the
     * entry from the map.
     */
    public Set entrySet() {
        return new AbstractSet() {
            public Iterator iterator() {
                final Iterator<Map.Entry> it = snapshot().iterator();
                return new Iterator() {
                    private Map.Entry last;

                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    public Object next() {
                        last = it.next();
                        return last;
                    }

                    public void remove() {
                        if (last == null) {
                            throw new IllegalStateException();
                        }
                        ReferenceIdentityMap.this.remove(last.getKey());
                        last = null;
                    }
                };
            }

            public int size() {
                return ReferenceIdentityMap.this.size();
            }
        };
    }

    public MapIterator mapIterator() {
        final Iterator<Map.Entry> it = snapshot().iterator();
        return new MapIterator() {
            private Map.Entry last;

            public boolean hasNext() {
                return it.hasNext();
            }

            public Object next() {
                if (!it.hasNext()) {
                    throw new NoSuchElementException();
                }
                last = it.next();
                return last.getKey();
            }

            public Object getKey() {
                if (last == null) {
                    throw new IllegalStateException("getKey() can only be called after next()");
                }
                return last.getKey();
            }

            public Object getValue() {
                if (last == null) {
                    throw new IllegalStateException("getValue() can only be called after next()");
                }
                return last.getValue();
            }

            public Object setValue(Object value) {
                if (last == null) {
                    throw new IllegalStateException("setValue() can only be called after next()");
                }
                return last.setValue(value);
            }

            public void remove() {
                if (last == null) {
                    throw new IllegalStateException("remove() can only be called after next()");
                }
                ReferenceIdentityMap.this.remove(last.getKey());
                last = null;
            }
        };
    }
}
