/*
 * Storing one Coherence snapshot the way JMXCollector hands it over: cluster, node, service and
 * cache maps go into the ch_*_di rows (updated in place by name) and ch_*_ft rows, matched to
 * columns by lower-cased attribute name; the configured cluster URLs come from sqls.xml. Deleting
 * a config deletes the data of the cluster collected from its URL.
 */
package com.telmezo.coherence.dao;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.config.service.ApplicareProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class CoherenceDaoImplTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestHome.init();
	}

	/**
	 * The arguments are read as key, value pairs. For example, map("nodeid", "1", "Size", 42)
	 * gives {nodeid=1, Size=42}. An odd count makes the last read go past the array end, and a key
	 * that is not a String fails the cast.
	 */
	private static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/**
	 * This opens its own JDBC connection with the applicare credentials and returns column 1 of
	 * the first row. It is also used to read a config id, not only counts.
	 */
	private static int count(String sql) throws Exception {
		Connection con = DriverManager.getConnection(ApplicareProperties.get("applicare.dburl"), "applicare", "applicare");
		try {
			ResultSet rs = con.createStatement().executeQuery(sql);
			rs.next();
			return rs.getInt(1);
		} finally {
			con.close();
		}
	}

	@Test
	public void storesSnapshotAndReadsConfiguredUrls() throws Exception {
		CoherenceDaoImpl dao = new CoherenceDaoImpl();
		dao.insertConfig("service:jmx:rmi:///jndi/rmi://127.0.0.1:9099/jmxrmi", "cluster1");
		// This reads the first config row returned and expects it to hold the URL just inserted.
		List<Map<String, Object>> configs = dao.getData(CoherenceDao.GET_CONFIGS, new Object[0]);
		assertEquals("service:jmx:rmi:///jndi/rmi://127.0.0.1:9099/jmxrmi", configs.get(0).get("url"));

		// The snapshot is stored twice with changing values: MemoryAvailableMB is 300 then 299,
		// and Size is 42 then 43.
		for (int pass = 0; pass < 2; pass++) {
			List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
			nodes.add(map("nodeid", "1", "MemberName", "m1", "MemoryMaxMB", 512, "MemoryAvailableMB", 300 - pass));
			List<Map<String, Object>> services = new ArrayList<Map<String, Object>>();
			services.add(map("nodeid", "1", "servicename", "DistributedCache", "StorageEnabled", true, "ThreadCount", 4));
			List<Map<String, Object>> caches = new ArrayList<Map<String, Object>>();
			caches.add(map("nodeid", "1", "servicename", "DistributedCache", "cachename", "orders", "tier", "back", "Size", 42 + pass));
			dao.insert(new Timestamp(System.currentTimeMillis()), map("ClusterName", "cluster1", "ClusterSize", 1, "storagenodes", 1),
					nodes, caches, services);
		}
		// Dimension rows are updated in place by name, so two passes leave one cluster row and one
		// node row. Fact rows accumulate, giving two node rows and two service rows.
		assertEquals(1, count("select count(*) from ch_cluster_di where clustersize = 1"));
		// The stored member name carries a prefix before /m1, so it is matched with a leading
		// wildcard.
		assertEquals(1, count("select count(*) from ch_node_di where membername like '%/m1'"));
		assertEquals(2, count("select count(*) from ch_node_ft where memorymaxmb = 512"));
		// Only the second pass stored size 43, so this finds exactly one cache fact row. The Size
		// key lands in the column size_.
		assertEquals(1, count("select count(*) from ch_cache_ft where size_ = 43"));
		assertEquals(2, count("select count(*) from ch_service_ft where threadcount = 4"));
	}

	@Test
	public void deleteConfigRemovesTheDataOfItsOwnCluster() throws Exception {
		CoherenceDaoImpl dao = new CoherenceDaoImpl();
		dao.insertConfig("urlA", "configA");
		dao.insertConfig("urlB", "configB");
		List<Map<String, Object>> none = new ArrayList<Map<String, Object>>();
		// Each cluster map carries the URL it was collected from. That link is what deleteConfig
		// follows to find which cluster's data to remove.
		dao.insert(new Timestamp(System.currentTimeMillis()), map("ClusterName", "clusterB", "url", "urlB"), none, none, none);
		dao.insert(new Timestamp(System.currentTimeMillis()), map("ClusterName", "clusterA", "url", "urlA"), none, none, none);

		// count returns the id of the urlA config. Deleting that config must remove clusterA's
		// rows and keep clusterB's.
		dao.deleteConfig(count("select id from ch_cluster_config where url = 'urlA'"));
		assertEquals(0, count("select count(*) from ch_cluster_di where name = 'clusterA'"));
		assertEquals(1, count("select count(*) from ch_cluster_di where name = 'clusterB'"));
		// This removes the second config so that later runs start without it.
		dao.deleteConfig(count("select id from ch_cluster_config where url = 'urlB'"));
	}
}
