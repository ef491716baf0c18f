/*
 * Contract for storing, querying, summarising and pruning per-server resource samples, which are
 * keyed by client and recording time.
 */
package com.telmezo.rem.dao;

import com.telmezo.rem.domain.ServerMonitorEntry;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ServerMonitorDao {
	void insert(ServerMonitorEntry e);
	List<ServerMonitorEntry> getServerPerformance(int clientId, Date start, Date end, int level, String server);
	Map<String,Integer> getUsageStats(Date start, Date end);
	void delete(Date date);

}
