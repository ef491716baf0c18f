/*
 * Serves dashboard alert requests. execute reads the command name from the request parameter q,
 * runs exactly one branch of a single if-else chain, and writes a plain string, hand-built XML or
 * XStream-serialized XML to the response. Live metric values come from the platform collector, the
 * MBean helper, the process snapshot controller or Sigar statistics. Definitions, default
 * definitions, email settings and blackouts go through AlertDefinitionService, and queued alerts
 * go through AlertQueueManager. The collector, MBean helper, availability DAO and XStream instance
 * are created once per controller and shared by every call to execute.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.alerts.AlertQueueManager;
import com.telmezo.alerts.collector.PlatformCollector;
import com.telmezo.alerts.definitions.AlertDefinition;
import com.telmezo.alerts.domain.AlertQueue;
import com.telmezo.alerts.service.AlertDefinitionService;
import com.telmezo.alerts.service.AlertDefinitionsManager;
import com.telmezo.availability.dao.ServerAvailabilityConfigDao;
import com.telmezo.availability.dao.ServerAvailabilityConfigDaoImpl;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.processesSnapsServices.ProcessesSnapServicesController;
import com.telmezo.server.helper.MBeanHelper;
import com.telmezo.sigar.SigarStats;
import com.telmezo.user.UserService;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.hyperic.sigar.FileSystem;

/**
 * Controller for alerts.
 */
public class AlertController {
    /** Collects platform metrics. */
	private PlatformCollector collector = new PlatformCollector();
    /**
     * Reads JMX attribute values for JMX_ALERT lookups, given the two trimmed halves of the
     * property on either side of "->".
     */
    private MBeanHelper mBeanHelper = new MBeanHelper();
    /**
     * Package-visible, unlike the other fields; used only by alertUpdateCmd to store the command
     * id against the server named in the server2 parameter.
     */
    ServerAvailabilityConfigDao dao = new ServerAvailabilityConfigDaoImpl();
    /**
     * Used only by alertAllGetDefs, where it serializes the whole definition list, so the element
     * names there follow XStream's class and field mapping rather than the hand-built attributes
     * of alertGetDefs.
     */
    private XStream stream = new XStream();

