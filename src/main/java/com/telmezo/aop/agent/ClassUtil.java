/*
 * Keeps, for each class loader, the bytes each class had when first loaded (after any static
 * weaving). Every redefinition starts again from these bytes, so aspects that are dropped from the
 * configuration disappear from the class and new ones are not woven twice. Loaders are held
 * weakly, so the backups of an undeployed application go with its loader; the bootstrap loader's
 * classes are kept under null.
 */
package com.telmezo.aop.agent;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ClassUtil {

	private static final Map<ClassLoader, Map<String, byte[]>> backups = new WeakHashMap<ClassLoader, Map<String, byte[]>>();

	public static synchronized boolean existInCache(String className, ClassLoader loader) {
		Map<String, byte[]> classes = backups.get(loader);
		return classes != null && classes.containsKey(className);
	}

	public static synchronized void saveClassBackup(String className, ClassLoader loader, byte[] bytes) {
		Map<String, byte[]> classes = backups.get(loader);
		if (classes == null) {
			classes = new HashMap<String, byte[]>();
			backups.put(loader, classes);
		}
		classes.put(className, bytes);
	}

	public static synchronized void removeClassBackup(Class<?> c) {
		Map<String, byte[]> classes = backups.get(c.getClassLoader());
		if (classes != null) {
			classes.remove(c.getName());
		}
	}

	/**
	 * Returns null when no backup was kept for the class.
	 */
	public static synchronized byte[] loadClassBackup(Class<?> c) {
		Map<String, byte[]> classes = backups.get(c.getClassLoader());
		return classes == null ? null : classes.get(c.getName());
	}
}
