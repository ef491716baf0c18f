/*
 * Tracks sizes of instrumented collections in a shared map keyed by id. A repeat report is matched
 * to its entry by weak-reference referent first and by id second. New entries capture a filtered
 * stack trace and start time, while later reports only update size and time. The map is access
 * ordered and drops its least recently used entry once it holds more than MAX_SIZE / 5 = 1000
 * entries.
 */
package com.telmezo.aop.shared;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CollectionsContextManager extends BaseContextManager implements
		ContextManager {

	private static Map<Integer, CollectionsContext> collectionsContexts = Collections
			.synchronizedMap(new LinkedHashMap<Integer, CollectionsContext>(
					MAX_SIZE, 0.75f, true) {
				private static final long serialVersionUID = 1L;

				protected boolean removeEldestEntry(
						Map.Entry<Integer, CollectionsContext> eldest) {
					// evict on size rather than age
					if (size() > (MAX_SIZE / 5))
						return true;// remove the eldest item
					return false; // keep
				}
			});

	/**
	 * Records the current size of a tracked collection.
	 * 
	 * @param size
	 * @param objectReference
	 * @param id
	 * @param weakReference
	 */
	public static void postSize(int size, String objectReference, int id,
			WeakReference weakReference) {
		CollectionsContext collectionsContext = null;
		synchronized (collectionsContexts) {
		Iterator<CollectionsContext> iterator = collectionsContexts.values()
				.iterator();
		while (iterator.hasNext()) {
			CollectionsContext nextCollection = iterator.next();
			// Matches referents by identity, so the same collection object reported under a new id
			// still updates its original entry.
			if (nextCollection.getWeakReference().get() == weakReference.get()) {
				collectionsContext = nextCollection;
				break;
			}
		}
		if (collectionsContext == null) {
			// A lookup by id also marks that entry as recently used in the access-ordered map,
			// delaying its eviction.
			collectionsContext = collectionsContexts.get(id);
			if (collectionsContext == null) {
				if (collectionsContexts.size() > MAX_SIZE / 5)
					return;// do not allow growth beyond the limit
				collectionsContext = new CollectionsContext();
				collectionsContext.setSize(size);
				collectionsContext.setStackTrace(printStack());
				collectionsContext.setTime(System.currentTimeMillis());
				collectionsContext.setStarted_at(System.currentTimeMillis());
				collectionsContext.setReference(objectReference);
				collectionsContext.setWeakReference(weakReference);
				collectionsContexts.put(id, collectionsContext);
			} else {
				collectionsContext.setSize(size);
				collectionsContext.setTime(System.currentTimeMillis());
			}
		} else {
			collectionsContext.setSize(size);
			collectionsContext.setTime(System.currentTimeMillis());
		}
		}
	}

	/**
	 * Frames from classes under com.telmezo are skipped, so the stored trace shows only the
	 * caller's own frames leading to the tracked collection.
	 */
	private static String printStack() {
		StringBuilder sb = new StringBuilder();
		Throwable ex = new Throwable();
		StackTraceElement[] stakctraces = ex.getStackTrace();
		for (StackTraceElement stackTraceElement : stakctraces) {
			if (stackTraceElement.getClassName() != null
					&& stackTraceElement.getClassName().startsWith(
							"com.telmezo"))
				continue;
			sb.append(stackTraceElement.toString());
			sb.append("\n");
		}
		return sb.toString();
	}

	public String getName() {
		return "CollectionsProfiling";
	}

	public void clearData() {

	}

	public Context[] getCollection() {
		return null;
	}

	/**
	 * Returns a snapshot array; entries added or evicted later do not change it.
	 */
	public static CollectionsContext[] getCollections() {
		return collectionsContexts.values().toArray(
				new CollectionsContext[] {});
	}

}
