/*
 * Declares network monitor session access: list sessions, write a session's stats or TCP summary,
 * optionally narrowed by source, to a writer, and delete older data.
 */
package com.telmezo.dashboard.dao;

import com.telmezo.dashboard.domain.NetworkMonitorSession;

import java.io.PrintWriter;
import java.util.Date;
import java.util.List;

public interface NetworkMonitorDao {

	public abstract List<NetworkMonitorSession> getSessions();
	public abstract void getStats(int sessionId, PrintWriter out);
	public abstract void getTCPSummary(int sessionId, PrintWriter out);
	public abstract void getTCPSummary(int sessionId, String src, PrintWriter out);
	public abstract void delete(Date olderThan);

}
