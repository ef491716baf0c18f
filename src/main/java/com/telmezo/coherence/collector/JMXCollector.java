/*
 * Polls every configured Coherence cluster over JMX once a minute and stores a snapshot of its
 * cluster, node, cache and service MBean attributes. Each pass reads the cluster URLs from the DAO
 * and connects to each one. Every matching MBean becomes a map of attribute name to value, plus
 * keys parsed from its ObjectName. Storage totals are then derived across those maps, and all four
 * go to the DAO under one minute-aligned timestamp.
 */
package com.telmezo.coherence.collector;

import com.telmezo.coherence.connector.JMXClient;
import com.telmezo.coherence.dao.CoherenceDao;
import com.telmezo.coherence.dao.CoherenceDaoImpl;
import com.telmezo.utils.Log;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public class JMXCollector implements Runnable {

	private static CoherenceDao coherenceDao = new CoherenceDaoImpl();
	/**
	 * Attribute names per MBean "type" key property. The list is filled from the first MBean of
	 * that type seen and reused for every later one, in any cluster and by any collector.
	 */
	private static Map<String, String[]> mbeanAttrCache = new ConcurrentHashMap<String, String[]>();

	public void startCollector() {
		Thread t = new Thread(this);
		// Daemon, so this thread ends with the JVM instead of holding it open.
		t.setDaemon(true);
		t.start();
	}

	public void run() {
		while (true) {
			Calendar next = Calendar.getInstance();
			// Wakes two seconds past the next minute. At 10:15:40.5 the target is 10:16:02.5, a 22
			// second sleep. Because the seconds are set before the minute is added, the sleep
			// always falls between about 2 and 62 seconds.
			next.set(Calendar.SECOND, 2);
			next.add(Calendar.MINUTE, 1);

			long sleep = next.getTimeInMillis() - System.currentTimeMillis();

			try {
				Thread.sleep(sleep);
			} catch (Exception e) {}

			try {
				Calendar c = Calendar.getInstance();
				// Truncated to the whole minute, so every cluster in one pass shares the same
				// refreshed value, for example 10:16:00.
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);

				Timestamp refreshed = new Timestamp(c.getTimeInMillis());
				ArrayList<String> urls = getUrls();

				for (String url : urls) {
					try {
						JMXClient cl = new JMXClient(url);

						cl.connect();
						Map<String, Object> cluster;
						List<Map<String, Object>> nodes;
						List<Map<String, Object>> caches;
						List<Map<String, Object>> services;
						try {
							cluster = getClusterInfo(cl);
							cluster.put("url", url);

							nodes  = getNodes(cl);
							caches = getCacheNodes(cl);
							services = getServices(cl);
						} finally {
							cl.close();
						}

						populateSecondary(cluster, nodes, caches, services);

						coherenceDao.insert(refreshed, cluster, nodes, caches, services);
					} catch (IOException e) {
						Log.debug("Failed to connect to Coherence MBean server at " + url);
					} catch (Exception e) {
						Log.debug("Failed to collect from Coherence MBean server at " + url + ": " + e);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds derived values in place. Each node gets storageenabled, true when any service on that
	 * node has StorageEnabled. The cluster gets storagenodes, storagememory and
	 * storagememoryavail, counted over back-tier caches only, with Units and HighUnits scaled by
	 * UnitFactor to whole megabytes. With Units 524288, HighUnits 1048576 and UnitFactor 1024,
	 * that gives 512 and 1024 MB, adding 1024 to storagememory and 512 to storagememoryavail.
	 */
	private void populateSecondary(Map<String, Object> cluster, List<Map<String, Object>> nodes,
			List<Map<String, Object>> caches, List<Map<String, Object>> services) {
		Set<Object> storageEnabled = new HashSet<Object>();
		int StorageMemory = 0;
		int StorageMemoryAvail = 0;

		for (Map<String, Object> service : services) {
			if ((Boolean)service.get("StorageEnabled")) {
				storageEnabled.add(service.get("nodeid"));
			}
		}

		for (Map<String, Object> node : nodes) {
			// Node ids on both sides are nodeId key property strings taken from the ObjectNames,
			// so they compare as equal strings.
			boolean isStorage = storageEnabled.contains(node.get("nodeid"));
			node.put("storageenabled", isStorage);
		}

		for (Map<String, Object> cache : caches) {
			if ("back".equalsIgnoreCase(cache.get("tier") + "")) {
				long unitFactor = (Integer) cache.get("UnitFactor");
				long units = (Integer) cache.get("Units") * unitFactor;
				long unitsHigh = (Integer) cache.get("HighUnits") * unitFactor;

				units     = units/(1024*1024);
				unitsHigh = unitsHigh/(1024*1024);

				StorageMemory += unitsHigh;
				StorageMemoryAvail += (unitsHigh - units);
			}
		}

		cluster.put("storagenodes", storageEnabled.size());
		cluster.put("storagememory", StorageMemory);
		cluster.put("storagememoryavail", StorageMemoryAvail);
	}

	public Map<String, Object> getClusterInfo(JMXClient c) throws Exception {
		Set<ObjectName> oNames = getObjects(c.getMbsc(), "Coherence:type=Cluster");

		// Requires exactly one Cluster MBean; none or several throws, and the per-URL catch logs
		// it.
		if (oNames.size() != 1) {
			throw new RuntimeException("Cluster MBean not found");
		}

		return getAttributeValues(c.getMbsc(), (ObjectName)oNames.toArray()[0]);
	}

	private List<Map<String, Object>> getNodes(JMXClient c) throws Exception {
		List<Map<String, Object>> values = new ArrayList<Map<String,Object>>();
		Set<ObjectName> oNames = getObjects(c.getMbsc(), "Coherence:type=Node,*");

		for (ObjectName oName : oNames) {
			Map<String, Object> map = getAttributeValues(c.getMbsc(), oName);

			// nodeid comes from the ObjectName, not from an attribute. It is the key that services
			// and caches use to point back to their node.
			map.put("nodeid", oName.getKeyProperty("nodeId"));
			map.put("joinedtimestamp", map.get("Timestamp"));

			values.add(map);
		}
		return values;
	}

	private List<Map<String, Object>> getCacheNodes(JMXClient c) throws Exception {
		List<Map<String, Object>> values = new ArrayList<Map<String,Object>>();
		Set<ObjectName> oNames = getObjects(c.getMbsc(), "Coherence:type=Cache,*");

		for (ObjectName oName : oNames) {
			Map<String, Object> map = getAttributeValues(c.getMbsc(), oName);

			map.put("servicename", oName.getKeyProperty("service"));
			map.put("cachename", oName.getKeyProperty("name"));
			map.put("nodeid", oName.getKeyProperty("nodeId"));
			map.put("tier", oName.getKeyProperty("tier"));

			values.add(map);
		}
		return values;
	}

	private List<Map<String, Object>> getServices(JMXClient c) throws Exception {
		List<Map<String, Object>> values = new ArrayList<Map<String,Object>>();
		Set<ObjectName> oNames = getObjects(c.getMbsc(), "Coherence:type=Service,*");

		for (ObjectName oName : oNames) {
			Map<String, Object> map = getAttributeValues(c.getMbsc(), oName);

			map.put("servicename", oName.getKeyProperty("name"));
			map.put("nodeid", oName.getKeyProperty("nodeId"));

			values.add(map);
		}
		return values;
	}


	private String[] getAttrs(ObjectName name, MBeanServerConnection mbsc) throws Exception {
		String type = name.getKeyProperty("type");
		if (type == null) {
			return null;
		}

		if (mbeanAttrCache.containsKey(type)) {
			return mbeanAttrCache.get(type);
		}

		MBeanInfo info = mbsc.getMBeanInfo(name);
		MBeanAttributeInfo[] attr = info.getAttributes();
		String[] keys = new String[attr.length];

		for (int i = 0; i < attr.length; i++) {
			MBeanAttributeInfo ainfo = attr[i];
			keys[i] = ainfo.getName();
		}

		mbeanAttrCache.put(type, keys);
		return keys;
	}

	private Set<ObjectName> getObjects(MBeanServerConnection mbsc, String exp) throws Exception {
		return mbsc.queryNames(new ObjectName(exp), null);
	}

	private Map<String, Object> getAttributeValues(MBeanServerConnection mbsc, ObjectName on) throws Exception {
		HashMap<String,Object> map = new HashMap<String,Object>();

		String keys[] = getAttrs(on, mbsc);
		// The names fetched are those cached for this type, so an attribute that only later MBeans
		// of the type have is never read.
		AttributeList attrList = mbsc.getAttributes(on, keys);

		for (Object o : attrList) {
			Attribute a = (Attribute) o;
			map.put(a.getName(), a.getValue());
		}
		return map;
	}

	private ArrayList<String> getUrls() {
		ArrayList<String> urls = new ArrayList<String>();
		List<Map<String, Object>> configs = coherenceDao.getData(CoherenceDao.GET_CONFIGS, new Object[0]);

		for (Map<String,Object> c : configs) {
			// Every config row must carry a non-null url.
			urls.add(c.get("url").toString());
		}
		return urls;
	}

	public static void main(String[] args) {
		JMXCollector collector = new JMXCollector();
		collector.startCollector();

		// Keeps the JVM running, since the collector thread is a daemon and would otherwise stop
		// when main returns.
		while (true) {
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
