/*
 * A facade over the process statistics from SigarStats and the ProcessesSnapsDaoImpl store. It
 * builds an XML tree of live processes and looks up single metric values for entries picked from
 * that tree. It also takes and reads stored snapshots, reads and updates snapshot settings, asks a
 * remote agent to load process details and renders the processes report. It holds no state of its
 * own: every store call goes through a fresh DAO instance.
 */
package com.telmezo.processesSnapsServices;

import com.telmezo.config.dao.ServerDaoImpl;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerVersionUtils;
import com.telmezo.login.TokenManager;
import com.telmezo.reports.ReportGenerator;
import com.telmezo.sigar.ProcessesDetails;
import com.telmezo.sigar.SigarStats;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

public class ProcessesSnapServicesController {
	private static ProcessesSnapServicesController instance = new ProcessesSnapServicesController();
	
	private ProcessesSnapServicesController() {
		
	}
	
	public static ProcessesSnapServicesController getInstance() {
		return instance;
	}
	
	public String getProcessesInfo() {
		// Returns the SigarStats top output unchanged; both the scheduled job and the manual
		// snapshot store this string as the snapshot XML.
		return SigarStats.getInstance().getTopStats();
	}
	
	public void loadProcessesInfo(String serverName){
		// Pushes the current per-process list into the store for the given server; failures are
		// logged and not rethrown.
		ProcessesSnapsDaoImpl processesSnapsImpl = new ProcessesSnapsDaoImpl();
		try{
			List<ProcessesDetails> processes = SigarStats.getInstance().getProcessesList();
			processesSnapsImpl.insertProcessesInfo(processes, serverName);
		}
		catch(Exception e){
			Log.logMessage("Failed at loadProcessesInfo "+e.getMessage(), Log.ERROR);
		}
	}
	
	public String getAvailableProcesses() {
		// Builds one root node with a child per process name, each holding four metric leaves. The
		// leaf labels start with cpu, rss, size and share, which is exactly what the value lookups
		// test for. The key attribute keeps the full name, while the label is shortened. On error
		// the root node is still closed after the entries already added.
		StringBuilder sb = new StringBuilder("<node label=\"Processes \">\n");
		
		try {
			List<String> processes_list = SigarStats.getInstance().getProcessesNameList();
			
			for (String pName : processes_list) {
				sb.append("<node label=\"").append(StringEscapeUtils.escapeXml(formateProcessName(pName))).append("\" key=\"").append(StringEscapeUtils.escapeXml(pName)).append("\" >\n");
				sb.append("<node label=\"CPU (%)\" />\n");
				sb.append("<node label=\"RSS (M)\" />\n");
				sb.append("<node label=\"Size (M)\" />\n");
				sb.append("<node label=\"Share (M)\" />\n");
				sb.append("</node>\n");
			}
		} catch (Exception e) {
			Log.logMessage("Failed at getAvailableProcesses "+e.getMessage(), Log.ERROR);
		}

		sb.append("</node>");
		return sb.toString();
	}
	
	public String getAvailableProcessesValue(String property) {
		// Expects "attribute -> key". For example, "CPU (%) -> java.exe" gives attribute "CPU (%)"
		// and key "java.exe". The split happens outside the try, so a string without "->" throws
		// rather than returning "0".
		String[] tokens = property.split("->");
		String attribute = tokens[0].trim();
		String p_key = tokens[1].trim();
		String valStr = "0";
		try {
			List<ProcessesDetails> processes_list = SigarStats.getInstance().getProcessesVlaueList();
			for (ProcessesDetails info : processes_list) {
				// A key matches either the plain command or command_pid. The first matching entry
				// with a known attribute prefix ends the loop, and no match leaves "0".
				if (info.getCommand().equals(p_key) || info.getCommand_pid().equals(p_key)) {
					if(attribute.toLowerCase().startsWith("cpu")){
						// CPU is rounded to a whole number here, so 12.6 becomes "13", unlike in
						// the two-argument overload.
						long longValue = Math.round(info.getCpu());						
						valStr = Long.toString(longValue);
						break;
					}else if(attribute.toLowerCase().startsWith("size")){
						valStr = Long.toString(info.getSize());
						break;
					}else if(attribute.toLowerCase().startsWith("rss")){
						valStr = Long.toString(info.getRss());
						break;
					}else if(attribute.toLowerCase().startsWith("share")){
						valStr = Long.toString(info.getShare());
						break;
					}
				}
			}
			
		} catch (Exception e) {
			Log.logMessage("Failed at getAvailableProcesses value based on property "+e.getMessage(), Log.ERROR);
		}
		
		return valStr;
	}
	
