/*
 * Manages alert definitions and blackout windows for a web UI through one shared service instance.
 * Saving a definition can rewrite its GC attributes to match the collector the server's agent
 * reports, and app-level saves copy one definition onto every server of that application. Most
 * request-facing methods read parameters straight from the HttpServletRequest and return either a
 * flat XML string, with attribute values escaped by escapeXml, or a status string such as
 * "Failed". Email recipients are kept per definition as an XStream-serialized
 * AlertsConfigurationBean in sendEmailIdsXML: fetchEmailAlertConfig reads and merges these beans,
 * and saveEmailAlertConfig writes them back through createXMLFileForAlert. The blackout methods
 * store placeholder strings for the fields a user did not choose, and later work out a blackout's
 * type from those placeholders.
 */
package com.telmezo.alerts.service;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.alerts.AlertsConfigurationBean;
import com.telmezo.alerts.dao.AlertDefinitionDao;
import com.telmezo.alerts.dao.AlertDefinitionDaoImpl;
import com.telmezo.alerts.dao.BlackoutDefinitionDaoImpl;
import com.telmezo.alerts.definitions.AlertDefinition;
import com.telmezo.alerts.definitions.BlackoutDefinition;
import com.telmezo.alerts.definitions.ErrorAlertDefinition;
import com.telmezo.alerts.definitions.GCAlertDefinition;
import com.telmezo.alerts.definitions.PlatformDefinition;
import com.telmezo.alerts.domain.AlertQueue;
import com.telmezo.availability.dao.ServerAvailabilityConfigDaoImpl;
import com.telmezo.config.dao.ServerDaoImpl;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.login.TokenManager;
import com.telmezo.rem.domain.LogLocation;
import com.telmezo.tuxedo.dao.TuxedoDao;
import com.telmezo.tuxedo.dao.TuxedoDaoImpl;
import com.telmezo.tuxedo.domain.QueueMonitorInfo;
import com.telmezo.user.dao.UserDaoImpl;
import com.telmezo.user.domain.User;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Holds no per-request state apart from the shared DAO field, so every caller of getInstance works
 * on the same object and the same DAO.
 */
public class AlertDefinitionService {
	
	/**
	 * Used by most methods here. getAlertDefinitions, the email-config methods and
	 * createXMLFileForAlert create their own AlertDefinitionDaoImpl instead of using this field.
	 */
	private AlertDefinitionDao alertDefinitionDao = new AlertDefinitionDaoImpl();
	
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static AlertDefinitionService instance = new AlertDefinitionService();

	public static AlertDefinitionService getInstance() {
		return instance;
	}
	
