/*
 * Persists collected snapshots into _di tables, whose rows are updated in place by name for each
 * cluster, node, service and cache, and into _ft tables, which get a new row per snapshot.
 * Surrogate ids come from getId, which finds or creates a _di row by name and caches the id for
 * the life of the process. Insert and update SQL is built from a table's columns, each taking its
 * value from the map by name and being left out when there is no value.
 */
package com.telmezo.coherence.dao;

import com.telmezo.dao.BaseSpringJDBCDao;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;

public class CoherenceDaoImpl extends BaseSpringJDBCDao implements CoherenceDao {

	/**
	 * Keyed "table:name", for example "ch_node_di:7/Member1"; static, so shared by every instance.
	 */
	private static Map<String, Integer> idCache = new ConcurrentHashMap<String, Integer>();

	public void insertConfig(String url, String name) {
		jdbcTemplate.update("insert into ch_cluster_config(url, name) values(?,?)", new Object[]{url,name});
	}

	public void deleteConfig(long uid) {
		// The uid is the config's id; the data is under the id of the cluster collected from the
		// config's url: matched on id in ch_cluster_di, and on cid in the rest.
		List<Integer> cids = jdbcTemplate.queryForList("select d.id from ch_cluster_di d, ch_cluster_config c where c.id = ? and d.url = c.url", new Object[]{uid}, Integer.class);
		jdbcTemplate.update("delete from ch_cluster_config where id = ? ", new Object[]{uid});
		for (Integer cid : cids) {
			jdbcTemplate.update("delete from ch_cache_di where cid = ?      ", new Object[]{cid});
			jdbcTemplate.update("delete from ch_cache_ft where cid = ?      ", new Object[]{cid});
			jdbcTemplate.update("delete from ch_cluster_di where id = ?     ", new Object[]{cid});
		    jdbcTemplate.update("delete from ch_cluster_ft where cid = ?    ", new Object[]{cid});
			jdbcTemplate.update("delete from ch_node_ft where cid = ?       ", new Object[]{cid});
			jdbcTemplate.update("delete from ch_node_di where cid = ?       ", new Object[]{cid});
			jdbcTemplate.update("delete from ch_service_ft where cid = ?    ", new Object[]{cid});
			jdbcTemplate.update("delete from ch_service_di where cid = ?    ", new Object[]{cid});
		}
		idCache.clear();
	}

	@Override
	public void insert(Timestamp refreshed,
			           Map<String, Object> cluster,
			           List<Map<String, Object>> nodes,
			           List<Map<String, Object>> caches,
			           List<Map<String, Object>> services) {

		// Order matters: the cluster comes first to obtain cid, then nodes fill nodeIdMapping, and
		// then services fill serviceIdMapping, which caches need. A service or cache whose nodeid
		// or servicename has no entry throws when unboxed.
		Map<Object,Integer> nodeIdMapping = new HashMap<Object,Integer>();
		Map<Object,Integer> serviceIdMapping = new HashMap<Object,Integer>();

		int cid = getId("ch_cluster_di", (String) cluster.get("ClusterName"));
		cluster.put("cid", cid);
		cluster.put("name", cluster.get("ClusterName"));
		cluster.put("refreshed", refreshed);
		executeUpdate("ch_cluster_di", cluster, "cid");
		executeInsert("ch_cluster_ft", cluster);

		for (Map<String, Object> node : nodes) {
			String memberName = (String)node.get("MemberName");
			if (memberName == null || memberName.equals("n/a")) {
				// With cid 7, a node without a real member name becomes "7/3" from its nodeid, and
				// otherwise becomes "7/Member1".
				memberName = cid + "/" + node.get("nodeid");
			} else {
				memberName = cid + "/" + memberName;
			}

			int nodeId = getId("ch_node_di", memberName);
			nodeIdMapping.put(node.get("nodeid"), nodeId);

			node.put("cid", cluster.get("cid"));
			node.put("nid", nodeId);
			node.put("name", memberName);
			node.put("MemberName", memberName);
			node.put("refreshed", refreshed);

			executeUpdate("ch_node_di", node, "nid");
			executeInsert("ch_node_ft", node);
		}


		for (Map<String, Object> node : services) {
			// Service names leave out the node, so every node running a service shares one sid,
			// while each node still gets its own fact row.
			String memberName = cid + "/" + node.get("servicename");

			int nodeId = nodeIdMapping.get(node.get("nodeid"));
			int serviceId = getId("ch_service_di", memberName);

			serviceIdMapping.put(node.get("servicename"), serviceId);

			node.put("cid", cid);
			node.put("nid", nodeId);
			node.put("sid", serviceId);
			node.put("name", memberName);
			node.put("refreshed", refreshed);

			executeUpdate("ch_service_di", node, "sid");
			executeInsert("ch_service_ft", node);
		}

		for (Map<String, Object> node : caches) {
			// For example "7/DistributedCache/orders"; the per-node copies of a cache share one
			// chid.
			String memberName = cid + "/" + node.get("servicename")+ "/" + node.get("cachename");

			int cacheId = getId("ch_cache_di", memberName);
			int nodeId = nodeIdMapping.get(node.get("nodeid"));
			int serviceId = serviceIdMapping.get((String)node.get("servicename"));

			node.put("cid", cid);
			node.put("nid", nodeId);
			node.put("sid", serviceId);
			node.put("chid", cacheId);
			node.put("name", memberName);
			node.put("refreshed", refreshed);

			executeUpdate("ch_cache_di", node, "chid");
			executeInsert("ch_cache_ft", node);
		}
	}

