/*
 * Answers dashboard requests by reading the "q" parameter and running one matching branch of
 * execute, which writes a plain-text, comma-separated or XML reply. Branches read or store
 * settings, build a package tree and a directory listing, merge alert records from three DAOs into
 * XStream XML, pass snapshot and OS statistics calls through to service singletons, report cache
 * statistics and run a database cleanup. Shared instance state is the XStream configured in the
 * constructor, the DAO instances and the dataCleanup reference, which lets the progress command
 * see a cleanup while it runs. Any exception inside execute is logged and swallowed, so a failing
 * command sends only what it had already written.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.advisor.utils.ApplicareVersionManager;
import com.telmezo.alerts.dao.RecentAlertsDao;
import com.telmezo.alerts.dao.RecentAlertsDaoImpl;
import com.telmezo.alerts.domain.Alert;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.dashboard.util.WebAppPackageFinder;
import com.telmezo.data.DataCleanup;
import com.telmezo.dataPreserve.dao.DataPreserve;
import com.telmezo.dataPreserve.dao.DataPreserveImpl;
import com.telmezo.dataPreserve.dao.DataPreserveService;
import com.telmezo.intellicheck.dao.IntelliCheckMessageDao;
import com.telmezo.intellicheck.dao.IntelliCheckMessageDaoImpl;
import com.telmezo.intellicheck.domain.Message;
import com.telmezo.intellicheck.domain.MessageConstructor;
import com.telmezo.jvm.writer.SysPerformanceWriter;
import com.telmezo.login.TokenManager;
import com.telmezo.monitor.SystemCallMonitorHelper;
import com.telmezo.monitor.SystemCallsAlise;
import com.telmezo.monitor.dao.MonitorDataDaoImpl;
import com.telmezo.processesSnapsServices.ProcessesSnapServicesController;
import com.telmezo.processesSnapsServices.SnapShotDetail;
import com.telmezo.settings.ApplicareSettings;
import com.telmezo.sigar.SigarStats;
import com.telmezo.snapsServices.SnapServicesController;
import com.telmezo.snmp.dao.SnmpAlertDao;
import com.telmezo.snmp.dao.SnmpAlertDaoImpl;
import com.telmezo.snmp.domain.SnmpAlertObject;
import com.telmezo.user.domain.User;
import com.telmezo.utils.Authorization;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.ServiceLocator;
import com.telmezo.utils.URLUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.StreamException;

import java.io.File;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Statistics;

import org.apache.commons.lang.StringEscapeUtils;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Each instance creates its own DAOs and XStream when constructed, and execute uses them for every
 * command it handles.
 */
class MiscDataController {

	private WebAppPackageFinder finder = new WebAppPackageFinder();
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
	private IntelliCheckMessageDao intelliCheckMessageDao = new IntelliCheckMessageDaoImpl();
	private SnmpAlertDao snmpAlertDao = new SnmpAlertDaoImpl();
	private RecentAlertsDao recentAlertsDao = new RecentAlertsDaoImpl();
	/**
	 * Non-null only while a dataCleanDB request is inside its cleanup call; dataCleanDBProgress
	 * reads it and dataCleanDB does nothing while it is set.
	 */
	private DataCleanup dataCleanup = null;
	
	private XStream xstream = new XStream();
	
	/**
	 * Maps both List and ArrayList to "items" and MessageObject to "item", and writes String and
	 * long fields as attributes, so each merged alert becomes one item element carrying type,
	 * message, created and dateString attributes.
	 */
	public MiscDataController() {
		xstream.alias("items", List.class);
		xstream.alias("items", ArrayList.class);
		xstream.alias("item", MessageObject.class);			
		xstream.useAttributeFor(String.class);
		xstream.useAttributeFor(long.class);
	}
	
