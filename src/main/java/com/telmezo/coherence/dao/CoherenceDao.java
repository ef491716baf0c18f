/*
 * Contract for storing collected cluster snapshots, managing the cluster config list and querying
 * stored data. The string constants are names passed to getData in place of SQL. JMXCollector does
 * this with GET_CONFIGS and reads a url from each row it gets back.
 */
package com.telmezo.coherence.dao;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public interface CoherenceDao {

	public static final String CLUSTER_NAMES = "CH_GET_CLUSTER_NAMES";
	public static final String NODE_NAMES = "CH_GET_NODE_NAMES";
	public static final String CACHE_NAMES = "CH_GET_CACHE_NAMES";

	public static final String CLUSTER_OVERVIEW_SQL = "CH_CLUSTER_OVERVIEW";
	public static final String STORAGE_MEM_USAGE = "CH_STORAGE_MEM_USAGE";

	public static final String SERVICE_OVERVIEW = "CH_SERVICE_OVERVIEW";
	public static final String SERVICE_OVERVIEW_CACHES = "CH_SERVICE_OVERVIEW_CACHES";
	public static final String CACHE_HITS_MISSES = "CH_CACHE_HITS_MISSES";

	public static final String NODE_OVERVIEW = "CH_NODE_OVERVIEW";
	public static final String NODE_COUNT_CHART = "CH_NODE_COUNT_CHART";
	public static final String CL_CACHE_CHART = "CH_CL_CACHE_CHART";

	public static final String NODE_CURRENT_STATS = "CH_NODE_CURRENT_STATS";
	public static final String NODE_CACHE_CHART = "CH_NODE_CHARTS";

	public static final String CACHE_CURRENT_STATS = "CH_CACHE_CURRENT_STATS";
	public static final String CACHE_CHART = "CH_CACHE_CHARTS";

	public static final String GET_CONFIGS = "CH_GET_CONFIGS";

	void insertConfig(String url, String name);

	void deleteConfig(long uid);

	/**
	 * Stores one snapshot under a single refreshed timestamp. The maps are keyed as JMXCollector
	 * builds them, with nodeid linking services and caches to their node.
	 */
	void insert(Timestamp refreshed, Map<String, Object> cluster,
			List<Map<String, Object>> nodes,
			List<Map<String, Object>> caches,
			List<Map<String, Object>> services);

	int getNodeId(String name);

	List<Map<String, Object>> getData(String sql, Object[] params);
}
