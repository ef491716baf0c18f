/*
 * Reads MBean metadata through the MBeanService that ServiceFactory supplies. It returns the
 * property names and types for an MBean type, cached in one shared instance, and the names of the
 * MBeans of a type. getPropertyType answers from the same cache.
 */
package com.telmezo.knoms.util;

import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.server.service.MBeanService;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.management.ObjectInstance;

public class KnomMBeanHelper {

	private static KnomMBeanHelper instance = new KnomMBeanHelper();

	/**
	 * Maps each MBean type to its sorted map of property name to type. Entries are only ever
	 * added, and callers get the cached map itself rather than a copy.
	 */
	private Map<String, Map> propertyCache;

	private KnomMBeanHelper() {
		propertyCache = new ConcurrentHashMap<String, Map>();
	}

	public static KnomMBeanHelper getInstance() {
		return instance;
	}

	public Map getPropertiesAndTypes(String type) {
		Map map = null;
		// The first call for a type builds its map. Two threads racing on that first call can both
		// query the service, and the later put wins. A null type throws here, because
		// ConcurrentHashMap rejects null keys.
		if (propertyCache.containsKey(type)) {
			map = propertyCache.get(type);
		} else {
			MBeanService service = ServiceFactory.getMBeanService();
			map = new TreeMap();
			map.putAll(service.getReturnsMBeanPropertiesNameAndTypeMap(type));
			map.remove("Type");
			// Type is dropped, and a String Name is added unless Name or name is already there.
			// For example, {Type, Size} becomes {Name, Size}.
			if (!map.containsKey("Name") && !map.containsKey("name")) {
				map.put("Name", "java.lang.String");
			}
			propertyCache.put(type, map);
		}
		return map;
	}

	public Set<String> getMBeanNames(String type){
		Set<String> names = new TreeSet<String>();
		MBeanService service = ServiceFactory.getMBeanService();
		// MBeans are matched by the pattern built from "*" and the type. Their names go into a
		// TreeSet, so the result is sorted and duplicate names collapse.
		Set<ObjectInstance> set = service.getMBeans(service.getObjectNamePattern("*", type));
		Iterator iterator=set.iterator();
		while(iterator.hasNext()){
			ObjectInstance name=(ObjectInstance)iterator.next();			
			names.add(service.getMBeanName(name.getObjectName()));
		}
		return names;
	}
	
	public String getPropertyType(String type, String property) {
		Map map = getPropertiesAndTypes(type);
		// Yields null when the type has no such property.
		return (String) map.get(property);
	}

}