	/**
	 * A missing "q" parameter throws at the first equals call and ends up in the outer catch.
	 * Branches are tested in order, the first match wins, and an unknown command only logs.
	 */
	public void execute(HttpServletRequest req, HttpServletResponse res) throws ServletException {
		String command = req.getParameter("q");
		try {
			// Reply is "offset,refresh,serverTime,heapInterval". The offset is the default zone's
			// offset at the current instant in milliseconds, so it already includes daylight
			// saving.
			if (command.equals("dataTimeZoneOffset")) {
				TimeZone timeZone = TimeZone.getDefault();
				String autoRefreshTimeInMillis = ApplicareProperties.get("applicare.intellitrace.auto_refresh");
				// A missing property is given its default and written back with flushChanges, so
				// later reads find the stored value instead of null.
				if (autoRefreshTimeInMillis == null) {
					autoRefreshTimeInMillis = "60000";
					ApplicareProperties.set("applicare.intellitrace.auto_refresh", "60000");
					ApplicareProperties.flushChanges();
				}
				
				String enableServerTime = ApplicareProperties.get("applicare.enable_server_time");
				if (enableServerTime == null) {
					enableServerTime = "false";
					ApplicareProperties.set("applicare.enable_server_time", "false");
					ApplicareProperties.flushChanges();
				}
				
				String heapTrackerIntervals =  ApplicareProperties.get("heapTracker.interval");
				if(heapTrackerIntervals == null){
					heapTrackerIntervals = "240";
					ApplicareProperties.set("heapTracker.interval" ,"240"); 
					ApplicareProperties.flushChanges(); 
				}
				
				// Example: a default zone two hours ahead of UTC with all defaults in place gives
				// "7200000,60000,false,240".
				StringBuilder sb = new StringBuilder();
				sb.append(timeZone.getOffset(System.currentTimeMillis()));
				sb.append(",").append(autoRefreshTimeInMillis);				
				sb.append(",").append(enableServerTime);
				sb.append(",").append(heapTrackerIntervals);
				
				res.getOutputStream().write(sb.toString().getBytes());
			}		
			else if (command.equals("dataPackages")) {
				StringBuilder sb = new StringBuilder("<nodes>");
				Set<String> packages = finder.getPackageNames();
				
				Stack<String> stack = new Stack<String>();
				for (String p : packages) {
					String current = stack.size() > 0 ? stack.peek() : "";
					// Pops while the top prefix is not a dotted parent of p: not contained in it,
					// not shorter, or not followed by a dot. Example: top "com.a" and p "com.ab"
					// pop because the character after the prefix is "b", while p "com.a.x" keeps
					// it open.
					while (stack.size() > 0 && ( p.indexOf(current) == -1 ||
						p.length() <= current.length() ||
						!p.substring(current.length(), current.length() + 1).equals(".") )) {
						// Close nodes that are not parents of this package
						popStack(stack, sb);
						current = stack.size() > 0 ? stack.peek() : "";
					}
									
					// Opens nodes only for the segments of p beyond the prefix left on top of the
					// stack.
					fillStack(stack, sb, p);			
				}
				
				// Closes every node still open so each opening tag gets its closing tag.
				while (stack.size() > 0) {
					popStack(stack, sb);
				}
				
				sb.append("</nodes>");			
				// The no-argument getBytes encodes with the platform default charset, as do the
				// other byte replies here.
				res.getOutputStream().write(sb.toString().getBytes());
			}
			else if (command.equals("dataIntellicheck")) {
				String range = req.getParameter("d");
				List<MessageObject> messages = new ArrayList<MessageObject>(); 
				// A missing or non-numeric max throws NumberFormatException, which the outer catch
				// logs, and nothing is written.
				int max = Integer.parseInt(req.getParameter("max"));
				
				// The first two entries of the decoded range act as the bounds for all three
				// queries.
				Date[] dates = DateRangeUtil.getDateFromCode(range);
				List<Message> list = intelliCheckMessageDao.getMessages(dates[0], dates[1], max);
								
				for (Message message : list) 
					messages.add(new MessageObject(message));

				List<SnmpAlertObject> snmps = snmpAlertDao.getRecentAlerts(dates[0], dates[1], max);
				
				for (SnmpAlertObject snmpAlertObject : snmps) {
					messages.add(new MessageObject(snmpAlertObject));
				}
				
				// This DAO takes the bounds as epoch milliseconds rather than Date objects.
				List<Alert> jmxMessages = recentAlertsDao.getAlerts(dates[0].getTime(), dates[1].getTime(), max);
				for (Alert alert : jmxMessages) {
					messages.add(new MessageObject(alert));
				}				
				
				// A StreamException during serialisation is dropped without logging, so the client
				// just sees output cut short.
				try {
					// Include IntelliCheck, SNMP and JMX alerts
					xstream.toXML(messages, res.getOutputStream());
				}
				catch (StreamException e) {
				}
			}
			else if (command.equals("dataFileList")) {
				StringBuilder sb = new StringBuilder("<data>");
				String folder = req.getParameter("dir");
				Log.logMessage("Fetching directory list: " + folder, Log.DEBUG);

				// Without a dir parameter the telmezo_home system property is used; if that is
				// also absent, new File(null) throws and the outer catch logs it.
				if (folder == null)
					folder = System.getProperty("telmezo_home");

				File directory = new File(folder);
				// A path that does not exist or is not a directory yields just "<data></data>".
				if (directory.exists() && directory.isDirectory()) {
					sb.append("<dir name=\"").append(StringEscapeUtils.escapeXml(directory.getName())).append("\" ");
					sb.append("path=\"").append(StringEscapeUtils.escapeXml(directory.getAbsolutePath())).append("\" ");
					sb.append("/>");
					
					File parent = directory.getParentFile();
					// At a filesystem root there is no parent, so no ".." entry is written.
					if (parent != null) {
						addFile(sb, "..", parent.getAbsolutePath(), "folder");
					}

					File[] files = directory.listFiles();
					// Files are held back so every folder entry comes before every file entry;
					// within each group the order is whatever listFiles returns.
					List<File> fileList = new ArrayList<File>();
					for (int i = 0; i < files.length; i++) {
						File file = files[i];
						if (file.isDirectory()) {
							addFile(sb, file.getName(), file.getAbsolutePath(), "folder");
						}
						else {
							fileList.add(file);
						}
					}
					
					for (File file : fileList) {
						addFile(sb, file.getName(), file.getAbsolutePath(), "file");
					}
				}
				sb.append("</data>");				
				res.getOutputStream().write(sb.toString().getBytes());
			}
			else if (command.equals("dataIsEval")) {
				// Writes "true" or "false".
				String eval = Boolean.toString(Authorization.getInstance().isAuthorizedForEval());
				res.getOutputStream().write(eval.getBytes());
			}
			else if (command.equals("dataOSStats")) {
				res.getOutputStream().write(SigarStats.getInstance().getTopStats().getBytes());
			}
			else if (command.equals("dataNetConnectionStats")) {
				res.getOutputStream().write(SigarStats.getInstance().getNetConnectionsDetail().getBytes());
			}	
			else if (command.equals("dataNetConnectionStatsHist")) {
				// These network connection commands hand the whole request to
				// SnapServicesController; the chart and servers variants differ only in the
				// grouping key passed.
				res.getOutputStream().write(SnapServicesController.getInstance().getNetConnectionSnaps(req).getBytes());
			}
			else if (command.equals("dataNetConnectionStatsSummary")) {
				res.getOutputStream().write(SnapServicesController.getInstance().getNetConnectionSnapsSummary(req).getBytes());
			}
			else if (command.equals("dataNetConnectionStatsChart")) {
				res.getOutputStream().write(SnapServicesController.getInstance().getNetConnectionsGroupData(req, "connectionInfo_time").getBytes());
			}		
			else if (command.equals("dataNetConnectionStatsServers")) {
				res.getOutputStream().write(SnapServicesController.getInstance().getNetConnectionsGroupData(req, "server").getBytes());
			}			
			else if (command.equals("dataIsWin")) {
				// Writes "Y" for Windows and "N" otherwise.
				String serverinfo = SysPerformanceWriter.isWindows() ? "Y" : "N";
				res.getOutputStream().write(serverinfo.getBytes());
			}	
			else if (command.equals("dataServerOS")) {
				String serverinfo = SysPerformanceWriter.getServerOS();
				res.getOutputStream().write(serverinfo.getBytes());
			}
			else if (command.equals("dataGetAvailableProcess")) {
				String processesAvail = ProcessesSnapServicesController.getInstance().getAvailableProcesses();
				res.getOutputStream().write(processesAvail.getBytes());
			}	
			else if (command.equals("dataGetAvailableProcessValue")) {
				// Rejects requests without a numeric pid
				Long.parseLong(req.getParameter("pid"));
				String property = req.getParameter("property");
				
				String processesAvailVal = ProcessesSnapServicesController.getInstance().getAvailableProcessesValue(property);
				res.getOutputStream().write(processesAvailVal.getBytes());
			}	
			else if (command.equals("dataGetProcessValue")) {
				String property = req.getParameter("property");
				String p_key = req.getParameter("key");
				
				// Both the key and the property name are passed on to select the value.
				String valStr = ProcessesSnapServicesController.getInstance().getAvailableProcessesValue(p_key, property);
				res.getOutputStream().write(valStr.getBytes());
			}		
			else if(command.equals("dataProcessCreateExclusiveSnaps")){
				// The snapshot is always taken for the local server name, whatever the request
				// carries; this reply goes through getWriter, while many other branches use
				// getOutputStream.
				String server_Name = ServerRuntimeService.getApplicareServerName();
				ProcessesSnapServicesController.getInstance().insert_exclusive_ProcessesSnapData_OnServer(server_Name);
				res.getWriter().write("Created processes snapshot for "+server_Name);
			}
			else if(command.equals("dataNetConnectionCreateExclusiveSnaps")){
				String server_Name = ServerRuntimeService.getApplicareServerName();
				SnapServicesController.getInstance().insert_exclusive_NetConnectionSnapData_OnServer(server_Name);
				res.getWriter().write("Created Network connections snapshot for "+server_Name);
			}						
			else if(command.equals("dataProcessSnapsStatusGet")){
				String server_Name = req.getParameter("serverName");
				List<SnapShotDetail> processesSnapsSettings = new ArrayList<SnapShotDetail>();
				boolean isProcessSnapsEnable = false;
				int snapsInterval = 0;
				
				// Only the last entry of the list decides the reply; an empty list gives
				// "false,0".
				processesSnapsSettings = ProcessesSnapServicesController.getInstance().get_ProcessesSnapEnable_Status_Interval(server_Name);
		        for (SnapShotDetail snaps : processesSnapsSettings) {
		        	isProcessSnapsEnable = snaps.isEnableStatus();
		        	snapsInterval = snaps.getSnapsInterval();
		        }	
		        res.getWriter().write(isProcessSnapsEnable+","+snapsInterval);

			}	
			else if(command.equals("dataNetConnectionSnapsStatusGet")){
				String server_Name = req.getParameter("serverName");
				SnapShotDetail snapShot =SnapServicesController.getInstance().get_NetConnectionSnapEnable_Status_Interval(server_Name);
		        // Reply is "enabled,interval"; a null result throws, which the outer catch logs.
		        res.getWriter().write(snapShot.isEnableStatus()+","+snapShot.getSnapsInterval());
		         
			}	
			else if(command.equals("dataProcessSnapsStartStop")){
				String server_Name = req.getParameter("serverName");
				// The interval is parsed first, so a non-numeric value aborts before any setting
				// changes.
				int snapsInterval = Integer.parseInt(req.getParameter("snapsIntervals"));
		
				String enablestatus = req.getParameter("enableStatus");
				// Only "true" in any letter case enables; any other value disables, and a missing
				// parameter throws before the update.
				boolean isProcessSnapsEnable = (enablestatus.equalsIgnoreCase("true")) ? true : false;
				
				ProcessesSnapServicesController.getInstance().update_ProcessesSnapEnable_Status_Interval(isProcessSnapsEnable,snapsInterval,server_Name);	
				if(isProcessSnapsEnable)
					res.getWriter().write("Process snapshots enabled for "+server_Name);
				else
					res.getWriter().write("Process snapshots disabled for "+server_Name);
		         
			}	
			else if(command.equals("dataNetConnectionSnapsStartStop")){
				String server_Name = req.getParameter("serverName");
				int snapsInterval = Integer.parseInt(req.getParameter("snapsIntervals"));
		
				String enablestatus = req.getParameter("enableStatus");
				boolean isSnapsEnable = (enablestatus.equalsIgnoreCase("true")) ? true : false;
				
				SnapServicesController.getInstance().update_NetConnectionSnapEnable_Status_Interval(isSnapsEnable,snapsInterval,server_Name);	
				if(isSnapsEnable)
					res.getWriter().write("NetWork Connection snapshots enabled for "+server_Name);
				else
					res.getWriter().write("NetWork Connection snapshots disabled for "+server_Name);
		         
			}		
			else if(command.equals("dataProcessSnapsGetTreeList")){
				// Picks one of four lookups depending on which of serverName and the range code
				// are non-empty; with neither set, every snapshot is listed.
				String range = req.getParameter("d");
				String serverName = req.getParameter("serverName");
				Date[] dates = null;
				
				List<SnapShotDetail> treeList = new ArrayList<SnapShotDetail>();
				if(serverName!=null&&serverName.length()>0&&range!=null&&range.length()>0){
					dates = DateRangeUtil.getDateFromCode(range);
					treeList = ProcessesSnapServicesController.getInstance().getProcessesSnapsTreeDataOnServerandDateRange(serverName, dates);
					
				}else if(range!=null&&range.length()>0){
					dates = DateRangeUtil.getDateFromCode(range);
					treeList = ProcessesSnapServicesController.getInstance().getProcessesSnapsTreeDataOnDateRange(dates);
				}else if(serverName!=null&&serverName.length()>0){
					treeList = ProcessesSnapServicesController.getInstance().getProcessesSnapsTreeDataOnServer(serverName);
				}else{
					treeList = ProcessesSnapServicesController.getInstance().getProcessesSnapsTreeAllData();
				}
				// Groups snapshots under one n element per server, labelled with the server name,
				// each child carrying the snapshot time as its label and the snapshot id. The
				// HashMap leaves server order unspecified; children keep the list order.
				Map<String, Element> serverMap = new HashMap<String, Element>();
				
				for (SnapShotDetail snaps : treeList) {
					Element e = serverMap.get(snaps.getServer());
					if (e==null) {
						e = new Element("n");
						e.setAttribute("l", snaps.getServer());
						serverMap.put(snaps.getServer(), e);
					}
					Element d = new Element("n");
					d.setAttribute("l", snaps.getInfoTime().toString());
					d.setAttribute("id", String.valueOf(snaps.getId()));
					e.addContent(d);
		        }	
				Element data = new Element("data");
				for (Element e : serverMap.values()) {
					data.addContent(e);
				}
				
				// JDOM escapes the attribute values and pretty-prints the tree.
				XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
				outputter.output(data, res.getOutputStream());
				
			}else if(command.equals("dataNetConnectionSnapsGetTreeList")){
				// Same server-grouped tree as the process branch, built from network connection
				// snapshots.
				String range = req.getParameter("d");
				String serverName = req.getParameter("serverName");
				Date[] dates = null;
				
				List<SnapShotDetail> treeList = new ArrayList<SnapShotDetail>();
				if(serverName!=null&&serverName.length()>0&&range!=null&&range.length()>0){
					dates = DateRangeUtil.getDateFromCode(range);
					treeList = SnapServicesController.getInstance().getNetConnectionSnapsTreeDataOnServerandDateRange(serverName, dates);
					
				}else if(range!=null&&range.length()>0){
					dates = DateRangeUtil.getDateFromCode(range);
					treeList = SnapServicesController.getInstance().getNetConnectionSnapsTreeDataOnDateRange(dates);
				}else if(serverName!=null&&serverName.length()>0){
					treeList = SnapServicesController.getInstance().getNetConnectionSnapsTreeDataOnServer(serverName);
				}else{
					treeList = SnapServicesController.getInstance().getNetConnectionSnapsTreeAllData();
				}
				Map<String, Element> serverMap = new HashMap<String, Element>();
				
				for (SnapShotDetail snaps : treeList) {
					Element e = serverMap.get(snaps.getServer());
					if (e==null) {
						e = new Element("n");
						e.setAttribute("l", snaps.getServer());
						serverMap.put(snaps.getServer(), e);
					}
					Element d = new Element("n");
					d.setAttribute("l", snaps.getInfoTime().toString());
					d.setAttribute("id", String.valueOf(snaps.getId()));
					e.addContent(d);
		        }	
				Element data = new Element("data");
				for (Element e : serverMap.values()) {
					data.addContent(e);
				}
				
				XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
				outputter.output(data, res.getOutputStream());
				
			}				
			else if(command.equals("dataProcessSnapsGetAttribVals")){
				Log.logMessage("Getting ProcessInfo for id: " + req.getParameter("id"), Log.INFO);
				// The id is parsed as a long after it is logged, so a missing or non-numeric id
				// stops the branch before any reply.
				String xml = ProcessesSnapServicesController.getInstance().getProcessesSnapsAttribValues(Long.parseLong(req.getParameter("id")));
				Log.logMessage("Writing xml size : " + xml.length(), Log.DEBUG);
				res.getOutputStream().write(xml.getBytes());
			}	
			else if(command.equals("dataNetConnectionSnapsGetAttribVals")){
				Log.logMessage("Getting ProcessInfo for id: " + req.getParameter("id"), Log.INFO);
				String xml = SnapServicesController.getInstance().getNetConnectionSnapsAttribValues(Long.parseLong(req.getParameter("id")));
				Log.logMessage("Writing xml size : " + xml.length(), Log.DEBUG);
				res.getOutputStream().write(xml.getBytes());
			}		
			else if(command.equals("dataLoadProcessesInfo")){
				// The inner catch logs a failure and writes no reply, so the outer handler never
				// sees it.
				try {
					String serverName = req.getParameter("serverName");
					ServerRuntimeService.getApplicareServerName();
					ProcessesSnapServicesController.getInstance().loadProcessesInfo(serverName);
				}
				catch (Exception e) {
					Log.logMessage("Failed dataLoadProcessesInfo "+e.getMessage(), Log.ERROR);
				}
			}										
			else if(command.equals("dataSystemCallStats")){
				// The "time" parameter is a range code; a code ending in "c" also sets extDate for
				// getXml.
				Date[] d = DateRangeUtil.getDateFromCode(req.getParameter("time"));
				
				boolean extDate = false;
				if (req.getParameter("time").endsWith("c")) {
					extDate = true;
				}

				// default clientId is 0
				User endUser = (User) req.getSession().getAttribute("user");
				// clientId is static state on the helper, set again on every request before getXml
				// is called.
				if(endUser != null) {
					SystemCallMonitorHelper.clientId = endUser.getClientId();
				} else {
					SystemCallMonitorHelper.clientId = 0;
				}

				// Each flag is true when its parameter is present with any value, even "false".
				boolean noCache = req.getParameter("nocache") == null ? false : true;
				
				boolean enabledWebService = req.getParameter("webservice") == null ? false : true;  
				boolean enabledJDBC = req.getParameter("jdbc") == null ? false : true;
				boolean enabledHTTP = req.getParameter("http") == null ? false : true; 
				boolean enabledJMS = req.getParameter("jms") == null ? false : true; 
				boolean enabledJNDI = req.getParameter("jndi")== null ? false : true; 
				boolean enabledLDAP = req.getParameter("ldap")== null ? false : true; 

				res.getOutputStream().write(SystemCallMonitorHelper.getXml(d, extDate, 
						enabledWebService, enabledJDBC, enabledHTTP , enabledJMS, enabledJNDI, enabledLDAP,
						req.getParameter("app"), noCache, req).getBytes());
			}	
			else if(command.equals("dataSalt")){
				// Reply is the license key text alone; a null key appears as "null" because
				// StringBuilder appends it that way.
				StringBuilder sb = new StringBuilder();
				
				Authorization a = Authorization.getInstance();
				sb.append(a.getLicenseKey());
				
				res.getOutputStream().write(sb.toString().getBytes());
			}
			else if (command.equals("dataVersion")) {
				StringBuilder sb = new StringBuilder();
				String version = ApplicareVersionManager.getApplicareVersion();
				String aspectVersion = ApplicareVersionManager.getApplicareAspectVersion();
				// Null versions become empty strings so the attributes are written empty.
				if (version == null) {
					version = "";
				}
				if (aspectVersion == null) {
					aspectVersion = "";
				}

				// The admin server answers with its license, its own version element and, for each
				// other running server, that server's raw dataVersion reply, fetched with the
				// server secret token. A failed fetch is logged and that server is left out.
				if (ServerRuntimeService.getInstance().isAdmin()) {
					sb.append("<data>\n");
					Authorization a = Authorization.getInstance();
					sb.append("<license key=\"").append(StringEscapeUtils.escapeXml(a.getLicenseKey())).append("\" ");
					sb.append("type=\"").append(StringEscapeUtils.escapeXml(a.getLicenseType())).append("\" ");
					sb.append("expires=\"").append(StringEscapeUtils.escapeXml(a.getLicenseExpiryDate())).append("\" ");
					sb.append("agents=\"").append(a.getAgentCount()).append("\" ");
					sb.append("/>\n");
					sb.append("<version name=\"").append(StringEscapeUtils.escapeXml(
							ServerRuntimeService.getApplicareServerName())).append("\" version=\"")
							.append(StringEscapeUtils.escapeXml(version)).append("\" aspect-version=\"")
							.append(StringEscapeUtils.escapeXml(aspectVersion)).append("\" />\n");

					for (ServerInfo s : ServerRuntimeService.getInstance().getRunningServers()) {
						try {
							if (!ServerRuntimeService.isAdminServer(s.getAddress(),
									s.getPort())) {
								String v = URLUtil.getInstance().getPage(s.getUrl()
										+ "/applicare_agent/dashboard?q=dataVersion&token="
										+ TokenManager.getServerSecretToken());
								sb.append(v);
							}
						} catch (Exception e) {
							Log.error("Error getting version: " + e.getMessage());
						}
					}
					sb.append("</data>");
				} else {
					// Other servers reply with a single version element, which is the text the
					// admin branch appends for each remote server.
					sb.append("<version name=\"").append(StringEscapeUtils.escapeXml(
							ServerRuntimeService.getApplicareServerName())).append("\" version=\"")
							.append(StringEscapeUtils.escapeXml(version)).append("\" aspect-version=\"")
							.append(StringEscapeUtils.escapeXml(aspectVersion)).append("\" />\n");
				}

				res.getOutputStream().write(sb.toString().getBytes());
			}
			else if (command.equals("dataCacheStats")) {
				// One cache element per cache name known to the manager that CacheManager.create
				// returns, with size, hit and miss counts and memory and disk store sizes.
				StringBuilder sb = new StringBuilder("<data>\n");

				CacheManager manager = CacheManager.create();
				String[] names = manager.getCacheNames();
				for (String name : names) {
					Cache c = manager.getCache(name);

					Statistics s = c.getStatistics();

					sb.append("\t<cache name=\"").append(StringEscapeUtils.escapeXml(name)).append("\" ");
					sb.append("size=\"").append(c.getSize()).append("\" ");
					sb.append("hits=\"").append(s.getCacheHits()).append("\" ");
					sb.append("misses=\"").append(s.getCacheMisses()).append("\" ");
					sb.append("MemSize=\"").append(c.getMemoryStoreSize()).append("\" ");
					sb.append("DiskSize=\"").append(c.getDiskStoreSize()).append("\" ");
					sb.append("/>\n");
										
				}
				sb.append("</data>");				
				res.getOutputStream().write(sb.toString().getBytes());
			}						
			else if (command.equals("dataCleanDB")) {	
				
				// While another cleanup holds the reference, this request writes nothing at all.
				if (dataCleanup == null) {
					Connection c = null;
					try {
						c = ServiceLocator.getInstance().getDataSource().getConnection();
						
						// This local format hides the static dateFormat field; a date that does
						// not parse goes to the catch and the failure text is sent.
						SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
						Date date = dateFormat.parse(req.getParameter("date"));
						
						// Optimisation runs only when the parameter is exactly "true".
						boolean canOptimize = req.getParameter("optimize") != null && req.getParameter("optimize").equals("true");
						dataCleanup = new DataCleanup(c, date, canOptimize);
						dataCleanup.cleanup();
						res.getWriter().write(dataCleanup.getProgress()+"\n\nCleanup completed.");
					}
					catch (Exception e) {
						e.printStackTrace();
						Log.error("Failed to clean database.", e);
						res.getWriter().write("Failed to clean database.");
						
					}
					finally {
						// The reference is cleared before the connection closes, so progress is
						// visible only while cleanup runs.
						dataCleanup = null;
						if (c != null)
							c.close();
					}
				}
			}	
			else if (command.equals("dataCleanDBProgress")) {	
				// Empty reply when no cleanup is running.
				String val ="";
				if(dataCleanup!=null){
					val = dataCleanup.getProgress();
				}
				res.getWriter().write(val);
			}	
			else if(command.equals("dataAutoDeleteGet")){
				  String enableAutoDelete=ApplicareSettings.getInstance().getSetting("enable_auto_delete");
				  String autoDeleteDays=ApplicareSettings.getInstance().getSetting("auto_delete_days");
				  // Both settings must exist; otherwise the reply is empty.
				  if(enableAutoDelete!=null && autoDeleteDays!=null)
			      res.getWriter().write(enableAutoDelete+","+autoDeleteDays);
			}
			else if(command.equals("dataAutoDeleteSave")){
				  ApplicareSettings.getInstance().saveSettings("enable_auto_delete",req.getParameter("enable_auto_delete"));
				  ApplicareSettings.getInstance().saveSettings("auto_delete_days",req.getParameter("auto_delete_days"));
			      res.getWriter().write("Successfully saved.");
				}
			else if(command.equals("dataDeletionManagementGetConfig")){				
				User user = (User)req.getSession().getAttribute("user");
				// The session user's client id serves as the owner id; with no user in the session
				// it is 0.
				int userId = (user==null) ? 0 : user.getClientId();
				DataPreserveImpl daoImpl=new DataPreserveImpl();				
				StringBuilder sb = new StringBuilder("<data>\n");
				int startVal=0;
				int limitVal=0;
				
				// Absent paging parameters stay 0.
				if(req.getParameter("startVal")!=null){
					startVal=Integer.parseInt(req.getParameter("startVal"));
				}
				if(req.getParameter("limitVal")!=null){
					limitVal=Integer.parseInt(req.getParameter("limitVal"));
				}
				
				// The total is counted only when reqCountVal is "true", and the rc element then
				// comes before the items.
				boolean needCount = req.getParameter("reqCountVal") !=null && req.getParameter("reqCountVal") .equals("true");
				int totalRows =0;
				if(needCount){
					totalRows= daoImpl.getCount(userId);
					sb.append("<rc Nrows=\"").append(totalRows).append("\" />");
				}
				
				// Applies only when a count was taken and no paging was given. Example: 120 rows
				// gives a limit of 25; 30 rows gives a limit of 30.
				if(startVal==0 && limitVal==0 && totalRows>0){
					limitVal=(totalRows>50) ? 25: totalRows;
				}
				
				List<DataPreserve> list=null;
				// When the count was requested and is zero, the query is skipped and only the rc
				// element is sent.
				if(needCount && totalRows<=0)
				 list =new ArrayList<DataPreserve>();
				else
				 list=daoImpl.getAll(userId,startVal,limitVal);
			
				for (DataPreserve def : list) {
					sb.append("<i id=\"").append(StringEscapeUtils.escapeXml(def.getId())).append("\" "); 
					sb.append("useId=\"").append(def.getUserId()).append("\" ");
					sb.append("name=\"").append(StringEscapeUtils.escapeXml(def.getConfigName())).append("\" ");
					sb.append("desc=\"").append(StringEscapeUtils.escapeXml(def.getConfDesc())).append("\" ");
					sb.append("createdAt=\"").append(def.getCreatedDate()).append("\" ");
					sb.append("from=\"").append(def.getFromDate()).append("\" ");
					sb.append("to=\"").append(def.getToDate()).append("\" ");
					sb.append("ModifiedAt=\"").append(def.getModifiedDate()).append("\" ");
					sb.append("xml=\"").append(StringEscapeUtils.escapeXml(def.getXml())).append("\" ");
					sb.append("preserve=\"").append(def.isToPreserve()).append("\" ");
					
					// Type is "Application" when apps is non-empty, else "Server" when servers is
					// non-empty, else empty.
					sb.append("type=\"").append((def.getApps()!=null && def.getApps().length()>0)? "Application" : (def.getServers()!=null && def.getServers().length()>0)? "Server" : "").append("\" ");
					sb.append("apps=\"").append(StringEscapeUtils.escapeXml((def.getApps()==null)? "" : def.getApps())).append("\" ");
					String appServersString = "";
					// Servers for each comma-separated app are merged into a set to drop
					// duplicates, then the set's text form is flattened. Example: a set holding s1
					// and s2 prints as "[s1, s2]" and becomes "s1,s2", in whatever order the
					// HashSet yields.
					if (def.getApps() != null && def.getApps().length() > 0) {
						Set<String> appServers = new HashSet<String>();
						for (String app : def.getApps().split(",")) {
							appServers.addAll(ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app));
						}
						appServersString = appServers.toString()
								.replace("[", "")
								.replace(", ", ",")
								.replace("]", "");
					} 
					sb.append("appServers=\"").append(StringEscapeUtils.escapeXml(appServersString)).append("\" ");
					sb.append("servers=\"").append(StringEscapeUtils.escapeXml((def.getServers()==null)? "" : def.getServers())).append("\" ");
					sb.append("/>\n");
				 
				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
			}	
			else if(command.equals("dataDeletionManagementSaveConfig")){
				// Stores the submitted xml under the session user's client id, or 0 with no user;
				// no reply is written.
				String xml = req.getParameter("xml");
				User user = (User)req.getSession().getAttribute("user");
				int userId = (user==null) ? 0 : user.getClientId();
				
				new DataPreserveService();
				DataPreserveService.getInstance().save(userId, xml);
			}
			else if(command.equals("dataDeletionManagementDeleteConfig")){
				// All ids go to the service as one string.
				String ids = req.getParameter("ids");
				new DataPreserveService();
			
				DataPreserveService.getInstance().deletePreserveDataDef(ids);
			}
			else if(command.equals("dataSaveSysAliseName")){
				// Saves an alias record built from id, o_name, n_name and type, then writes a
				// fixed text reply.
				String id = req.getParameter("id");
				String oName = req.getParameter("o_name");
				String aName = req.getParameter("n_name");
				String type = req.getParameter("type");
				SystemCallsAlise sca = new SystemCallsAlise();
				sca.setId(id);
				sca.setO_name(oName);
				sca.setN_name(aName);
				sca.setType(type);
				MonitorDataDaoImpl mdao = new MonitorDataDaoImpl();
				mdao.saveSysCallAliseNames(sca);
				res.getOutputStream().write("sucess".getBytes());
			}
			else {
				// Unknown commands get an empty response and only a log entry.
				Log.logMessage("Error executing MiscDataController: Unknown command " + command, Log.ERROR);
			}									
			
		}
		catch (Exception e) {
			// Logs the message and the stack trace; the client gets only what the branch wrote
			// before failing.
			Log.logMessage("Error executing MiscDataController: " + e.getMessage(), Log.ERROR);
			Log.printStacktrace(e);
		}
	}	
	