	/**
	 * Same lookup, with the key and property passed separately, so nothing is parsed.
	 */
	public String getAvailableProcessesValue(String p_key, String property) {
		String valStr = "0";
		try {
			List<ProcessesDetails> processes_list = SigarStats.getInstance().getProcessesVlaueList();
			for (ProcessesDetails info : processes_list) {
				if (info.getCommand().equals(p_key) || info.getCommand_pid().equals(p_key)) {
					if(property.toLowerCase().startsWith("cpu")){
						// CPU comes back unrounded, so 12.6 gives "12.6".
						valStr = Double.toString(info.getCpu());
						break;
					}else if(property.toLowerCase().startsWith("size")){
						valStr = Long.toString(info.getSize());
						break;
					}else if(property.toLowerCase().startsWith("rss")){
						valStr = Long.toString(info.getRss());
						break;
					}else if(property.toLowerCase().startsWith("share")){
						valStr = Long.toString(info.getShare());
						break;
					}
				}
			}
			
		} catch (Exception e) {
			Log.logMessage("Failed at getAvailableProcesses value based on key and property "+e.getMessage(), Log.ERROR);
		}
		
		return valStr;
	}
	
	private String formateProcessName(String s) {
		try{
			// Keeps only the part after the last backslash, so "C:\apps\java.exe" becomes
			// "java.exe"; names without a backslash are returned unchanged.
			if(s.indexOf("\\") == -1){
				return s;
			}
			else{
				return s.substring(s.lastIndexOf("\\") + 1);
			}
		}
		catch(Exception e){
			Log.logMessage("Failed at formateProcessName "+e.getMessage(), Log.ERROR);
		}
		return s;
	}
	
	
	/**
	 * These tree queries only hand off to the DAO; filtering by server, date range or both happens
	 * there.
	 */
	public List<SnapShotDetail> getProcessesSnapsTreeAllData() {
		ProcessesSnapsDaoImpl processesSnapsImpl = new ProcessesSnapsDaoImpl();
		return processesSnapsImpl.getProcessesSnapsTree();
	}
	
	public List<SnapShotDetail> getProcessesSnapsTreeDataOnServer(String server) {
		ProcessesSnapsDaoImpl processesSnapsImpl = new ProcessesSnapsDaoImpl();
		return processesSnapsImpl.getProcessesSnapsTreeBasedOnServer(server);
	}
	
	
	public List<SnapShotDetail> getProcessesSnapsTreeDataOnDateRange(Date[] dates) {
		ProcessesSnapsDaoImpl processesSnapsImpl = new ProcessesSnapsDaoImpl();
		return processesSnapsImpl.getProcessesSnapsTreeBasedOnDateRange(dates);
	}
	
	public List<SnapShotDetail> getProcessesSnapsTreeDataOnServerandDateRange(String server, Date[] dates) {
		ProcessesSnapsDaoImpl processesSnapsImpl = new ProcessesSnapsDaoImpl();
		return processesSnapsImpl.getProcessesSnapsTreeBasedOnServerAndDateRange(server, dates);
	}
	
	public String getProcessesSnapsAttribValues(long id){
		ProcessesSnapsDaoImpl processesSnapsImpl = new ProcessesSnapsDaoImpl();
		return processesSnapsImpl.getProcessesSnapsAttribValues(id);
	}
	
