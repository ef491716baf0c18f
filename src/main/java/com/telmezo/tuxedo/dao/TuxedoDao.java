/*
 * Declares the data access operations for Tuxedo monitoring: services and transaction entries, log
 * locations and files, queue monitors and queue statistics, timeline and chart data, and service
 * SLA figures. TuxManager uses getService to resolve a service name to the TuxService whose id it
 * stores as an entry's sid. It then passes the entry to insert.
 */
package com.telmezo.tuxedo.dao;

import com.telmezo.loganalyzer.domain.LogFile;
import com.telmezo.rem.domain.LogLocation;
import com.telmezo.tuxedo.domain.QueueMonitorInfo;
import com.telmezo.tuxedo.domain.TuxEntry;
import com.telmezo.tuxedo.domain.TuxQueuePollingStat;
import com.telmezo.tuxedo.domain.TuxQueueStats;
import com.telmezo.tuxedo.domain.TuxService;
import com.telmezo.tuxedo.domain.TuxSlaCalculation;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface TuxedoDao {

    public void delete(Date cutoff);

    /**
     * TuxManager caches each result by service name and reads its id for the entry's sid.
     */
    public TuxService getService(String service);

    public void insert(TuxEntry entry);

    public List<String> getServices();
    
    public void insertLogLocation(LogLocation loc);
    
    public void deleteLogLocation(int id);
    
    public List<LogLocation> getLogLocations();

    public List<LogLocation> getLogLocationsFilterByLoggedInUser(List<String> allowedUsers);
    
    public List<LogFile> getLogFiles(String server);

    public Map<String, String> getTxnCounts(Date start, Date end, String service, String interval);

    public Map<String, String> getTxnCountsByServers(Date start, Date end, List<String> servers, String interval);

    /**
     * The chart variants return their data as a String rather than writing it to a stream.
     */
    public String getTimelineDataChart(Date start, Date end, String service, String server, String interval);
    
    /**
     * Filters arrive as a loosely typed map, so the keys an implementation reads are the contract
     * between caller and DAO.
     */
    public List<TuxEntry> getTransactions(Map<String, Object> args);

    public List<TuxEntry> getTransactionsByServers(Map<String, Object> args);

    public List<QueueMonitorInfo> getQueueMonitors();

    public List<QueueMonitorInfo> getQueueMonitorsFilterByLoggedInUser(List<String> allowedUsers);

    public List<QueueMonitorInfo> getQueueMonitors(String domain);

    public void insertQueueMonitor(QueueMonitorInfo entry);

    public void deleteQueueMonitor(int id);

    /**
     * The void timeline methods write their result into the caller's OutputStream rather than
     * returning it; the caller owns that stream.
     */
    public void getTimelineData(Date start, Date end, String tuxedoService, String attr, OutputStream os);

    public void getTimelineDataByQueue(Date start, Date end, String queue, OutputStream os);

    public void getTimelineDataByDomain(Date start, Date end, String domain, OutputStream os);
    
    public void getTimelineDataByServers(Date start, Date end, List<String> servers, String attr, OutputStream os);
    public String getTimelineDataChartByServers(Date start, Date end, String service, List<String> servers, String attr);
    
    public void insertQueueStats(TuxQueuePollingStat stat);
    
    public List<TuxQueueStats> getQueueStats(String queue);
    
    public List<TuxQueueStats> getQueueStatsByQid(String domain, Date[] timeRange);

    public List<TuxQueueStats> getQueueStatsByDomainId(String domain, Date[] timeRange, String qFilter);

    public List<TuxQueuePollingStat> getQueuePollingStats(Map<String, Object> args);
    
    /**
     * Returns TuxSlaCalculation objects, whose percentile getters read values by the position in
     * which they were added.
     */
    public List<TuxSlaCalculation> getServiceSlas(Date start, Date end, String granularity);
    
    /**
     * The server-filtered SLA query takes the user's rl alongside its parameter map.
     */
    public List<TuxSlaCalculation> getServiceSlasByServers(Map<String, Object> params, int rlUser);

    public List<QueueMonitorInfo> getQueueMonitors(List<String> servers, List<String> domains);

    public List<LogLocation> getLogLocations(List<String> servers, List<String> logs);
    
    public List<String> getQueueIds();
    
}
