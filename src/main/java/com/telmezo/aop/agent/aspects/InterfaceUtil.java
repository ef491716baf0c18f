/*
 * Answers whether a class implements an interface or extends a class. It caches, per class name and loader,
 * the full sets of interfaces and superclasses found by walking the class hierarchy. Either lookup
 * fills both caches on first use.
 */
package com.telmezo.aop.agent.aspects;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class InterfaceUtil {
	private static Map<String, Set<String>> iCache = new HashMap<String, Set<String>>();
	private static Map<String, Set<String>> sCache = new HashMap<String, Set<String>>();

	static synchronized boolean isImplements(Class<?> c, String iface) {
		String clazz = key(c);
		Set<String> set = iCache.get(clazz);
		if (set == null)
			probeClass(c);

		set = iCache.get(clazz);
		// Entries are keyed by class name and defining loader, so classes with the same name from
		// different loaders keep separate entries.
		return set.contains(iface);
	}

	static synchronized boolean isExtends(Class<?> c, String superClazz) {
		String clazz = key(c);
		Set<String> set = sCache.get(clazz);
		if (set == null)
			probeClass(c);

		set = sCache.get(clazz);
		return set.contains(superClazz);
	}

	private static void probeClass(Class<?> c) {
		Set<String> iSet = new HashSet<String>();
		Set<String> sSet = new HashSet<String>();
		iCache.put(key(c), iSet);
		sCache.put(key(c), sSet);
		getInterfaces(c, iSet, sSet);
	}

	private static String key(Class<?> c) {
		return c.getName() + "@" + System.identityHashCode(c.getClassLoader());
	}

	/**
	 * Recurses into every interface and into the superclass, so super-interfaces and inherited
	 * interfaces are all collected; the class itself is never added. For java.util.ArrayList, sSet
	 * receives AbstractList, AbstractCollection and Object.
	 */
	private static void getInterfaces(Class<?> c, Set<String> iSet, Set<String> sSet) {
		for (Class<?> iface : c.getInterfaces()) {
			iSet.add(iface.getName());
			getInterfaces(iface, iSet, sSet);
		}
		Class<?> superC = c.getSuperclass();
		if (superC != null) {
			sSet.add(superC.getName());
			getInterfaces(superC, iSet, sSet);
		}
	}
}