	//-- Insert One Process Snapshot data on the corresponding server
	public void insert_exclusive_ProcessesSnapData_OnServer(String server) {
		// Takes a snapshot right away, regardless of the enable flag and interval, and leaves the
		// job's next due time untouched.
		ProcessesSnapsDaoImpl processesSnapsImpl = new ProcessesSnapsDaoImpl();
		String processInfoXml=ProcessesSnapServicesController.getInstance().getProcessesInfo();
		Date tstamp = new Timestamp(System.currentTimeMillis());
		processesSnapsImpl.insertProcessesSnaps(server, processInfoXml, tstamp);
	}
	
	//-- Get Snapshot enable status and interval
	public List<SnapShotDetail> get_ProcessesSnapEnable_Status_Interval(String server){
		ProcessesSnapsDaoImpl processesSnapsImpl = new ProcessesSnapsDaoImpl();
		return processesSnapsImpl.getProcessesSnapEnableStatusAndInterval(server);
	}
	
	//-- Update Snapshot enable status and interval
	public void update_ProcessesSnapEnable_Status_Interval(Boolean enablestatus, int interval, String server){
		// The running job picks up the new settings on its next minute run, and a changed interval
		// makes a snapshot due at once.
		ProcessesSnapsDaoImpl processesSnapsImpl = new ProcessesSnapsDaoImpl();
		processesSnapsImpl.updateProcessesSnapEnableStatusAndInterval(enablestatus, interval, server);
	}
	
	public void processInfoReport(String serverName) {
		ServerDaoImpl dao = new ServerDaoImpl();
		ServerInfo server = dao.findServer(serverName);
		
		// Only servers at version 7.1.9 or later are asked, and older ones are skipped without a
		// message. The request goes to the server's agent dashboard with query
		// dataLoadProcessesInfo and the shared server token, and a failed or timed-out call is
		// only logged.
		if(ServerVersionUtils.compare(serverName, 7, 1, 9) >= 0){
			Map<String, String> params = new HashMap<String, String>();
			
			params.put("q", "dataLoadProcessesInfo");
			params.put("serverName", serverName);
			params.put("token", TokenManager.SERVER_SECRET_TOKEN);
			
			String agentURL = server.getUrl() + "/applicare_agent/dashboard?";
			
			try {
				URLUtil.getInstance().getPage(agentURL, 10000, params);
				
			} catch (Exception e) {
				Log.logMessage("Failed to load processes details" + e.getMessage(), Log.ERROR);
			}
		}
	}
	
	public String getProcessInfoReport(String serverName) {
		Map<String,Object> params = new HashMap<String,Object>();
		ReportGenerator reportGenerator = new ReportGenerator();
		String vendor = ApplicareProperties.get("applicare.dbVendor");
        ProcessesSnapsDaoImpl processesSnapsImpl = new ProcessesSnapsDaoImpl();
        String query="";
        
        String report = "";
		// The report name follows the database vendor. Derby and Oracle must match exactly, MySql
		// matches ignoring case, and any other vendor leaves the name empty.
		if(vendor.equals("Derby")) {
			report = "ProcessesDetailsReportDerby";
		} else if(vendor.equals("Oracle")){
			report = "ProcessesDetailsReportOracle";
		} else if(vendor.equalsIgnoreCase("MySql")){
			 report = "ProcessesDetailsReport";
		}
		
		params.put("serverName", serverName);
		String msg = reportGenerator.getHTMLReportForProcessesEmail(report, params);
		// An empty rendering is returned as "failed"; any other result is trimmed.
		if(msg.length()==0){
			msg = "failed";
		}
		
		return msg.trim();
	}
	
	public void clearProcessDetails(String serverName){
		ProcessesSnapsDaoImpl processesSnapsImpl = new ProcessesSnapsDaoImpl();
		processesSnapsImpl.clearProcessesDetails(serverName);
	}
}