	/**
	 * Always builds the definition through createNew, so type only decides whether the GC rewrite
	 * below runs. DAO failures are printed and swallowed, and the caller gets no signal that
	 * nothing was stored.
	 */
	public void save(String userId, String type, String xml){
		
		AlertDefinition def = createNew(type, xml);
		def.setUserId(userId);
		
		// The equals calls are made on type, so type must not be null.
		if(type.equals("GC_TIMELINE_ALERT")||type.equals("ALERT_GC_OVERHEAD")){
			String attribute = def.getAttribute("property");
			if(attribute!=null&&attribute.equals("Full GC/OC")){
				ServerRuntimeService serverRuntimeService = ServerRuntimeService.getInstance();
				String url=serverRuntimeService.getUrl(def.getServer());
					// Asks the agent on the definition's server which collector it runs. A
					// trimmed, case-insensitive "jrockit" picks the JRockit naming; any other
					// answer, including null when the page cannot be fetched, goes to the else
					// branch.
					String output=URLUtil.getInstance().getPage(url+"/applicare_agent/dashboard?q=getGCType&token="+TokenManager.SERVER_SECRET_TOKEN);
					String xml2=def.getXml();
					if(output!=null&&output.trim().equalsIgnoreCase("jrockit")){
						// This is a plain text replace on the stored XML. For example,
						// property="Full GC/OC becomes property="OC and gcType="fGC becomes
						// gcType="OC. Attributes quoted any other way are left unchanged.
						String finalXml=xml2.replace("property=\"Full GC/OC", "property=\"OC");
						finalXml=finalXml.replace("gcType=\"fGC", "gcType=\"OC");
						def.setXml(finalXml);	  
					}else{
							// For collectors other than JRockit, only the property is narrowed to
							// "Full GC", and gcType keeps its original value.
							String finalXml=xml2.replace("property=\"Full GC/OC", "property=\"Full GC");
							def.setXml(finalXml);
					}
			}
			
		}
		try {
			alertDefinitionDao.save(def);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Saves one copy of the definition per server. For example, a definition named "CPU" on an app
	 * with servers s1 and s2 is saved twice, as "s1->CPU" and "s2->CPU". "errors" and
	 * "GC_TIMELINE_ALERT" get their specialised definition classes; every other type becomes a
	 * PlatformDefinition.
	 */
	public void saveWithApp(String app,String userId, String type, String xml){
		
		AlertDefinition def=null;
		if(type.equals("errors")){
		 	 def = new ErrorAlertDefinition(xml);
		}else if(type.equals("GC_TIMELINE_ALERT")){
		 	 def = new GCAlertDefinition(xml);	
		}else{
			def = createNew(type, xml);
		}
			
		def.setUserId(userId);
		List<AlertQueue> servers = null;

		try {
				// Server availability alerts take their servers from the availability
				// configuration. Every other type uses the app's servers, filtered for the current
				// user and wrapped in AlertQueue objects so that both sources feed the same loop.
				if(!type.equals("SERVER_AVAILABILITY_ALERT")){		
					
					
					List<AlertQueue> serverQueues=new  ArrayList<AlertQueue>();
					List<String> s=new ArrayList<String>();
					ServerRuntimeService serverRuntimeService = ServerRuntimeService.getInstance();
							s=serverRuntimeService.getServersFilterByAppAndUser(app);
							for(String  server:s){
								AlertQueue serverQueue=new AlertQueue();
								serverQueue.setServer(server);
								serverQueues.add(serverQueue);
							}
					servers=serverQueues;
				}else{	
					servers =new ServerAvailabilityConfigDaoImpl().getServer(app);
				}
				
				
				// The base name is captured once before the loop, so the prefixes do not pile up,
				// for example as "s2->s1->CPU".
				String defname=def.getName();
				for (int i = 0; i < servers.size(); i++) {
					// One object is changed and saved on every pass, so its server, name and id
					// are all reset here; the DAO always receives a null id.
					def.setServer(servers.get(i).getServer());
					def.setName(servers.get(i).getServer()+"->"+defname);
					def.setId(null);
					alertDefinitionDao.save(def);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public List<AlertDefinition> getAll(){
		// Reads through AlertDefinitionsManager rather than the DAO field used by the other
		// methods here.
		return AlertDefinitionsManager.getInstance().getAll();
	}
	
	/**
	 * Returns every definition, with no filtering by user, as an <i> element whose type attribute
	 * carries the subsystem. Escaping keeps quotes and ampersands in names from breaking the
	 * attribute syntax.
	 */
	public String getAlertDefinitions(){
		List<AlertDefinition> alertsDefinitions = new AlertDefinitionDaoImpl().getAll();
		StringBuilder sb = new StringBuilder();
		
		sb.append("<data>\n");
		for (Iterator<AlertDefinition> i = alertsDefinitions.iterator(); i.hasNext();) {
			AlertDefinition def = i.next();
			sb.append("<i name=\"" + StringEscapeUtils.escapeXml(def.getName())+"\" ");
			sb.append("id=\"" + StringEscapeUtils.escapeXml(def.getId())+"\" ");
			sb.append("user_id=\"" + StringEscapeUtils.escapeXml(def.getUserId())+"\" ");
			sb.append("type=\"" + StringEscapeUtils.escapeXml(def.getSubSystem())+"\" ");
			sb.append("server=\"" + StringEscapeUtils.escapeXml(def.getServer())+"\" ");
			sb.append("/>\n");
		}
		sb.append("</data>");
		return sb.toString();
	}
	
	
	/**
	 * Users who can access all applications get every definition. Other users get the definitions
	 * whose server value is in a name list. That list starts with the user's own servers and is
	 * extended with the Tuxedo queue monitor names and log location names found for those servers.
	 */
	public List<AlertDefinition> findByLoggedInUserPermission() {
		
		if(!Utils.loggedInUserCanAccessAllApplication()){
				List<AlertDefinition> listAlertDefinitions = alertDefinitionDao.getTuxQueueAlerts();

				TuxedoDao tuxedoDao = new TuxedoDaoImpl();

				// preparing Queue List in which queueMonitor list is to be fetched.
				List<String> listStr=new ArrayList<String>();
				// The server values of the Tuxedo queue alerts become the lookup keys passed to
				// getQueueMonitors.
				for(AlertDefinition alertDefinition: listAlertDefinitions)	
				listStr.add(alertDefinition.getServer());

				List<String> serverNameList = new ArrayList<String>();
				List<String> originalserverNameList = new ArrayList<String>();

				// serverNameList is set to this same list object just below. As a result, the
				// queue monitor names added later are also present in the list handed to
				// getLogLocations.
				originalserverNameList = Utils.getLoggedInUserServerNameList();

				// now assign servernamelist to original server name list.
				serverNameList = originalserverNameList;
			
				// now queueMonitors list is to be fetched.
				List<QueueMonitorInfo> queueMonitors = tuxedoDao.getQueueMonitors(listStr,serverNameList);

				// putting queueMonitor name list in serverNameList

				for(QueueMonitorInfo queueMonitorInfo : queueMonitors){
				// Adding the monitor names lets alerts stored under a queue monitor name pass the
				// server filter used at the end.
				serverNameList.add(queueMonitorInfo.getName());
				}

				/* Updating serverNameList with service name */			

				List<AlertDefinition> alertByService = alertDefinitionDao.getTuxServiceAlerts();

				List<String> serviceNames = new ArrayList<String>();

				for(AlertDefinition alertDefinition : alertByService)
				serviceNames.add(alertDefinition.getServer());

				// Looks up log locations for the server values of the Tuxedo service alerts,
				// limited by the user's server names.
				List<LogLocation> logLocations = tuxedoDao.getLogLocations(serviceNames, originalserverNameList);

				for(LogLocation location : logLocations){
				serverNameList.add(location.getName());
				}

				// The final list holds the user's servers plus the monitor names and log location
				// names, and alerts are matched against it by server name.
				return alertDefinitionDao.getAlertsByServerNames(serverNameList);
				
		}

		return alertDefinitionDao.getAll();
			
	}

	
	public List<AlertDefinition> findByUser(String userId) {
		return alertDefinitionDao.findByUser(userId);
	}

	public List<AlertDefinition> getActiveBySubsystem(String subSystem) {
		return alertDefinitionDao.getActiveBySubsystem(subSystem);
	}
	
	/**
	 * The type argument is ignored, so every call returns a PlatformDefinition that wraps the
	 * given XML.
	 */
	public AlertDefinition createNew(String type, String xml) {
		return new PlatformDefinition(xml);
	}

	public void updateStatus(String ids, String status) {
		// ids are separated by "::". For example, "12::15" updates ids "12" and "15" to the same
		// status. An empty string splits into a single empty id, which is still passed to the DAO.
		String[] arr = ids.split("::");
		for (String id : arr) {
			alertDefinitionDao.updateStatus(id, status);
		}
	}
	
	public void updateCommand(String id, String cmd_id, String cmd_name) {
		alertDefinitionDao.updateCommand(id, cmd_id, cmd_name);
	}

	/**
	 * Saves a user's default (template) definition: a new one when defId is -1, else replaces
	 * defId. Returns "success" or "failed".
	 */
	public String saveDefaultDefinition(String userId, int defId, String xml) {
		try {
			return alertDefinitionDao.saveDefaultDefinition(userId, defId, xml) > 0 ? "success" : "failed";
		} catch (Exception e) {
			Log.error("Error saving default alert definition", e);
			return "failed";
		}
	}

	public String deleteDefaultDefinition(String id) {
		try {
			return alertDefinitionDao.deleteDefaultDefinition(Integer.parseInt(id)) > 0 ? "success" : "failed";
		} catch (Exception e) {
			Log.error("Error deleting default alert definition " + id, e);
			return "failed";
		}
	}

	public Map<Integer, String> getDefaultDefinitions(String userId) {
		return alertDefinitionDao.getDefaultDefinitions(userId);
	}
	
	/**
	 * Builds the full data set for the email-alert screen in one document: <a> for each
	 * application, <s> for each distinct server that has alerts, <u> for each user, and <i> for
	 * each definition. Any exception replaces the whole result with "Failed".
	 */
	public String getEmailAlertConfig(HttpServletRequest req) {
		try {
			ServerRuntimeService serverRuntimeService = ServerRuntimeService.getInstance();
			AlertDefinitionDaoImpl alertsDAO = new AlertDefinitionDaoImpl();
			UserDaoImpl userDAO = new UserDaoImpl();
			List<String> listApps = new ArrayList<String>();
			List<String> listServers = new ArrayList<String>();
			ArrayList<User> listUsers=new  ArrayList<User>();
			List<AlertDefinition> alertsDefinitions = new ArrayList<AlertDefinition>();
		
			StringBuilder sb = new StringBuilder();
						
			sb.append("<data>\n");
			
			// Get Applications
			listApps = serverRuntimeService.getDistinctApps();
			for (Iterator<String> i = listApps.iterator(); i.hasNext();) {
				String appName = i.next();
				sb.append("<a app_name=\"" + StringEscapeUtils.escapeXml(appName)+"\" ");
				sb.append("/>\n");
			}
			
			//Get Servers
			listServers = alertsDAO.getDistinctServers();
			for (Iterator<String> i = listServers.iterator(); i.hasNext();) {
				String serverNames = i.next();
				sb.append("<s server_name=\"" + StringEscapeUtils.escapeXml(serverNames)+"\" ");
				sb.append("/>\n");
			}
			
			// Get User Information:
			listUsers =userDAO.getUsers(); 
			for (Iterator<User> i = listUsers.iterator(); i.hasNext();) {
				User users = i.next();
				sb.append("<u user_role=\"" + StringEscapeUtils.escapeXml(users.getUserId())+"\" ");
				// The client id is written without escapeXml, unlike the other attributes.
				sb.append("Nclient_id=\"" + users.getClientId()+"\" ");
				sb.append("email=\"" + StringEscapeUtils.escapeXml(users.getEmail())+"\" ");
				sb.append("/>\n");
			}
			
			// Get Alerts Definitions
			alertsDefinitions = alertsDAO.getAll();
			for (Iterator<AlertDefinition> i = alertsDefinitions.iterator(); i.hasNext();) {
			     AlertDefinition def = i.next();
			     sb.append("<i name=\"" + StringEscapeUtils.escapeXml(def.getName())+"\" ");
			     sb.append("id=\"" + StringEscapeUtils.escapeXml(def.getId())+"\" ");
			     sb.append("user_id=\"" + StringEscapeUtils.escapeXml(def.getUserId())+"\" ");
			     sb.append("type=\"" + StringEscapeUtils.escapeXml(def.getSubSystem())+"\" ");
			     sb.append("server=\"" + StringEscapeUtils.escapeXml(def.getServer())+"\" ");
			     // Unlike getAlertDefinitions, this also sends desc, status, the stored email XML
			     // and the definition XML, each escaped so it fits inside one attribute.
			     sb.append("desc=\"" + StringEscapeUtils.escapeXml(def.getDesc())+"\" ");
			     sb.append("status=\"" + StringEscapeUtils.escapeXml(def.getStatus())+"\" ");
			     sb.append("sendEmailIdsXML=\"" + StringEscapeUtils.escapeXml(def.getSendEmailIdsXML())+"\" ");
			     sb.append("xml=\"" + StringEscapeUtils.escapeXml(def.getXml())+"\" ");
			     sb.append("/>\n");
			}
			
			sb.append("</data>");
			return sb.toString();			
		}catch(Exception e) {
			return "Failed";
		}
	}
	
	
	/**
	 * fetch_by picks where definitions come from: FetchByApp gathers the definitions of every
	 * server in selApp, FetchByServer the definitions of selServer, and FetchByAlert a single
	 * definition from selAlert. Any other value leaves the list empty. A missing fetch_by throws
	 * inside the try and yields "Failed".
	 */
	public String fetchEmailAlertConfig(HttpServletRequest req) throws Exception {
		try {
			
			String fetchBy=req.getParameter("fetch_by"); 
			String selectedServer=null;
			String selectedAlert=null;
			String selectedApp=null;
			
			List<AlertDefinition> alertsDefinitions = new ArrayList<AlertDefinition>();
			AlertDefinitionDaoImpl alertsDAO = new AlertDefinitionDaoImpl();	
			UserDaoImpl userDAO = new UserDaoImpl();
			
			//For Selected/Stored Database Emails
			XStream xStreamInstance = createEmailConfigXStream();
			AlertsConfigurationBean streamObj=new AlertsConfigurationBean(); 
			ArrayList<String> allEmailStrings=new ArrayList<String>();
			ArrayList<String> selectedEmails=new ArrayList<String>();
			ArrayList<String> selectedUsers=new ArrayList<String>();
			
			ArrayList<User> allUsersObj=new  ArrayList<User>();
			ArrayList<User> selectedUsersObj=new ArrayList<User>();
			
			
			if(fetchBy.equalsIgnoreCase("FetchByApp")) {
				selectedApp=req.getParameter("selApp");
				List<String> servers=new ArrayList<String>();
				ServerRuntimeService serverRuntimeService = ServerRuntimeService.getInstance();
				servers=serverRuntimeService.getServersFilterByAppAndUser(selectedApp);
				List<AlertDefinition> alertsDefinitionList = new ArrayList<AlertDefinition>();
				for(int i=0;i<servers.size();i++) {
					alertsDefinitionList=alertsDAO.getAlertDefByServer(servers.get(i).toString());
					alertsDefinitions.addAll(alertsDefinitionList);
				}
			}else if(fetchBy.equalsIgnoreCase("FetchByServer")) {
				selectedServer=req.getParameter("selServer");
				alertsDefinitions = alertsDAO.getAlertDefByServer(selectedServer);
			}else if(fetchBy.equalsIgnoreCase("FetchByAlert")) {
				selectedAlert=req.getParameter("selAlert");
				AlertDefinition alertDef=alertsDAO.getAlertDef(selectedAlert);
				if(alertDef!=null) {alertsDefinitions.add(alertDef);}
			}						
			
			// Get Selected Alert Definitio'sEmails Id Information from Databse
			for (Iterator<AlertDefinition> i = alertsDefinitions.iterator(); i.hasNext();) {
				AlertDefinition alertDef = i.next();
				// Definitions with no stored email XML, or only blank text, are skipped. Each
				// stored bean adds its full email list, its selected emails and its selected user
				// ids to the running totals.
				if (alertDef != null && alertDef.getSendEmailIdsXML() != null	&& alertDef.getSendEmailIdsXML().trim().length() > 0) {	
					StringReader reader = new StringReader(alertDef.getSendEmailIdsXML());
					ObjectInputStream in = xStreamInstance.createObjectInputStream(reader);
					// Only the first object in each stored stream is read.
					streamObj = (AlertsConfigurationBean) in.readObject();
					allEmailStrings.addAll(streamObj.getAllEmailIds());
					selectedEmails.addAll(streamObj.getSelectedEmailIds());
					selectedUsers.addAll(streamObj.getSelectedUserIds());
				}
			}
			
			// Remove Duplicate from the List
			// Duplicates across definitions are removed through a HashSet, and the original order
			// is lost. For example, ["a","b","a"] becomes two entries in no fixed order.
			Set<String> set1 = new HashSet<String>(allEmailStrings);
			allEmailStrings = new ArrayList<String>(set1);
			Set<String> set2 = new HashSet<String>(selectedEmails);
			selectedEmails = new ArrayList<String>(set2);
			Set<String> set3 = new HashSet<String>(selectedUsers);
			selectedUsers = new ArrayList<String>(set3);
			
			
			
			// When users are selected, the available list excludes them and the selected ones are
			// loaded separately. When none are selected, every user counts as available and
			// selectedUsersObj stays empty.
			if(selectedUsers!=null && selectedUsers.size()>0) {
				allUsersObj=userDAO.getUsersNotIn(selectedUsers);
			}else {
				allUsersObj =userDAO.getUsers(); 
			}
			
			if(selectedUsers!=null && selectedUsers.size()>0) {
				selectedUsersObj=userDAO.getUsersIn(selectedUsers);
			}
			
			
			StringBuilder sb = new StringBuilder();
			
			sb.append("<data>\n");
			   
			// Available email address
			for (Iterator<String> i = allEmailStrings.iterator(); i.hasNext();) {
				String allEmails = i.next();
				sb.append("<ae emails=\"" + StringEscapeUtils.escapeXml(allEmails)+"\" ");
				sb.append("/>\n");
			}
			
			// Selected email address
			for (Iterator<String> i = selectedEmails.iterator(); i.hasNext();) {
				String selectedEmail = i.next();
				sb.append("<se emails=\"" + StringEscapeUtils.escapeXml(selectedEmail)+"\" ");
				sb.append("/>\n");
			}
			
			// Get User Information:
			for (Iterator<User> i = allUsersObj.iterator(); i.hasNext();) {
				User users = i.next();
				sb.append("<au user_role=\"" + StringEscapeUtils.escapeXml(users.getUserId())+"\" ");
				sb.append("Nclient_id=\"" + users.getClientId()+"\" ");
				sb.append("email=\"" + StringEscapeUtils.escapeXml(users.getEmail())+"\" ");
				sb.append("/>\n");
			}
			
			// Get User Information:
			for (Iterator<User> i = selectedUsersObj.iterator(); i.hasNext();) {
				User users = i.next();
				sb.append("<u user_role=\"" + StringEscapeUtils.escapeXml(users.getUserId())+"\" ");
				sb.append("Nclient_id=\"" + users.getClientId()+"\" ");
				sb.append("email=\"" + StringEscapeUtils.escapeXml(users.getEmail())+"\" ");
				sb.append("/>\n");
			}
			
			// Get Alert Definition Information
			for (Iterator<AlertDefinition> i = alertsDefinitions.iterator(); i.hasNext();) {
			     AlertDefinition def = i.next();
			     sb.append("<i name=\"" + StringEscapeUtils.escapeXml(def.getName())+"\" ");
			     sb.append("id=\"" + StringEscapeUtils.escapeXml(def.getId())+"\" ");
			     sb.append("user_id=\"" + StringEscapeUtils.escapeXml(def.getUserId())+"\" ");
			     sb.append("type=\"" + StringEscapeUtils.escapeXml(def.getSubSystem())+"\" ");
			     sb.append("server=\"" + StringEscapeUtils.escapeXml(def.getServer())+"\" ");
			     sb.append("desc=\"" + StringEscapeUtils.escapeXml(def.getDesc())+"\" ");
			     sb.append("status=\"" + StringEscapeUtils.escapeXml(def.getStatus())+"\" ");
			     sb.append("sendEmailIdsXML=\"" + StringEscapeUtils.escapeXml(def.getSendEmailIdsXML())+"\" ");
			     sb.append("xml=\"" + StringEscapeUtils.escapeXml(def.getXml())+"\" ");
			     sb.append("/>\n");
			}
			sb.append("</data>");
			
			return sb.toString();			
		}catch(Exception e) {
			return "Failed";
		}
	}
	
	
	/**
	 * Stores the submitted email and user selections for the alerts of the selected app or server.
	 */
	public String saveEmailAlertConfig(HttpServletRequest req) throws Exception {
		try {
			
			String saveBy=req.getParameter("save_by");
			String allEmails=req.getParameter("allEmails");
			String selectedEmails=req.getParameter("selEmails");
			String selectedUsers=req.getParameter("selUsers");
			String selectedAlert=req.getParameter("selAlert");
			ArrayList<String> allEmailIds=new ArrayList<String>();
			ArrayList<String> selectedEmailIds=new ArrayList<String>();
			ArrayList<String> selectedUserIds=new ArrayList<String>();
			
			// Every input list is comma-separated. The two email lists are deduplicated, for
			// example "a@x,b@x,a@x" becomes two entries in set order, while selected users are
			// kept as sent, duplicates included.
			if(allEmails!=null && allEmails.length()>0) {
				 List<String> emailList = new ArrayList<String>(Arrays.asList(allEmails.split(",")));
				 Set<String> set1 = new HashSet<String>(emailList);
				 allEmailIds = new ArrayList<String>(set1);
			}
			
			if(selectedEmails!=null && selectedEmails.length()>0) {
				List<String> selectedEmailList = new ArrayList<String>(Arrays.asList(selectedEmails.split(",")));
				Set<String> set1 = new HashSet<String>(selectedEmailList);
				selectedEmailIds = new ArrayList<String>(set1);
			}
			
			if(selectedUsers!=null && selectedUsers.length()>0) {
				selectedUserIds = new ArrayList<String>(Arrays.asList(selectedUsers.split(",")));
			}
			 
			
			String errorMessage="Failed";
			
			// For save_by "app", every server of the application is written. Only the last
			// server's status is returned: for servers s1 ("Sucess") then s2 ("No Alerts") the
			// caller sees "No Alerts". An empty server list returns "Failed".
			if(saveBy.equalsIgnoreCase("app")) {
				String selectedApp=req.getParameter("selApp");
				List<String> servers=new ArrayList<String>();
				ServerRuntimeService serverRuntimeService = ServerRuntimeService.getInstance();
				servers=serverRuntimeService.getServersFilterByAppAndUser(selectedApp);
				for(int i=0;i<servers.size();i++) {
					errorMessage=createXMLFileForAlert(selectedAlert,servers.get(i).toString(),selectedEmailIds,allEmailIds,selectedUserIds);
				}
				return errorMessage;
			}else if(saveBy.equalsIgnoreCase("server")) {
				String selectedServer=req.getParameter("selServer");
				errorMessage=createXMLFileForAlert(selectedAlert,selectedServer,selectedEmailIds,allEmailIds,selectedUserIds);
			}
			
			return errorMessage;
			
		}catch(Exception e) {
			return "Failed";
		}
	}
	
	
	/**
	 * Functions for Blackout
	 * 
	 */
	
	public String getCreatedBlackouts(HttpServletRequest req) throws Exception {
			
		// Lists every blackout as a <b> element. The type is worked out on each call and is not
		// stored: a real selected alert means Alert, apps equal to the placeholder "Application
		// name..." means Server, and anything else means Application. For example, "Select Alert"
		// together with "Application name..." gives Server.
		List<BlackoutDefinition> boList=new ArrayList<BlackoutDefinition>();
		boList = new BlackoutDefinitionDaoImpl().getAll();
		StringBuilder sb = new StringBuilder();
		
		sb.append("<data>\n");
		for (Iterator<BlackoutDefinition> i = boList.iterator(); i.hasNext();) {
			BlackoutDefinition bd = i.next();
			//Set the type according to the values
			if(bd.getSelectedAlert()!=null && !bd.getSelectedAlert().equalsIgnoreCase("Select Alert")) 
				bd.setType("Alert");
			else if(bd.getApps()!=null && bd.getApps().equalsIgnoreCase("Application name...")) 
				bd.setType("Server");
			else
				bd.setType("Application");
			
			sb.append("<b Nid=\"" + bd.getId()+"\" ");
			sb.append("desc=\"" + StringEscapeUtils.escapeXml(bd.getDescription())+"\" ");
			sb.append("freq=\"" + StringEscapeUtils.escapeXml(bd.getFrequency())+"\" ");
			// Dates are sent as millisecond values from getTime, the same unit
			// saveCreatedBlackouts parses from start_date and end_date.
			sb.append("Dstart_date=\"" + bd.getStartDate().getTime()+"\" ");
			sb.append("Dend_date=\"" + bd.getEndDate().getTime()+"\" ");
			sb.append("type=\"" + StringEscapeUtils.escapeXml(bd.getType())+"\" ");
			
			// servers_apps holds the servers for a Server blackout or the apps for an Application
			// blackout. alerts_name is filled only for an Alert blackout; the other one of the two
			// is left as an empty string.
			if(!bd.getType().equalsIgnoreCase("Alert")) {
				sb.append("servers_apps=\"" + StringEscapeUtils.escapeXml((bd.getType().equalsIgnoreCase("Server"))?bd.getServers():bd.getApps())+"\" "); 
				sb.append("alerts_name=\"" + ""+"\" ");
			}else {
				sb.append("servers_apps=\"" + ""+"\" ");
				sb.append("alerts_name=\"" + StringEscapeUtils.escapeXml(bd.getSelectedAlert())+"\" ");
			}
			
			sb.append("servers=\"" + StringEscapeUtils.escapeXml((bd.getServers()!=null)?bd.getServers():"")+"\" ");
			sb.append("apps=\"" + StringEscapeUtils.escapeXml((bd.getApps()!=null)?bd.getApps():"")+"\" ");
			// status comes from isBlackoutActive, printed as true or false.
			sb.append("status=\"" + bd.isBlackoutActive()+"\" ");
			
			sb.append("/>\n");
		}
		sb.append("</data>");
		return sb.toString();
	}
	
	
	/**
	 * A missing id leaves 0 and produces the "created" message, while any other id produces
	 * "updated"; both paths call insert. Fields that do not belong to the chosen blackoutBy keep
	 * their placeholder text, which is what the read methods use to work out the type. Any
	 * exception, such as a bad number or a missing blackoutBy, is printed and returns the failure
	 * message.
	 */
	public String saveCreatedBlackouts(HttpServletRequest req){
		try {
			
			
			int id=0;
			List<BlackoutDefinition> boList=new ArrayList<BlackoutDefinition>();
			String desc,freq;
			if (req.getParameter("id") != null){
				id=Integer.parseInt(req.getParameter("id"));
			}
			desc=req.getParameter("desc");
			freq=req.getParameter("freq");
			long start_date= Long.parseLong(req.getParameter("start_date"));
			Timestamp startDate=new Timestamp(start_date);
			long end_date= Long.parseLong(req.getParameter("end_date"));
			Timestamp endDate=new Timestamp(end_date);
			String selectedType=req.getParameter("blackoutBy");
			String apps="Application name...";
			String servers="Select Server";
			String alerts="Select Alert";
			
			// "app" reads apps, "server" reads servers, and any other value is treated as an alert
			// blackout that reads alertsName.
			if(selectedType.equalsIgnoreCase("app")) 
				apps=req.getParameter("apps");
			else if(selectedType.equalsIgnoreCase("server"))
				servers=req.getParameter("servers");			
			else
				alerts=req.getParameter("alertsName");	
			
			//overwrite the servers in case of app
			if(selectedType.equalsIgnoreCase("app")) {
				List<String> appList = new ArrayList<String>();
				if(apps!=null && apps.length()>0) {
					if(apps.indexOf(",")!=-1)
						appList = new ArrayList<String>(Arrays.asList(apps.split(",")));
					else
						appList.add(apps);			    	
			    }
				List<String> al=new ArrayList<String>();
				
				for(int i=0;i<appList.size();i++) {
					
					List<String> appservers = new ServerDaoImpl().getDistinctServersByApp(appList.get(i).toString());
					if(appservers!=null && appservers.size()>0) {
					    al.addAll(appservers);
					}
				}
				if(al!=null && al.size()> 0) {
				    // remove duplicate servers
				    Set<String> hs = new HashSet<String>();
					hs.addAll(al);
					al.clear();
					al.addAll(hs);
				}
				servers = Utils.listArrayToString(al, ",");
			}
			
			
			BlackoutDefinition model=new BlackoutDefinition();
			String vendor=ApplicareProperties.get("applicare.dbVendor");
			model.setId(id);
			model.setDescription(desc);
			model.setFrequency(freq);
			
			//If Database type is ORACLE the dates are formatted, else kept as is
			if(vendor.toLowerCase().equals("oracle")){
				model.setStart_date(format(startDate.toString()));
				model.setEnd_date(format(endDate.toString()));
			}else{
				model.setStart_date(startDate.toString());
				model.setEnd_date(endDate.toString());
			}
			model.setServers(servers);
			model.setSelectedAlert(alerts);
			model.setApps(apps);
			BlackoutDefinitionDaoImpl bdDaoImpl=new BlackoutDefinitionDaoImpl();
			// This reads back the id that was parsed from the request, so the message reflects
			// whether an id was supplied, not what insert did.
			id=model.getId();
			bdDaoImpl.insert(model);
			
			if(id!=0) 
				return "Blackout updated successfully.";
			else
				return "Blackout created successfully.";
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "Failed to create/update Blackouts.";
	}	

	/**
	 * Requires a numeric id; a missing id returns the message below, and a non-numeric one returns
	 * the NumberFormatException message. The type is set from the stored alert and apps values as
	 * in the list view.
	 */
	public String editCreatedBlackouts(HttpServletRequest req) {
		try {
			BlackoutDefinition bd=new BlackoutDefinition();
			if (req.getParameter("id") != null){
				int id=Integer.parseInt(req.getParameter("id"));
				bd = new BlackoutDefinitionDaoImpl().getDefById(id);
			}
			else
				return "No Blackout Definined with this Id";
	
			//Set the type of blackout
			if(bd.getSelectedAlert()!=null && !bd.getSelectedAlert().equalsIgnoreCase("Select Alert")) 
				bd.setType("Alert");
			else if(bd.getApps()!=null && bd.getApps().equalsIgnoreCase("Application name...")) 
				bd.setType("Server");
			else
				bd.setType("Application");
			
				// Builds a single <b> element. Unlike the list view, it always sends alerts_name
				// and has no status attribute.
				StringBuilder sb = new StringBuilder();
				
				sb.append("<data>\n");
				sb.append("<b Nid=\"" + bd.getId()+"\" ");
				sb.append("desc=\"" + StringEscapeUtils.escapeXml(bd.getDescription())+"\" ");
				sb.append("freq=\"" + StringEscapeUtils.escapeXml(bd.getFrequency())+"\" ");
				sb.append("Dstart_date=\"" + bd.getStartDate().getTime()+"\" ");
				sb.append("Dend_date=\"" + bd.getEndDate().getTime()+"\" ");
				sb.append("alerts_name=\"" + StringEscapeUtils.escapeXml(bd.getSelectedAlert())+"\" ");
				sb.append("type=\"" + StringEscapeUtils.escapeXml(bd.getType())+"\" "); 
				sb.append("servers_apps=\"" + StringEscapeUtils.escapeXml((bd.getType().equalsIgnoreCase("Server"))?bd.getServers():bd.getApps())+"\" ");
				sb.append("servers=\"" + StringEscapeUtils.escapeXml(bd.getServers())+"\" ");
				sb.append("apps=\"" + StringEscapeUtils.escapeXml(bd.getApps())+"\" ");
				sb.append("/>\n");		
				sb.append("</data>");
				return sb.toString();
		}catch(NumberFormatException e) {
			return "Failed to get Backouts";
		}
	}
	
	
	public String deleteCreatedBlackouts(HttpServletRequest req) {
		try {
			int id;
			// A missing or non-numeric id makes parseInt throw NumberFormatException, which
			// becomes the failure message.
			id=Integer.parseInt(req.getParameter("id"));	
			BlackoutDefinitionDaoImpl bdDao=new BlackoutDefinitionDaoImpl();
			bdDao.delete(id);
		return "Blackout deleted successfully.";
	    }catch(NumberFormatException e) {
			return "Failed to delete the selected Blackout";
		}
	}
	
	public StringBuilder getAlertDefAndAction() {
		List<String> servers = null;
		// servers stays null for users who can access all applications. Other users are limited to
		// the names from getAllServerNames.
		if(!Utils.loggedInUserCanAccessAllApplication())
		servers = ServerRuntimeService.getInstance().getAllServerNames();
	return	alertDefinitionDao.getAlertDefAndAction(servers);
	}
	
	/**
	 * The scope is chosen in order of precedence: sname first, then app, then the current user's
	 * restriction. If none applies, servers stays null as in the no-argument version.
	 */
	public StringBuilder getAlertDefAndAction(HttpServletRequest req) {
		List<String> servers = null;
		String server=req.getParameter("sname");
		String app=req.getParameter("app");
		if(server!=null) {
			servers=new ArrayList<String>();
			servers.add(server);
		}else if(app!=null) {
			servers = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
		}else if(!Utils.loggedInUserCanAccessAllApplication()) {
			servers = ServerRuntimeService.getInstance().getAllServerNames();
		}
	return	alertDefinitionDao.getAlertDefAndAction(servers);
	}
	
	/**
	 * A missing or non-numeric alertAction leaves 0. Comma-separated ids take precedence over the
	 * server scope, which is chosen the same way as in getAlertDefAndAction(req). The reply is
	 * rebuilt by the no-argument getAlertDefAndAction, so it follows user scope rather than the
	 * requested sname or app.
	 */
	public StringBuilder updateAlertAction(HttpServletRequest req) {
		try {
			String[] ids = null;
			List<String> servers = null;
			int configAction = 0;
			if(req.getParameter("alertAction") != null){
				try{
					configAction = Integer.parseInt(req.getParameter("alertAction"));	
				}catch(NumberFormatException e){}
			}
				
			if(req.getParameter("ids")!=null) {
				ids = req.getParameter("ids").toString().split(",");
			}else {
				servers=new ArrayList<String>();
				if(req.getParameter("sname")!=null) 
					servers.add(req.getParameter("sname"));
				else if(req.getParameter("app")!=null) 
					servers=ServerRuntimeService.getInstance().getServersFilterByAppAndUser(req.getParameter("app"));
				else if(!Utils.loggedInUserCanAccessAllApplication()) 
					servers = ServerRuntimeService.getInstance().getAllServerNames();
			}
			String result=alertDefinitionDao.updateAlertAction(ids,servers,configAction);
			StringBuilder sb=getAlertDefAndAction();
			// Offset 6 is the length of "<data>", so the message element is placed just after a
			// six-character opening tag.
			sb.insert(6, "<message message=\"" + result + "\" />");
		return sb;
		}catch(NumberFormatException e) {
			return (new StringBuilder("Failed to update blackbox action"));
		}
	}

	/**
	 * Beyond XStream's default permitted types, only AlertsConfigurationBean is allowed, so
	 * readObject rejects any other class named in stored email XML.
	 */
	private static XStream createEmailConfigXStream() {
		XStream xStream = new XStream(new DomDriver());
		XStream.setupDefaultSecurity(xStream);
		xStream.allowTypes(new Class[] { AlertsConfigurationBean.class });
		return xStream;
	}

	/**
	 * A real server (anything but "Select Server") takes precedence: its first definition serves
	 * as the template, and the result is written to every definition on that server. Otherwise a
	 * real selectedAlert updates that one definition, and if neither is given the method returns
	 * "Failed". The returned strings include "Sucess" with that spelling, which callers may
	 * compare against.
	 */
	private String createXMLFileForAlert(String selectedAlert,String server,ArrayList<String> selectedEmails,ArrayList<String> listEmails,ArrayList<String> selectedUsers) throws Exception {
		try {
			//For Selected/Stored Database Emails
			XStream xStreamInstance = createEmailConfigXStream();
			AlertsConfigurationBean streamObj=new AlertsConfigurationBean(); 
			ArrayList<String> emailStrings=new ArrayList<String>();   
			AlertDefinitionDaoImpl alertsDAO = new AlertDefinitionDaoImpl(); 
			
			AlertDefinition alertDef =null;
			
			if(server!=null && !server.equalsIgnoreCase("Select Server")){
				    List<AlertDefinition> alertlist=alertsDAO.getAlertDefByServer(server);
				    
				    // A server with no definitions returns "No Alerts", and nothing is written.
				    if(alertlist.size()<=0)
				    	return "No Alerts";
				    
					alertDef = alertlist.get(0);
			}else if(selectedAlert!=null && !selectedAlert.equalsIgnoreCase("Select Alert")) {
				    alertDef=alertsDAO.getAlertDef(selectedAlert);
			}else {
			    	return "Failed";
			}
			
			// Get Selected Alert Definitio'sEmails Id Information from Databse
			if (alertDef == null) 
				 return "Sucess";
			else if (alertDef.getSendEmailIdsXML() != null && alertDef.getSendEmailIdsXML().trim().length() > 0) {	
					StringReader reader = new StringReader(alertDef.getSendEmailIdsXML());
			        ObjectInputStream in = xStreamInstance.createObjectInputStream(reader);
			        streamObj = (AlertsConfigurationBean) in.readObject();
			        // An existing bean has its full email list (when one is submitted), selected
			        // emails and selected users replaced with the submitted ones.
			        emailStrings=listEmails.size()>0 ? listEmails : streamObj.getAllEmailIds();
			        streamObj.setSelectedEmailIds(selectedEmails);
			        streamObj.setAllEmailIds(emailStrings);
			        streamObj.setSelectedUserIds(selectedUsers);
			}else {
					// A definition with no stored bean gets a new one that records the alert name
					// and starts with the submitted full email list.
					streamObj = new AlertsConfigurationBean();
			        streamObj.setSelectedAlert(selectedAlert);
			        streamObj.setSelectedEmailIds(selectedEmails);
			        streamObj.setAllEmailIds(listEmails);
			        streamObj.setSelectedUserIds(selectedUsers);
			}
			
			StringWriter stringWriter = new StringWriter();
			ObjectOutputStream out = xStreamInstance.createObjectOutputStream(stringWriter);
			out.writeObject(streamObj);
			// Closing the XStream object stream finishes the serialized document, so stringWriter
			// holds complete XML before it is stored.
			out.close();
			
			// Updating alert def "all email id" field with xml data
			alertDef.setSendEmailIdsXML(stringWriter.toString());
			
			if(server!=null && !server.equalsIgnoreCase("Select Server")) {
				// Setting the server here means updateAlertDefinitionsByServer applies this
				// template's email bean to all definitions on that server.
				alertDef.setServer(server);
				alertsDAO.updateAlertDefinitionsByServer(alertDef);
				return "Sucess";
			}				
			else if(selectedAlert!=null && !selectedAlert.equalsIgnoreCase("Select Alert")) {
				alertsDAO.updateAlertDefinitions(alertDef);
				return "Sucess";
			}				
			
			return "Failed";
			
			
		}catch(Exception e) {
			return "Failed";
		}
	}
			
	
	/**
	 * Expects Timestamp.toString text: a date as year-month-day with dashes, then a space and a
	 * time. The time goes through "hh:mm:00" into 12-hour form, so 14:05:00.0 becomes 02:05:00 PM.
	 */
	public String format(String date){

		  String monthString = "";
    
		  try{
				  StringTokenizer st1=new StringTokenizer(date);
				  StringTokenizer st2=new StringTokenizer(st1.nextToken(),"-");		  
				  String time=st1.nextToken();
				   
				  time=new SimpleDateFormat("hh:mm:00 a").format(new SimpleDateFormat("HH:mm:ss").parse(time));
				  
				  String y=st2.nextToken();
				  String m=st2.nextToken();
				  String d=st2.nextToken();
		  	   			  
		  		  // The day, month and year tokens are round-tripped through dd-MM-yyyy, so the
		  		  // month token arrives as a number. For example, 03 maps to "Mar" in the switch.
		  		  date=new SimpleDateFormat("dd-MM-yyyy").format(new SimpleDateFormat("dd-MM-yyyy").parse(d+"-"+m+"-"+y));		   
				  StringTokenizer tk=new StringTokenizer(date,"-");
				  String day=tk.nextToken();
				  int month=Integer.parseInt(tk.nextToken());
				  String year=tk.nextToken();
				  switch(month)
				  {
						case 1:monthString="Jan";
						break;
						case 2:monthString="Feb";
						break;
						case 3:monthString="Mar";
						break;
						case 4:monthString="Apr";
						break;
						case 5:monthString="May";
						break;
						case 6:monthString="Jun";
						break;
					 	case 7:monthString="Jul";
					 	break;
					 	case 8:monthString="Aug";
					 	break;
					 	case 9: monthString="Sep";
					 	break;
					 	case 10: monthString="Oct";
						break;
					 	case 11: monthString="Nov";
						break;
					 	case 12: monthString="Dec";
					 	break;
					 	default:  monthString="Invalid month";
						break;
				  }	
				// The result has the shape day-Mon-year followed by the 12-hour time, for example
				// "07-Mar-yyyy 02:05:00 PM".
				return day+"-"+monthString+"-"+year+" "+time;  
					 	
		  	}catch(Exception e){	 				  		  
		  			// On any parse failure the message is printed and the initial monthString is
		  			// returned, so the caller gets no formatted date.
		  			System.out.println("Error at Date Format");
		  	}				  			  	
		return monthString;  
	}
	
}
