/*
 * Declares the persistence operations for monitoring data: inserts of sampled counters, pool,
 * socket and network data, deletes by date, and report queries. Report-style methods return
 * nothing and write their output to a caller-supplied OutputStream or PrintWriter, while the
 * aggregate queries return maps, lists or counts. MonitorAvgDataCollectorJob calls
 * getAvgByServersAndDate first and then insertMonitorAvgData once for each timestamp it has counts
 * for.
 */
package com.telmezo.monitor.dao;

import com.telmezo.aop.proto.NetworkDef;
import com.telmezo.aop.shared.SocketManager;
import com.telmezo.aop.shared.SystemCallCounterManager;
import com.telmezo.server.service.bean.DataSourceInfo;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface MonitorDataDao {

    public void insert(Timestamp tstmp, Date eventDate, long tcount, long qcount,
            int load, int resident, double free, double cpuu, int mcount);

    public void insertDBMonitoringData(List<DataSourceInfo> poolInfo, String server);

    public void getHistReport(OutputStream os, String server, Date startDate, Date endDate);

    public void compareByServerAndDate(String server, Timestamp evntDate1, Timestamp evntDate2, int interval, OutputStream out);

    public void findByServerAndDate(String server, Date date, OutputStream os);

    public void findByFilterField(Date startDate, Date endDate, List<String> filterList, String filterName, OutputStream os);

    /**
     * Shares its name with the single-date overload above; this one takes an explicit start and
     * end date.
     */
    public void findByServerAndDate(String server, Date startDate, Date endDate, OutputStream os);

    /**
     * The collector job calls this only with a non-empty array, then reads the "art" entry of the
     * result and unboxes it to round the average.
     */
    public Map<String,Double> getAvgByServersAndDate(String[] servers, Date startDate, Date endDate);
    
    public void insertSysCounter(List<SystemCallCounterManager.Counter> counterList);
    
    public void insertNetworkCounter(List<SocketManager.SocketStat> countlist);
    
    public void insertIpPortMappings(String server, Set<String> ip_ports);
    
    public void insertNetworkData(List<SocketManager.SocketData> socketList);
    
    public void delete(Date date);
    
    public void getNetworkDataAsXML(int serverId, PrintWriter out);
    
    public String getServerForIpPort(String ip_port);
    
    public List<SystemCallCounterManager.Counter> getSysCounter(Date startDate, Date endDate, boolean isAggregateRequired, String interval, List<String> serverList);

    public List<SystemCallCounterManager.Counter> getSysCounterSummary(Date startDate, Date endDate, boolean isAggregateRequired, List<String> serverList);

    List<SocketManager.SocketStat> getNetworkCounter(Date startDate, Date endDate, boolean isAggregateRequired, List<String> serverList);

    List<SocketManager.SocketStat> getNetworkCounterSummary(Date startDate, Date endDate, boolean isAggregateRequired, List<String> serverList);

    public List<SocketManager.SocketData> getNetworkData(Map<String, Object> args);
    
    public Long getCountByServerAndDate(String serverName, Date startDate, Date endDate);
    
    /**
     * The parameter order interleaves counts and status values: tcount, the average, ucount, then
     * qcount. The collector job passes qcount as tcount minus ucount, and passes each server list
     * as names joined with "$".
     */
    public void insertMonitorAvgData(Date evtDate, String app, int tcount, double avgResponseTime, int ucount, int qcount, int serverUp, int serverDown, int slowServer, int errorsCount, int sqlErrorsCount, int jndiErrorsCount, String upServers, String downServers, String slowServers); 

    public void deleteMonitorAvgData(Date date);

    /**
     * The detail and plain variants take the same arguments, and both write their results to os
     * rather than returning them.
     */
    public void getMonitorAvgDataDetail(Date startDate, Date endDate, List<String> filterList, OutputStream os);

    public void getMonitorAvgData(Date startDate, Date endDate, List<String> filterList, OutputStream os);

    public void insertNetworkDataProto(List<NetworkDef.NetworkProto> protoList);

    public void getARTSummaryByApp(Date date1, Date date2, String app, OutputStream os);
}