	@Override
	public int getNodeId(String name) {
		return getId("ch_node_di", name);
	}

	private int getId(String table, String key) {
		String ckey = table + ":" + key;

		if (idCache.containsKey(ckey)) {
			return idCache.get(ckey);
		}

		String sql = "select id from " + table + " where name = ?";
		Object[] arr = new Object[] { key };
		int value = 0;

		try {
			// Spring throws a DataAccessException when no row matches, and that is treated as "not
			// yet present": the name is inserted, then selected again to read its id.
			value = jdbcTemplate.queryForObject(sql, arr, Integer.class);
		} catch (DataAccessException e) {
			jdbcTemplate.update("insert into " + table + " (name) values (?)", arr);
			value = jdbcTemplate.queryForObject(sql, arr, Integer.class);
		}

		idCache.put(ckey, value);
		return value;
	}

	private void executeInsert(String table, Map<String, Object> values) {
		Set<String> columns = getColumns(table);
		ArrayList<Object> arr = new ArrayList<Object>();
		StringBuilder sb = new StringBuilder();

		sb.append("insert into ").append(table).append(" (");

		boolean first = true;

		for (String c : columns) {
			// Trailing underscores are stripped before matching, so a column "name_" takes the
			// map's "name" value.
			Object val = getFromMap(values, StringUtils.stripEnd(c, "_"));
			if (val == null) {
				continue;
			}

			if (first) {
				first = false;
			} else {
				sb.append(",");
			}
			sb.append(c);
			arr.add((val instanceof Boolean) ? val.toString() : val);
		}

		sb.append(") values (");

		// One placeholder per value kept. With columns cid, nid and name and no nid in the map,
		// this builds "insert into ch_node_ft (cid,name) values (?,?) ".
		for (int i = 0; i < arr.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		sb.append(") ");

		jdbcTemplate.update(sb.toString().toLowerCase(), arr.toArray());
	}

	private void executeUpdate(String table, Map<String, Object> values, String id) {
		Set<String> columns = getColumns(table);
		ArrayList<Object> arr = new ArrayList<Object>();
		StringBuilder sb = new StringBuilder();

		sb.append("update ").append(table).append(" set ");

		boolean first = true;
		for (String c : columns) {
			Object val = getFromMap(values, StringUtils.stripEnd(c, "_"));
			// The ID column is never set; it is the row key, bound last from values.get(id).
			if (val == null || c.equalsIgnoreCase("ID")) {
				continue;
			}

			if (first) {
				first = false;
			}
			else {
				sb.append(",");
			}

			sb.append(c).append(" = ? ");
			arr.add((val instanceof Boolean) ? val.toString() : val);
		}

		sb.append(" where id = ?");
		// The caller names the map key that holds the row's id, for example "nid" for ch_node_di.
		arr.add(values.get(id));

		jdbcTemplate.update(sb.toString().toLowerCase(), arr.toArray());
	}

	private Object getFromMap(Map<String, Object> values, String column) {
		for (String key : values.keySet()) {
			// Each key is lowercased before it is compared with the column name as given. The
			// first match in map iteration order wins, and no match returns null, which the
			// callers treat as no value.
			if (key.toLowerCase().equals(column)) {
				return values.get(key);
			}
		}
		return null;
	}
}