	/**
	 * Gives alerts from the three sources one shape: a source type, readable text, creation time
	 * in milliseconds and that time formatted with the shared dateFormat in the server's default
	 * zone.
	 */
	private static class MessageObject {	
		
		private String type;
		private String message;
		private long created;
		private String dateString;
		
		public MessageObject(Message message) {
			// The text comes from MessageConstructor, built from the message type and its
			// attributes.
			this.message = MessageConstructor.toMessage(message.getType(),message.getAttributes());
			this.created = message.getCreated().getTime();
			this.dateString = dateFormat.format(new Date(this.created));
			this.type = "IntelliCheck";
		}
		
		public MessageObject(SnmpAlertObject message) {
			// Example: object X on device D with trigger value 5 reads "X on device D reached
			// value 5".
			this.message = message.getObjectName()+" on device "+message.getDeviceName()+" reached value "+message.getTriggerValue();
			this.created = message.getTriggerTime();
			this.dateString = dateFormat.format(new Date(this.created));
			this.type = "SNMP";
			
		}
		public MessageObject(Alert message) {
			this.message = message.getAttribute()+" in MBean "+message.getMbeanName()+" ("+message.getMbeanType()+") on server "+message.getLocation()+
				        (message.getTriggeredVal() == null ? "" : " reached value "+message.getTriggeredVal());
			this.created = message.getTriggerTime();
			this.dateString = dateFormat.format(new Date(this.created));
			this.type = "JMX";
			
		}
	}
	
	
	/**
	 * Pushes every prefix of name deeper than the current top and opens one node per new segment.
	 * Example: top "com.a" and name "com.a.b.c" start at index 6, push "com.a.b" and "com.a.b.c",
	 * and open nodes "b" and "c"; with an empty stack it starts at the first segment.
	 */
	private void fillStack(Stack<String> stack, StringBuilder sb, String name) {
		int start = 0;
		int end = 0;

		if (stack.size() > 0) {
			start = stack.peek().length() + 1;
		}
		
		do {
			end = name.indexOf(".", start);
	
			// The last segment has no trailing dot, so it runs to the end of the name.
			if (end == -1)
				end = name.length();
			
			String sub = name.substring(start, end);
			stack.push(name.substring(0, end));
			start = end + 1;
			
			sb.append("<node l=\"").append(sub).append("\">\n");
			
		} while (end < name.length());
	}
	
	/**
	 * Each push in fillStack is matched by one call here, which keeps the node tags balanced.
	 */
	private void popStack(Stack<String> stack, StringBuilder sb) {
		sb.append("</node>\n");
		stack.pop();
	}
	
	/**
	 * Writes one self-closing file element; name and path are escaped, and type is written as
	 * given, "folder" or "file".
	 */
	private void addFile(StringBuilder sb, String name, String path, String type) {
		sb.append("<file name=\"").append(StringEscapeUtils.escapeXml(name)).append("\" ");
		sb.append("path=\"").append(StringEscapeUtils.escapeXml(path)).append("\" ");
		sb.append("type=\"").append(type).append("\" ");
		sb.append("/>");
	}

}
