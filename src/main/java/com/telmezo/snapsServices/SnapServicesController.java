/*
 * Gathers network-connection data from the SigarStats singleton, records it through the DAO, and
 * reads stored snapshots back for views, either as XML built here or as results passed straight
 * from the DAO. The request-driven methods all build a params map the same way: the "d" range code
 * sets the date bounds, optional "types" filters connection types, and a server list comes from
 * serverName, app or the user's access. The DAO reads that map by key. One instance holds one DAO,
 * which every method shares. insert_exclusive_NetConnectionSnapData_OnServer writes one detail
 * insert per live connection, then one summary record, all stamped with the same timestamp.
 */
package com.telmezo.snapsServices;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.processesSnapsServices.NetConnSnapBean;
import com.telmezo.processesSnapsServices.SnapShotDetail;
import com.telmezo.sigar.SigarStats;
import com.telmezo.utils.DateRangeUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SnapServicesController {

	/**
	 * Created eagerly when the class loads; with the private constructor this is the only
	 * instance, so the DAO field below is shared by every caller.
	 */
	private static SnapServicesController instance = new SnapServicesController();
	

	NetConnectionSnapsDaoImpl netConnectionSnapsDaoImpl = new NetConnectionSnapsDaoImpl();
	
	private SnapServicesController() {
		
	}

	
	public static SnapServicesController getInstance() {
		return instance;
	}
	
	
	public String getNetConnectionInfo() {
		return SigarStats.getInstance().getNetConnectionsDetail();
	}
	
	public List<NetConnSnapBean> getNetConnectionList() {
		return SigarStats.getInstance().getNetConnectionsList();
	}
	
	/**
	 * Queries stored connections with the request's filters and returns a data element holding one
	 * i element per row and a closing count element.
	 */
	public String getNetConnectionSnaps(HttpServletRequest req) {
		Map<Object, Object> paramsMap = new HashMap<Object, Object>();
		
		String range = req.getParameter("d");
		
		// The code expects "d" to be present, since range is dereferenced here and on the next
		// check. dates[0] is always the lower bound.
		Date[] dates = DateRangeUtil.getDateFromCode(range);
		paramsMap.put("from", dates[0]);
		// Only codes ending in "c" add an upper bound; otherwise the map carries just "from".
		if(range.endsWith("c")){
			paramsMap.put("to", dates[1]);
		}

		if(req.getParameter("types") != null){
			// Split on commas without trimming, so "TCP,UDP" gives two entries but "TCP, UDP"
			// gives "TCP" and " UDP".
			String types[] = req.getParameter("types").split(",");
	        paramsMap.put("types", Arrays.asList(types));
		}

		// Put even when null; only this method passes a remote-address filter.
		paramsMap.put("remoteAddress", req.getParameter("remoteAddress"));
		
		String serverName = req.getParameter("serverName");
		String app = req.getParameter("app");
		
		List<String> servers = new ArrayList<String>();
		
		// Precedence: an explicit serverName wins, then the servers for app, then all server names
		// for users who cannot access every application. Users who can access all applications
		// keep the empty list.
		if(serverName != null)
			servers.add(serverName);
		else if(app != null) 
			servers = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
		else if(!Utils.loggedInUserCanAccessAllApplication())
			servers = ServerRuntimeService.getInstance().getAllServerNames();
		
        paramsMap.put("servers", servers);

		StringBuilder sb = new StringBuilder("<data>");

		List<NetConnSnapBean> beans = netConnectionSnapsDaoImpl.getNetConnectionSnaps(paramsMap);
		
		// Types other than the four named are emitted as i elements but counted nowhere, so with 3
		// TCP rows and 1 row of another type Nc is 3 while there are four i elements.
		int tcp=0, udp= 0, raw=0, unix=0;

		for (Iterator<NetConnSnapBean> iterator = beans.iterator(); iterator.hasNext();) {
			NetConnSnapBean bean = iterator.next();
			
			// Calling equalsIgnoreCase on the literal means a null type just falls through all
			// branches.
			if("TCP".equalsIgnoreCase(bean.getType()))
				tcp++;
			else if("UDP".equalsIgnoreCase(bean.getType()))
				udp++;
			else if("RAW".equalsIgnoreCase(bean.getType()))
				raw++;
			else if("UNIX".equalsIgnoreCase(bean.getType()))
				unix++;
			
			// Values are appended as returned by the getters; these attribute names form the
			// output format read by whoever consumes this string.
			sb.append("<i ")
			.append("sn=\"").append(bean.getServerName()).append("\"")
			.append(" la=\"").append(bean.getLocalAddress()).append("\"")
			.append(" Nlp=\"").append(bean.getLocalPort()).append("\"")
			.append(" ra=\"").append(bean.getRemoteAddress()).append("\"")
			.append(" Nrp=\"").append(bean.getRemotePort()).append("\"")
			.append(" t=\"").append(bean.getType()).append("\"") 
			.append(" s=\"").append(bean.getState()).append("\"")
			.append(" Nsq=\"").append(bean.getSendQueue()).append("\"")
			.append(" Nrq=\"").append(bean.getReceiveQueue()).append("\"")
			.append("/>");
		}

		sb.append("<count Nc=\"").append((tcp+udp+raw+unix)).append("\" Ntcp=\"").append(tcp)
			.append("\" Nudp=\"").append(udp)
			.append("\" Nraw=\"").append(raw)
			.append("\" Nunix=\"").append(unix)
			.append("\"/>");
		
		sb.append("</data>");
		
		return sb.toString();
	}
	
	/**
	 * Same filters as getNetConnectionSnaps without remoteAddress; the DAO builds the returned
	 * string.
	 */
	public String getNetConnectionSnapsSummary(HttpServletRequest req) {
		Map<Object, Object> paramsMap = new HashMap<Object, Object>();
		
		String range = req.getParameter("d");
		
		Date dates[] = DateRangeUtil.getDateFromCode(range);
		paramsMap.put("from", dates[0]);
		if(range.endsWith("c")){
			paramsMap.put("to", dates[1]);
		}

		if(req.getParameter("types") != null){
			String types[] = req.getParameter("types").split(",");
	        paramsMap.put("types", Arrays.asList(types));
		}

		String serverName = req.getParameter("serverName");
		String app = req.getParameter("app");
		
		List<String> servers = new ArrayList<String>();
		
		if(serverName != null)
			servers.add(serverName);
		else if(app != null) 
			servers = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
		else if(!Utils.loggedInUserCanAccessAllApplication())
			servers = ServerRuntimeService.getInstance().getAllServerNames();
		
        paramsMap.put("servers", servers);

		return netConnectionSnapsDaoImpl.getNetConnectionSnapsSummary(paramsMap);
	}
	
	/**
	 * This and the next three tree methods hand their arguments to the DAO unchanged.
	 */
	public List<SnapShotDetail> getNetConnectionSnapsTreeDataOnServer(String server) {
		return netConnectionSnapsDaoImpl.getNetConnectionSnapsTreeBasedOnServer(server);
	}
	
	public List<SnapShotDetail> getNetConnectionSnapsTreeDataOnDateRange(Date dates[]) {
		return netConnectionSnapsDaoImpl.getNetConnectionSnapsTreeBasedOnDateRange(dates);
	}
	
	public List<SnapShotDetail> getNetConnectionSnapsTreeDataOnServerandDateRange(String server, Date dates[]) {
		return netConnectionSnapsDaoImpl.getNetConnectionSnapsTreeBasedOnServerAndDateRange(server, dates);
	}
	
	public List<SnapShotDetail> getNetConnectionSnapsTreeAllData() {
		return netConnectionSnapsDaoImpl.getNetConnectionSnapsTree();
	}
	
	/**
	 * Takes a live snapshot of current connections and stores it under serverName. The beans are
	 * modified in place, with time and server set, before each detail insert.
	 */
	public void insert_exclusive_NetConnectionSnapData_OnServer(String serverName)
	{
		List<NetConnSnapBean> beans = SnapServicesController.getInstance().getNetConnectionList();

		StringBuilder sb = new StringBuilder();
		StringBuilder pb = new StringBuilder();

		// One Timestamp is shared by every detail row and the summary record, so all of them carry
		// the same time.
		Date tstamp = new Timestamp(System.currentTimeMillis());
		
		int tcpCount = 0, udpCount = 0, rawCount = 0, unixCount = 0; 
		
		
		for (Iterator<NetConnSnapBean> iterator = beans.iterator(); iterator.hasNext();) {
			NetConnSnapBean bean = iterator.next();
			// Each connection is also kept as a row of its own, for the history and summary views.
			bean.setDt(tstamp);
			bean.setServerName(serverName);
			netConnectionSnapsDaoImpl.insertNetConnectionSnapsDetail(bean);
			
			if("TCP".equalsIgnoreCase(bean.getType()))
				tcpCount++;
			else if("UDP".equalsIgnoreCase(bean.getType()))
				udpCount++;
			else if("RAW".equalsIgnoreCase(bean.getType()))
				rawCount++;
			else if("UNIX".equalsIgnoreCase(bean.getType()))
				unixCount++;


			pb.append("\n")
			.append("<n").append(" localAddress=").append("\"").append(bean.getLocalAddress()).append("\"")
				.append(" remoteAddress=").append("\"").append(bean.getRemoteAddress()).append("\"")
				.append(" type=").append("\"").append(bean.getType()).append("\"")
				.append(" localPort=").append("\"").append(bean.getLocalPort()).append("\"")
				.append(" remotePort=").append("\"").append(bean.getRemotePort()).append("\"")
				.append(" state=").append("\"").append(bean.getState()).append("\"")
				.append(" receiveQueue=").append("\"").append(bean.getReceiveQueue()).append("\"")
				.append(" sendQueue=").append("\"").append(bean.getSendQueue()).append("\"")
				.append(" />");
			
		}
		
		// The description line reads, for 2 TCP and 1 UDP connections, "Connection    TCP: 2  UDP:
		// 1  RAW: 0  UNIX: 0".
		sb.append("Connection    TCP: ").append(tcpCount).append("  UDP: ").append(udpCount)
		.append("  RAW: ").append(rawCount).append("  UNIX: ").append(unixCount);
		
		// Result is items, holding desc with the count line followed by one n element per
		// connection, each on its own line.
		String xml =new StringBuilder("<items>\n<desc>\n").append(sb.toString()).append("\n</desc>").append(pb.toString())
				.append("\n</items>")
				.toString();
		
		// Written after all detail inserts, with the same counts that appear in the description.
		netConnectionSnapsDaoImpl.insertNetConnectionSnaps(serverName, xml, tstamp, tcpCount, udpCount, rawCount, unixCount);
				
	}
	
	
	public void update_NetConnectionSnapEnable_Status_Interval(Boolean enablestatus, int interval, String server)
	{
		netConnectionSnapsDaoImpl.updateNetConnectionSnapEnableStatusAndInterval(enablestatus, interval, server);
	}
	
	public SnapShotDetail get_NetConnectionSnapEnable_Status_Interval(String server)
	{
		return netConnectionSnapsDaoImpl.getNetConnectionSnapEnableStatusAndInterval(server);
	}

	
	public String getNetConnectionSnapsAttribValues(long id)
	{
		return netConnectionSnapsDaoImpl.getNetConnectionSnapsAttribValues(id);
	}
	
	/**
	 * Unlike the request-driven methods, "from" and "to" are always put, even when null, and the
	 * server list is used exactly as given.
	 */
	public Map<String ,Map<String, String>> getNetConnectionsCount(Date from, Date to, List<String> servers, List<String> remoteIpPorts)
	{
		Map<Object, Object> paramsMap = new HashMap<Object, Object>();
		
		paramsMap.put("from", from);
		paramsMap.put("to", to);
		paramsMap.put("servers", servers);
		paramsMap.put("remoteIpPorts", remoteIpPorts);
		
		return netConnectionSnapsDaoImpl.getNetConnectionsCount(paramsMap);
	}
	
	/**
	 * Uses the same date and server rules as getNetConnectionSnaps but no type or remote-address
	 * filter. groupBy is passed to the DAO as-is.
	 */
	public String getNetConnectionsGroupData(HttpServletRequest req, String groupBy) {
		Map<Object, Object> paramsMap = new HashMap<Object, Object>();
		
		String range = req.getParameter("d");
		
		Date dates[] = DateRangeUtil.getDateFromCode(range);
		paramsMap.put("from", dates[0]);
		if(range.endsWith("c")){
			paramsMap.put("to", dates[1]);
		}
		
		String serverName = req.getParameter("serverName");
		String app = req.getParameter("app");
		
		List<String> servers = new ArrayList<String>();
		
		if(serverName != null)
			servers.add(serverName);
		else if(app != null) 
			servers = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
		else if(!Utils.loggedInUserCanAccessAllApplication())
			servers = ServerRuntimeService.getInstance().getAllServerNames();
		
        paramsMap.put("servers", servers);
        paramsMap.put("groupBy", groupBy);
		
		return netConnectionSnapsDaoImpl.getNetConnectionsGroupData(paramsMap);
	}

}