    /** 
	 * Executes an AlertController command.
     * @throws ServletException 
	 */
    public void execute(HttpServletRequest req, HttpServletResponse res) throws ServletException {
        // The value of q picks the branch below; matching is exact and case-sensitive, and a value
        // that matches no branch only logs a warning and leaves the response body empty.
        String command = req.getParameter("q");
        // Every branch runs inside this try, so any exception, including those rethrown by the
        // save branches, reaches the catch at the end, which logs it and sets status 500.
        try {
            // get value of an alert
	        if (command.equals("alertGetValue")) {
                String type = req.getParameter("type");
                String property = req.getParameter("property");
                // s stays null when the type matches no branch or when the lookup itself returns
                // null; both cases are sent as the literal text null below.
                String s = null;
                if ("PLATFORM_ALERT".equals(type)) {
                    s = collector.getValue(property);
                } else if ("JMX_ALERT".equals(type)) {
                    // The property is expected as left->right and both parts are trimmed, so "a ->
                    // b" gives "a" and "b"; a property without "->" yields a one-element array,
                    // arr[1] then throws, and the outer catch answers with status 500.
                    String[] arr = property.split("->");
                    s = mBeanHelper.getAttributeValue(arr[0].trim(), arr[1].trim());
                } else if ("PROCESSES_ALERT".equals(type)) {
                	String[] arr = property.split("->");
                    // Process values come from the shared snapshot controller singleton, looked up
                    // with the same two trimmed halves of the property as the JMX case.
                    ProcessesSnapServicesController processesSnapController = ProcessesSnapServicesController.getInstance();
                    s = processesSnapController.getAvailableProcessesValue(arr[0].trim(),arr[1].trim());
                } else if ("SERVER_AVAILABILITY_ALERT".equals(type)) {
                    // Server availability has no live lookup in this branch; the value sent is
                    // always the fixed text 1.
                    s = "1";
                } else {
                    Log.warn("AlertController -> Invalid collector type: " + type);
                }
                s = s == null ? "null" : s;
                // getBytes uses the platform default charset, as do the other getBytes writes in
                // this method.
                res.getOutputStream().write(s.getBytes());
                 
            // get list of file systems or process names
            } else if (command.equals("alertGetSigarData")) {
                String type = req.getParameter("type");
                // Starts empty, so an unknown type, or an empty file system or process list,
                // produces an empty response body.
                String s = "";
                if ("PLATFORM_ALERT".equals(type)) {
                    List<FileSystem> list = SigarStats.getInstance().getHDFileSystems();
                    for (FileSystem fs : list) {
                        // Each name is followed by "$$", including the last, so file systems "/"
                        // and "/home" produce "/$$/home$$".
                        s +=  fs.getDirName() + "$$";
                    }
                } else if ("PROCESSES_ALERT".equals(type)) {
                	List<String> list = SigarStats.getInstance().getProcessesNameList();
                    for (String pname : list) {
                        s +=  pname + "$$";
                    }
                }
                res.getOutputStream().write(s.getBytes());                
            // save alert definition
            } else if (command.equals("alertSaveDefinition")) {
                String xml = req.getParameter("xml");
                String type = req.getParameter("type");
                try {
	                // Stores the definition under the current user's id with the type and XML
	                // taken straight from the request, without checking them here.
	                AlertDefinitionService.getInstance().save(UserService.getCurrentUser().getUserId(), type, xml);
                }catch (Exception exc) {
					// The stack trace is printed here and the exception rethrown, so the outer
					// catch still logs it a second time and sets status 500.
					exc.printStackTrace();
					throw exc;
				}
            } else if (command.equals("alertSaveDefApp")) {
                String xml = req.getParameter("xml");
                String type = req.getParameter("type");
                String app = req.getParameter("appss");
                try {
	                // Same as alertSaveDefinition, but the appss parameter is passed first to
	                // saveWithApp along with the user id, type and XML.
	                AlertDefinitionService.getInstance().saveWithApp(app,UserService.getCurrentUser().getUserId(), type, xml);
                }catch (Exception exc) {
					exc.printStackTrace();
					throw exc;
				}
            } else if (command.equals("alertSaveDefaultDef")) {
                String xml = req.getParameter("xml");
                // -1 is passed on when the request carries no id; a non-numeric id makes parseInt
                // throw NumberFormatException, which the outer catch turns into status 500.
                int defId = -1;
                if(req.getParameter("id") != null){
                	defId = Integer.parseInt(req.getParameter("id"));
                }
                String result = AlertDefinitionService.getInstance().saveDefaultDefinition(UserService.getCurrentUser().getUserId(), defId, xml);
                // This branch and the two default-definition branches after it write through the
                // response writer, while the other branches use the output stream.
                res.getWriter().write(result);
                
            } else if (command.equals("alertDeleteDefaultDef")) {
                // The text failed is returned without calling the service when no id parameter is
                // sent; otherwise the service's own result string is written.
                String result = "failed";
                if(req.getParameter("id") != null){
                	result = AlertDefinitionService.getInstance().deleteDefaultDefinition(req.getParameter("id"));
                }
                res.getWriter().write(result);
            }else if (command.equals("alertGetDefaultDefs")) {
            	StringBuilder sb = new StringBuilder();
            	sb.append("<defs>");
            	// Each default definition is wrapped as an i element keyed by its id, with its
            	// value inserted as is, so the map {3: "<x/>"} gives <defs><i id="3"
            	// ><x/></i></defs>.
            	Map<Integer, String > map = AlertDefinitionService.getInstance().getDefaultDefinitions(UserService.getCurrentUser().getUserId());
                // A null map from the service still yields the empty wrapper <defs></defs>.
                if(map != null) {
                	for(Map.Entry<Integer, String> me : map.entrySet()) {
                		sb.append("<i id=\"").append(me.getKey()).append("\" >");
                		sb.append(me.getValue());
                		sb.append("</i>");
                	}
                }
                sb.append("</defs>");
                res.getWriter().write(sb.toString());
            	
            // get list of all alert definitions
            } else if (command.equals("alertAllGetDefs")) {
                // Takes the list from AlertDefinitionsManager.getAll, not from the
                // permission-filtered service call used by alertGetDefs, and sends it whole as
                // XStream XML.
                List<AlertDefinition> definitions = AlertDefinitionsManager.getInstance().getAll();
                res.getOutputStream().write(stream.toXML(definitions).getBytes());               
            // get list of alert definitions
            } else if (command.equals("alertGetDefs")) {
            	List<AlertDefinition> definitions = AlertDefinitionService.getInstance().findByLoggedInUserPermission();
                // Each definition visible to the logged-in user becomes one self-closing i element
                // with ten attributes inside a data root.
                StringBuilder sb = new StringBuilder("<data>\n");
                for (AlertDefinition def : definitions) {
                    // escapeXml turns quotes, ampersands and angle brackets into entities, so each
                    // value stays inside its double-quoted attribute; a null value comes back null
                    // and is appended as the text null.
                    sb.append("<i name=\"").append(StringEscapeUtils.escapeXml(def.getName())).append("\" ");
                    sb.append("type=\"").append(StringEscapeUtils.escapeXml(def.getSubSystem())).append("\" ");
                    sb.append("server=\"").append(StringEscapeUtils.escapeXml(def.getServer())).append("\" ");
                    sb.append("desc=\"").append(StringEscapeUtils.escapeXml(def.getDesc())).append("\" ");
                    sb.append("status=\"").append(StringEscapeUtils.escapeXml(def.getStatus())).append("\" ");
                    sb.append("priority=\"").append(StringEscapeUtils.escapeXml(def.getPriority())).append("\" ");
                    sb.append("id=\"").append(StringEscapeUtils.escapeXml(def.getId())).append("\" ");
                    sb.append("cmd_name=\"").append(StringEscapeUtils.escapeXml(def.getCommandName())).append("\" ");
                    // The definition's own XML travels escaped inside an attribute, so the reader
                    // must unescape it before parsing it again.
                    sb.append("xml=\"").append(StringEscapeUtils.escapeXml(def.getXml())).append("\" ");
                    // Only condition is mapped from null to an empty string; the other attributes
                    // above would show null.
                    sb.append("condition=\"").append(StringEscapeUtils.escapeXml(def.getCondition() == null ? "" : def.getCondition())).append("\" ");
                    sb.append("/>\n");
                }
                sb.append("</data>");	
                res.getOutputStream().write(sb.toString().getBytes());               
            // get list of unresolved alerts
            } else if (command.equals("alertGetUnresolved")) {
                StringBuilder sb = new StringBuilder("<data>\n");
                Map<String, Object> params = new HashMap<>();                                                
                // The d code decides the range: dates[0] is always sent as dateFrom, and dates[1]
                // is sent as dateTo only when the code ends in c; otherwise the map has no dateTo
                // key.
                Date[] dates = DateRangeUtil.getDateFromCode(req.getParameter("d")); 
			    params.put("dateFrom", dates[0]);
			    // r is passed through as the raw string and may be null when the parameter is
			    // absent.
			    params.put("resolved", req.getParameter("r"));
				if (req.getParameter("d").endsWith("c")) {
				    params.put("dateTo", dates[1]);
				}                
                List<AlertQueue> list = AlertQueueManager.getInstance().getUnresolvedAlertsByLoggedInUserPermission(params);
                for (AlertQueue def : list) {
                    sb.append("<i name=\"").append(StringEscapeUtils.escapeXml(def.getDefName())).append("\" ");
                    sb.append("subsystem=\"").append(StringEscapeUtils.escapeXml(def.getSubsystem())).append("\" ");
                    sb.append("server=\"").append(StringEscapeUtils.escapeXml(def.getServer())).append("\" ");
                    sb.append("message=\"").append(StringEscapeUtils.escapeXml(def.getMessage())).append("\" ");
                    sb.append("priority=\"").append(StringEscapeUtils.escapeXml(def.getPriority())).append("\" ");
                    sb.append("fixed=\"").append(StringEscapeUtils.escapeXml(def.getFixed())).append("\" ");
                    sb.append("cleared=\"").append(StringEscapeUtils.escapeXml(def.getCleared())).append("\" ");
                    sb.append("ack=\"").append(StringEscapeUtils.escapeXml(def.getAcknowledged())).append("\" ");
                    // The creation time is sent as epoch milliseconds, not escaped text; a null
                    // created date would throw and end the request with status 500.
                    sb.append("created=\"").append(def.getCreated().getTime()).append("\" ");
                    sb.append("id=\"").append(StringEscapeUtils.escapeXml(def.getId())).append("\" ");
                    sb.append("/>\n");
                }
                sb.append("</data>");
                res.getOutputStream().write(sb.toString().getBytes());               
            } else if (command.equals("alertGetUncategorized")) {
                StringBuilder sb = new StringBuilder("<data>\n");
                Map<String, Object> params = new HashMap<>();                                                
                // Same range scheme as alertGetUnresolved, read from the date parameter instead of
                // d, with cleared passed through raw.
                Date[] dates = DateRangeUtil.getDateFromCode(req.getParameter("date")); 
                params.put("cleared", req.getParameter("cleared")); 
			    params.put("dateFrom", dates[0]);
				if (req.getParameter("date").endsWith("c")) {
				    params.put("dateTo", dates[1]);
				}                
				if (req.getParameter("app") != null) {
				    // With an app given, only servers matching that app and the current user are
				    // kept; an empty or null result adds no serverNameList, which the check below
				    // uses to return nothing.
				    List<String> serverNameList = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(req.getParameter("app"));
	                if (serverNameList != null && serverNameList.size() > 0) {
	                    params.put("serverNameList", serverNameList);
	                }
				}
				if (req.getParameter("gsearch") != null) {
				    // gsearch is passed only when present, so the manager sees no gsearch key
				    // otherwise.
				    params.put("gsearch", req.getParameter("gsearch"));
				}
                // An app with no servers of the user's gives no alerts rather than every server's.
                List<AlertQueue> list = new ArrayList<AlertQueue>();
                if (req.getParameter("app") == null || params.containsKey("serverNameList")) {
                    list = AlertQueueManager.getInstance().getUncategorizedAlerts(params);
                }
                for (AlertQueue def : list) {
                    sb.append("<i name=\"").append(StringEscapeUtils.escapeXml(def.getDefName())).append("\" ");
                    sb.append("server=\"").append(StringEscapeUtils.escapeXml(def.getServer())).append("\" ");
                    sb.append("created=\"").append(def.getCreated().getTime()).append("\" ");
                    sb.append("message=\"").append(StringEscapeUtils.escapeXml(def.getMessage())).append("\" ");
                    sb.append("cleared=\"").append(StringEscapeUtils.escapeXml(def.getCleared())).append("\" ");
                    sb.append("subsystem=\"").append(StringEscapeUtils.escapeXml(def.getSubsystem())).append("\" ");
                    // generatedTime must be non-null or the request fails with status 500, while a
                    // null processed time is written as an empty attribute.
                    sb.append("generated=\"").append(def.getGeneratedTime().getTime()).append("\" ");
                    sb.append("processed=\"").append(def.getProcessed() == null ? "" : def.getProcessed().getTime()).append("\" ");
                    sb.append("/>\n");
                }
                sb.append("</data>");
                res.getOutputStream().write(sb.toString().getBytes());               
			// mark alerts as fixed or not fixed
            }  else if (command.equals("alertMarkAlerts")) {
                String ids = req.getParameter("ids");                
                String fixed = req.getParameter("fixed");                
                // Only the exact string true marks the alerts as fixed; any other value, or no
                // fixed parameter at all, marks them as not fixed. The ids string is passed on
                // unparsed.
                AlertQueueManager.getInstance().markAlerts(ids, "true".equals(fixed));
            // set new status for a list of definitions
            } else if (command.equals("alertUpdateDefStatus")) {
                String ids = req.getParameter("ids");                
                String status = req.getParameter("status");                
                // The ids string and new status go to the service unchanged; nothing is written to
                // the response body.
                AlertDefinitionService.getInstance().updateStatus(ids, status);
            } else if (command.equals("alertPlatformMap")) {
                // Returns the static metric tree built by getMap, with one disk group for each
                // file system found when the request arrives.
                res.getOutputStream().write(getMap().getBytes());
            // update command for definition and server
            } else if (command.equals("alertUpdateCmd")) {
                String id = req.getParameter("id");
                String name = req.getParameter("name"); 
                String cmdId = req.getParameter("cmdId");
                // The definition is updated first; if that throws, the availability DAO update
                // below is skipped and the outer catch sets status 500.
                AlertDefinitionService.getInstance().updateCommand(id, cmdId, name);
                dao.updateCommand(req.getParameter("server2"),cmdId);
			} else if (command.equals("alertGetEmailConfigOnLoad")){
				// The service reads the parameters it needs from the request itself and returns
				// the complete response body.
				String result = AlertDefinitionService.getInstance().getEmailAlertConfig(req);
				res.getOutputStream().write(result.getBytes());
			} else if(command.equals("alertGetAllDef")){
				String result = AlertDefinitionService.getInstance().getAlertDefinitions();
				res.getOutputStream().write(result.getBytes());
			}else if (command.equals("alertFetchEmail")){
				String result = AlertDefinitionService.getInstance().fetchEmailAlertConfig(req);
				res.getOutputStream().write(result.getBytes());
			
			} else if (command.equals("alertSaveEmailConfig")) {
				String result = AlertDefinitionService.getInstance().saveEmailAlertConfig(req);
				res.getOutputStream().write(result.getBytes());
			} else if (command.equals("alertGetCreatedBlackouts")){
				String result = AlertDefinitionService.getInstance().getCreatedBlackouts(req);
				res.getOutputStream().write(result.getBytes());
			} else if (command.equals("alertSaveCreatedBlackouts")){
				String result = AlertDefinitionService.getInstance().saveCreatedBlackouts(req);
				res.getOutputStream().write(result.getBytes());
			} else if (command.equals("alertEditCreatedBlackouts")){
				String result = AlertDefinitionService.getInstance().editCreatedBlackouts(req);
				res.getOutputStream().write(result.getBytes());

			} else if (command.equals("alertDeleteCreatedBlackouts")){
				String result = AlertDefinitionService.getInstance().deleteCreatedBlackouts(req);
				res.getOutputStream().write(result.getBytes());
				
			} else if (command.equals("alertGetDefAndAction")){
				StringBuilder sb = AlertDefinitionService.getInstance().getAlertDefAndAction(req);
				res.getOutputStream().write(sb.toString().getBytes());
			} else if (command.equals("alertUpdateAlertAction")){
				StringBuilder sb = AlertDefinitionService.getInstance().updateAlertAction(req);
				res.getOutputStream().write(sb.toString().getBytes());
				
			} else if (command.equals("alertGetMonitorJobInterval")){
				// String concatenation turns a missing property into the text null rather than
				// throwing.
				Integer interval = ApplicareProperties.getInteger("applicare.alertMonitorJobInterval");
				StringBuilder sb = new StringBuilder(""+interval);
				res.getOutputStream().write(sb.toString().getBytes());
			} else {
                // An unmatched command is only logged; the response keeps its default status and
                // an empty body.
                Log.warn("AlertController -> Invalid command: " + command);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.logMessage("Error executing AlertController: " + e.getMessage(), Log.ERROR);
            Log.printStacktrace(e);
            // The status is set after logging; branches that had already written part of the body
            // may have committed the response by then.
            res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } 
    }

    /**
     * Builds the metric tree for the platform alert picker: a Metrics root holding five fixed
     * groups (CPU, Memory, Swap, JVM Heap, JVM NonHeap), then one Disk group per file system
     * reported by Sigar, each leaf carrying a label and explanatory notes.
     */
    private String getMap() {
        StringBuilder sb = new StringBuilder();
        sb.append("<node label=\"Metrics\">\n");
        sb.append("    <node label=\"CPU\">\n");
        sb.append("        <node label=\"Usage\" notes=\"Current CPU usage as a percentage\"/>\n");
        sb.append("        <node label=\"Load Average 1 Minute\" notes=\"Load averages are not available on Windows systems\"/>\n");
        sb.append("        <node label=\"Load Average 5 Minute\" notes=\"Load averages are not available on Windows systems\"/>\n");
        sb.append("        <node label=\"Load Average 15 Minute\" notes=\"Load averages are not available on Windows systems\"/>\n");
        sb.append("    </node>\n");
        sb.append("    <node label=\"Memory\">\n");
        sb.append("        <node label=\"Total (MB)\" notes=\"Total system memory in megabytes\"/>\n");
        sb.append("        <node label=\"Used (MB)\" notes=\"Used system memory in megabytes\"/>\n");
        sb.append("        <node label=\"Used Percent\" notes=\"Used system memory as a percentage\"/>\n");
        sb.append("        <node label=\"Free (MB)\" notes=\"Free system memory in megabytes\"/>\n");
        sb.append("        <node label=\"Free Percent\" notes=\"Free system memory as a percentage\"/>\n");
        sb.append("        \n");
        sb.append("    </node>\n");
        sb.append("    <node label=\"Swap\">\n");
        sb.append("        <node label=\"Total (MB)\" notes=\"Total swap memory in megabytes, On Windows this value represents the maximum possible value for commit charge\"/>\n");
        sb.append("        <node label=\"Used (MB)\" notes=\"Used swap memory in megabytes, On Windows this value represents the current commit charge\"/>\n");
        sb.append("        <node label=\"Used Percent\" notes=\"Used swap memory as a percentage, On Windows this value represents the current commit charge percentage\"/>\n");
        sb.append("        <node label=\"Free (MB)\" notes=\"Free swap memory in megabytes, On Windows this value represents the availble commit charge\"/>\n");
        sb.append("        <node label=\"Free Percent\" notes=\"Free swap memory as a percentage, On Windows this value represents the available commit charge percentage\"/>\n");
        sb.append("    </node>\n");
        sb.append("    <node label=\"JVM Heap Memory\">\n");
        sb.append("        <node label=\"Max (MB)\" notes=\"Maximum heap size of the JVM in megabytes\"/>\n");
        sb.append("        <node label=\"Used (MB)\" notes=\"Used heap size of the JVM in megabytes\"/>\n");
        sb.append("        <node label=\"Used Percent\" notes=\"Used heap size of the JVM as a percentage\"/>\n");
        sb.append("        <node label=\"Free (MB)\" notes=\"Free heap size of the JVM in megabytes\"/>\n");
        sb.append("        <node label=\"Free Percent\" notes=\"Free heap size of the JVM as a percentage\"/>\n");
        sb.append("    </node>\n");
        sb.append("    <node label=\"JVM NonHeap Memory\">\n");
        sb.append("        <node label=\"Max (MB)\" notes=\"Maximum non-heap size of the JVM in megabytes\"/>\n");
        sb.append("        <node label=\"Used (MB)\" notes=\"Used non-heap size of the JVM in megabytes\"/>\n");
        sb.append("        <node label=\"Used Percent\" notes=\"Used non-heap size of the JVM as a percentage\"/>\n");
        sb.append("        <node label=\"Free (MB)\" notes=\"Free non-heap size of the JVM in megabytes\"/>\n");
        sb.append("        <node label=\"Free Percent\" notes=\"Free non-heap size of the JVM as a percentage\"/>\n");
        sb.append("    </node>\n");
        // The file system list is read on each call, so the disk groups follow whatever Sigar
        // reports at that moment; a file system at /data gives a group labelled Disk /data with
        // four children.
        List<FileSystem> list = SigarStats.getInstance().getHDFileSystems();
        for (FileSystem fs : list) {
        	sb.append("    <node label=\"Disk ").append(fs.getDirName()).append("\">\n");
        	sb.append("        <node label=\"Used (MB)\" notes=\"Used disk space in megabytes\"/>\n");
        	sb.append("        <node label=\"Used Percent\" notes=\"Used disk space as a percentage\"/>\n");
        	sb.append("        <node label=\"Free (MB)\" notes=\"Free disk space in megabytes\"/>\n");
        	sb.append("        <node label=\"Free Percent\" notes=\"Free disk space as a percentage\"/>\n");
        	sb.append("    </node>\n");
        }
        // Closes the Metrics root opened at the start, after all fixed groups and disk groups have
        // been appended.
        sb.append("</node>");
        return sb.toString();
    }
        
    
}
