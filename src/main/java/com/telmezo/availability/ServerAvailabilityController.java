/*
 * Runs one background availability-monitoring thread per stored server configuration and serves
 * the HTTP commands that add, update, delete and report on them. A single shared instance keeps a
 * map from configuration id to running thread. startMonitoringThreads fills that map from the DAO
 * at start-up. Each add or update path writes a configuration row, sometimes a "configured"
 * history row and an alert definition, and then starts a thread. Removal deletes the row, clears
 * the thread's required flag and drops it from the map. The history and percentage reports turn
 * stored status transitions into time segments, sum their lengths per status and divide by the
 * requested span.
 */
package com.telmezo.availability;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.alerts.dao.AlertDefinitionDaoImpl;
import com.telmezo.alerts.definitions.AlertDefinition;
import com.telmezo.alerts.definitions.PlatformDefinition;
import com.telmezo.availability.dao.ServerAvailabilityConfig;
import com.telmezo.availability.dao.ServerAvailabilityConfigDao;
import com.telmezo.availability.dao.ServerAvailabilityConfigDaoImpl;
import com.telmezo.availability.dao.ServerAvailabilityHist;
import com.telmezo.config.dao.ServerDao;
import com.telmezo.config.dao.ServerDaoImpl;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.user.UserService;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Singleton: the constructor is private and every caller goes through getInstance, so all requests
 * share one thread map.
 */
public class ServerAvailabilityController {
	
	/**
	 * Maps a configuration id to the thread monitoring it; every read and write synchronizes on
	 * the map object itself, because request threads and start-up code touch it concurrently.
	 */
	private HashMap<String, ServerAvailabilityThread> threads = null;
	/**
	 * Created lazily by the synchronized getInstance and never reset afterwards.
	 */
	private static ServerAvailabilityController instance = null;
	/**
	 * Used for configuration rows (insert, delete, lookups); setDao can replace it.
	 */
	private ServerAvailabilityConfigDao dao = null;
	/**
	 * Used only for history reads and writes, so replacing dao through setDao does not change
	 * where history goes.
	 */
	private ServerAvailabilityConfigDaoImpl daoImpl = new ServerAvailabilityConfigDaoImpl();
	/**
	 * Holds the configuration list loaded by startMonitoringThreads; startNewThread declares a
	 * local list of the same name and does not touch this field.
	 */
	private static List<ServerAvailabilityConfig> availability = null;
	
	/**
	 * Only getInstance calls this, and only once, because it is private.
	 */
	private ServerAvailabilityController(){
		threads = new HashMap<String, ServerAvailabilityThread>();
		dao = new ServerAvailabilityConfigDaoImpl();
	}
	
	/**
	 * The thread gets the configuration list visible to the current user, not just its own row, so
	 * each thread is built with a fresh query result.
	 */
	public void startNewThread(String id, String server, String ip, int port, int alert, int threshold){
			List<ServerAvailabilityConfig> availability = new ServerAvailabilityService().getServerAvailabilityConfigRestrictWithUserId();
			// The constructor takes ip before server, the reverse of this method's parameter
			// order.
			ServerAvailabilityThread thread = new ServerAvailabilityThread(id,ip,server,port,alert,threshold,availability);
			thread.start();
			try {
				// The thread runs for three seconds before it is registered, so getThread returns
				// null for this id in that window and reports show an empty status for it; callers
				// also block for those three seconds.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.error("Exception", e);
			}

			// The map is locked only for the put, not across the start and sleep, so the lock is
			// never held while sleeping.
			synchronized (threads) {
				threads.put(id, thread);
			}
	}
	
	/**
	 * The configuration row is deleted first, then the live thread, if any, has its required flag
	 * cleared and is dropped from the map; an id with no thread still loses its row.
	 */
	public void removeThread(String applicareThreadId){
		dao.deleteConfig(applicareThreadId);
		ServerAvailabilityThread thread = getThread(applicareThreadId);
		if (thread != null) {
			// The thread is not interrupted or joined here; only its required flag is changed.
			thread.setRequired(false);
		}
	
		synchronized (threads) {
			threads.remove(applicareThreadId);
		}
	}
	
	/**
	 * Same as the one-argument form, and afterwards it also deletes every alert definition stored
	 * for the given server name.
	 */
	public void removeThread(String applicareThreadId, String server) {
		dao.deleteConfig(applicareThreadId);
		ServerAvailabilityThread thread = getThread(applicareThreadId);
		if (thread != null) {
			thread.setRequired(false);
		}
		synchronized (threads) {
			threads.remove(applicareThreadId);
		}
		// Runs after the thread is removed, so an exception here leaves the configuration already
		// deleted.
		new AlertDefinitionDaoImpl().deleteByServer(server);
	}
	
	/**
	 * Accepts a comma-separated id list; each piece goes through the single-id removeThread, so a
	 * failure stops the loop part way.
	 */
	public void removeThreads(String paramIds){
		// No trimming is done, so "a, b" yields "a" and " b", and the second id keeps its leading
		// space.
		String [] ids = paramIds.split(",");
		
		for(int i=0; i<ids.length; i++){
			removeThread(ids[i]);
		}
		
	}

	/**
	 * Static entry point that loads every stored configuration and starts a thread for each, one
	 * after another; because each start sleeps three seconds, ten configurations take at least
	 * thirty seconds.
	 */
	public static void startMonitoringThreads(){
		ServerAvailabilityController controller = ServerAvailabilityController.getInstance();
		// Stored in the static field, so a later call replaces the list reference but does not
		// stop threads started earlier.
		availability = controller.getDao().getServerAvailability();
		Iterator<ServerAvailabilityConfig> iterator = availability.iterator();
		while (iterator.hasNext()) {
			ServerAvailabilityConfig conf = iterator.next();
			// Passes alert and threshold as stored ints, so alert keeps the same 1/0 meaning used
			// elsewhere in this class.
			controller.startNewThread(conf.getId(), conf.getServer(), conf.getIP(), conf.getPort(), conf.getAlert(), conf.getThreshold());
		}
	}
	
	/**
	 * Builds an items XML document with one item per configuration the caller may see, merging
	 * stored settings with live thread state.
	 */
	public String getAvailabilityStatusResponse() {
		StringBuffer sb = new StringBuffer();
		sb.append("<items>");

		List<ServerAvailabilityConfig> availability;
		
		if(Utils.loggedInUserCanAccessAllApplication()) {// logged in user may see all applications: take every configuration
			availability = dao.getServerAvailability();
		}else {
			//this will filter result by application that has access rights
			availability = new ServerAvailabilityService().getServerAvailabilityConfigRestrictWithUserId();
			
		}
		
		Iterator<ServerAvailabilityConfig> iterator = availability.iterator();
		while (iterator.hasNext()) {
			ServerAvailabilityConfig conf = iterator.next();
			// A configuration whose thread has not yet been registered (for example during the
			// start-up sleep) yields null, which becomes empty status and availability attributes
			// below.
			ServerAvailabilityThread thread = getThread(conf.getId());
			sb.append("<item applicareId=\"").append(conf.getId())
			  .append("\" port=\"").append(StringEscapeUtils.escapeXml(conf.getPort() + ""))
			  .append("\" server=\"").append(StringEscapeUtils.escapeXml(conf.getServer()))
			  .append("\" app=\"").append(StringEscapeUtils.escapeXml(conf.getApps() != null? conf.getApps():"add_icon"))
			  .append("\" ip=\"").append(StringEscapeUtils.escapeXml(conf.getIP()))
			  .append("\" status=\"").append(StringEscapeUtils.escapeXml(thread != null ? thread.getStatus() : ""))
			  .append("\" availability=\"").append(StringEscapeUtils.escapeXml(thread != null ? thread.getAvailabilityPercentage()+"%" : ""))
			  .append("\" alert=\"").append(StringEscapeUtils.escapeXml(conf.getAlert() == 1? "Yes":"No"))
			  .append("\" threshold=\"").append(StringEscapeUtils.escapeXml(conf.getThreshold()+""))
			  .append("\"></item>");
		}
		sb.append("</items>");
		return sb.toString();
	}

	/**
	 * Synchronized so two first callers cannot each build an instance with its own thread map.
	 */
	public static synchronized ServerAvailabilityController getInstance() {
		if (instance == null) {
			instance = new ServerAvailabilityController();
		}
		return instance;
	}
	
	/**
	 * The type argument is not used; every call builds a PlatformDefinition from the given XML.
	 */
	public AlertDefinition createNew(String type, String xml){
		return new PlatformDefinition(xml);
	}
	
	/**
	 * Registers a newly discovered server with alerts on and threshold 5, with no app, records a
	 * "configured" history entry, starts monitoring and adds an availability alert.
	 */
	public void addDefaultConfiguration(ServerInfo serverInfo){

		// A null server does nothing, with no row, history or thread.
		if(serverInfo!=null){
				boolean alert = true; // availability alert is on by default
				int threshold = 5;
				// The two trailing nulls leave the app and the last field unset, so this server
				// shows add_icon in the status XML until an app is assigned.
				String id = dao.insertConfig(serverInfo.getRl(), serverInfo.getName(), serverInfo.getAddress(), serverInfo.getPort(), alert, threshold, null, null);
				
				// initial history entry: configured
				ServerAvailabilityHist sah = new ServerAvailabilityHist();
				// A lastTime of 0 together with lastAvail 'A' marks the span before configuration
				// as not monitored, and currentAvail 'C' starts the configured state now.
				sah.setCurrentTime(System.currentTimeMillis());
				sah.setLastTime(0);
				sah.setCurrentAvail('C');
				sah.setLastAvail('A');
				sah.setServerName(serverInfo.getName());
				daoImpl.insertServerAvailHist(sah);
				// Started before the alert is built, so monitoring runs even if alert creation
				// fails below.
				startNewThread(id, serverInfo.getName(), serverInfo.getAddress(), serverInfo.getPort(), alert?1:0, threshold);
				
				try{
					//	Add availability alert
					String type = "SERVER_AVAILABILITY_ALERT";
					
					String xml = "<data name=\"Availability Alerts\" desc=\"Trigger when server comes online / offline\" disfixed=\"false\" disack=\"false\" "+
				   "autoclear=\"true\" priority=\"High\" service=\"All Services\" server=\""+StringEscapeUtils.escapeXml(serverInfo.getName())+"\" checkval=\"1\" subsystem=\"SERVER_AVAILABILITY_ALERT\"/>";
					
					AlertDefinition def = createNew(type, xml);
					// The definition is owned by the current user; if getCurrentUser fails, the
					// catch below swallows it and no alert is saved.
					def.setUserId(UserService.getCurrentUser().getUserId());
					String defname = def.getName();
					def.setServer(serverInfo.getName());
					def.setName(serverInfo.getName()+"->"+defname);
					// The name gets the server name and an arrow in front, so the same alert
					// template yields a differently named definition for each server.
					def.setId(null);
					new AlertDefinitionDaoImpl().save(def);
				}catch(Exception e2){
					// Failures are only printed, so the configuration, history row and thread stay
					// in place without an alert.
					e2.printStackTrace();
				}
		}
	}
	
	/**
	 * Dispatches on the q parameter by suffix match, so any value ending in, say, loadports
	 * selects that branch; a missing q makes command null and endsWith throws.
	 */
	public void handleRequest(HttpServletRequest req, HttpServletResponse res) throws IOException {
		String command = req.getParameter("q");
		if (command.endsWith("loadports")) {
			res.setContentType("text/xml");
			res.getWriter().write(getAvailabilityStatusResponse());
		} else if (command.endsWith("insertport")) {
				
			String app = req.getParameter("appss");
			
			List<String> servers = null;
			ServerInfo serverInfo = new ServerInfo();
			// With an app, every server the runtime service lists for that app and user is
			// configured; without one, a single server is taken from the appServer, ip and port
			// parameters.
			if (app != null){

				ServerRuntimeService serverRuntimeService = ServerRuntimeService.getInstance();
				servers = serverRuntimeService.getServersFilterByAppAndUser(app);
				
				for (String s: servers){
					
					serverInfo = serverRuntimeService.getServer(s);
					String serverName = serverInfo.getName();
					// Returns existing configuration ids for this server mapped to their app
					// value, which decides between creating a row and replacing matching ones.
					Map<String,String> maps = dao.getIdsAndApps(serverName);
					
					// No existing configuration: a new row is inserted and gets a history entry, a
					// thread and, when alert is present, an alert definition.
					if(maps.size()<=0){
						// A missing or non-numeric threshold throws NumberFormatException while
						// the arguments are evaluated, before any row is inserted.
						String id = dao.insertConfig(serverInfo.getRl(), serverInfo.getName(), serverInfo.getAddress(), serverInfo.getPort(), req.getParameter("alert")!=null, new Integer(req.getParameter("threshold")), app, null);
						
						// initial history entry: configured
						ServerAvailabilityHist sah = new ServerAvailabilityHist();
						sah.setCurrentTime(System.currentTimeMillis());
						sah.setLastTime(0);
						sah.setCurrentAvail('C');
						sah.setLastAvail('A');
						sah.setServerName(serverName);
						daoImpl.insertServerAvailHist(sah);
						
						startNewThread(id, serverInfo.getName(), serverInfo.getAddress(), serverInfo.getPort(), req.getParameter("alert")!=null?1:0, new Integer(req.getParameter("threshold")));
						
						try{
							// The alert checkbox counts as on whenever the parameter is present,
							// whatever its value.
							if(req.getParameter("alert")!=null){
								//	Add availability alert
								String type = "SERVER_AVAILABILITY_ALERT";
								
								String xml = "<data name=\"Availability Alerts\" desc=\"Trigger when server comes online / offline\" disfixed=\"false\" disack=\"false\" "+
							   "autoclear=\"true\" priority=\"High\" service=\"All Services\" server=\""+StringEscapeUtils.escapeXml(app)+"\" checkval=\"1\" subsystem=\"SERVER_AVAILABILITY_ALERT\"/>";
								
								
								AlertDefinition def = createNew(type, xml);
								def.setUserId(UserService.getCurrentUser().getUserId());
								String defname = def.getName();
								// setServer is called after the XML is parsed, so the definition
								// ends up tied to this server name, not to the app name written
								// into the XML.
								def.setServer(serverName);
								def.setName(serverName+"->"+defname);
								def.setId(null);
								new AlertDefinitionDaoImpl().save(def);
							}
						}catch(Exception e2){
							e2.printStackTrace();
						}
					}else{
						// Only rows with no app or the same app are replaced; a row bound to a
						// different app is kept, and then no row is added for this app. Each
						// matching row is replaced separately, so two matches produce two new
						// rows.
						for (Map.Entry<String, String> me : maps.entrySet()){
							if (me.getValue()==null || me.getValue().length()==0 || me.getValue().equals(app)){
								// removeThread also deletes the old row, so the insert below never
								// leaves the old and new rows side by side.
								removeThread(me.getKey()); // replace the existing entry with a new one
								String id = dao.insertConfig(serverInfo.getRl(), serverInfo.getName(), serverInfo.getAddress(), serverInfo.getPort(), req.getParameter("alert")!=null, new Integer(req.getParameter("threshold")), app, null); // add new entry to list
								startNewThread(id, serverInfo.getName(), serverInfo.getAddress(), serverInfo.getPort(), req.getParameter("alert")!=null?1:0, new Integer(req.getParameter("threshold"))); // start monitoring
							}
						}
						
					}
				}
			}else{
				// adding a server without an assigned app
				ServerDao serverDao = new ServerDaoImpl();
				// The server record is looked up only to get its numeric id; an unknown name still
				// gets configured, with a null id.
				ServerInfo server = serverDao.findServer(req.getParameter("appServer")); 
				
				Integer serverId = null;
				if(server!=null){
					serverId = server.getRl();
				}
				
				// Port and threshold are parsed here, so a bad value throws before anything is
				// stored.
				String id = dao.insertConfig(serverId, req.getParameter("appServer"), req.getParameter("ip"), new Integer(req.getParameter("port")), req.getParameter("alert")!=null, new Integer(req.getParameter("threshold")), null, null);
				
				ServerAvailabilityHist sah = new ServerAvailabilityHist();
				sah.setCurrentTime(System.currentTimeMillis());
				sah.setLastTime(0);
				sah.setCurrentAvail('C');
				sah.setLastAvail('A');
				sah.setServerName(req.getParameter("appServer"));
				daoImpl.insertServerAvailHist(sah);
				
				startNewThread(id, req.getParameter("appServer"), req.getParameter("ip"), new Integer(req.getParameter("port")), req.getParameter("alert")!=null?1:0, new Integer(req.getParameter("threshold")));
				
				try{
					if(req.getParameter("alert")!=null){
						//	Add availability alert
						String type = "SERVER_AVAILABILITY_ALERT";
						
						String xml = "<data name=\"Availability Alerts\" desc=\"Trigger when server comes online / offline\" disfixed=\"false\" disack=\"false\" "+
					   "autoclear=\"true\" priority=\"High\" service=\"All Services\" server=\""+StringEscapeUtils.escapeXml(app)+"\" checkval=\"1\" subsystem=\"SERVER_AVAILABILITY_ALERT\"/>";
						
						
						AlertDefinition def = createNew(type, xml);
						def.setUserId(UserService.getCurrentUser().getUserId());
						String defname = def.getName();
						def.setServer(req.getParameter("appServer"));
						def.setName(req.getParameter("appServer")+"->"+defname);
						def.setId(null);
						new AlertDefinitionDaoImpl().save(def);
					}
				}catch(Exception e2){
					e2.printStackTrace();
				}
			}
		} else if (command.endsWith("deleteport")) {
			// With paramserver, the server's alert definitions are deleted too; either way
			// paramids is passed as one id, without splitting on commas.
			if(req.getParameter("paramserver") != null){
				removeThread(req.getParameter("paramids"), req.getParameter("paramserver"));
			}else{
				removeThread(req.getParameter("paramids"));
			}
		} else if(command.endsWith("updateport")){
			// Update works as delete and re-insert: the old row and thread go first, then a new
			// row gets a new id.
			removeThread(req.getParameter("applicareId"));
			
			String appServer = req.getParameter("appServer");
			String app = req.getParameter("app");
			
			ServerDao serverDao = new ServerDaoImpl();
			ServerInfo serverInfo = serverDao.findServer(req.getParameter("appServer")); 
			
			Integer serverId = null;
			if(serverInfo!=null){
				serverId = serverInfo.getRl();
			}
			
			// No history row is written on this path, unlike the insert paths.
			String id = dao.insertConfig(serverId, req.getParameter("appServer"), req.getParameter("ip"), new Integer(req.getParameter("port")), req.getParameter("alert")!=null, new Integer(req.getParameter("threshold")), req.getParameter("app"), null);
			
			startNewThread(id, req.getParameter("appServer"), req.getParameter("ip"), new Integer(req.getParameter("port")), req.getParameter("alert")!=null?1:0, new Integer(req.getParameter("threshold")));
			
			// Both names are HTML-escaped before being written back in the plain response text.
			String resultStr = "Sucessfully "+StringEscapeUtils.escapeHtml(app)+" assigned to server "+StringEscapeUtils.escapeHtml(appServer);
			res.getWriter().write(resultStr);
		} else if(command.endsWith("gethistory")){
			
			// The code yields a start and end date; reqTime, the span all percentages are divided
			// by, starts as end minus start in milliseconds.
			Date dates[] = DateRangeUtil.getDateFromCode(req.getParameter("d"));
			long reqTime = dates[1].getTime() - dates[0].getTime();
			// An end in the future is capped at now; otherwise max is the same Date object as
			// dates[1].
			Date max = dates[1].getTime() > System.currentTimeMillis() ? new Date() : dates[1];
			// Drops sub-second precision, e.g. 12345 becomes 12000, so later second-level
			// comparisons line up.
			max.setTime(max.getTime()-max.getTime()%1000);// remove the milliseconds
			// A range code ending in "c" is treated as ending now: the database query is bounded
			// by max and reqTime is cut to start..max. Otherwise reqTime keeps the full requested
			// span.
			boolean isEndTime = req.getParameter("d").endsWith("c");
			if (isEndTime) {
				reqTime = max.getTime() - dates[0].getTime();
			}
			
			String appName = req.getParameter("app");
			Map<String, List<ServerAvailabilityHist>> mainMap = new LinkedHashMap<String, List<ServerAvailabilityHist>>();
			// Servers with stored configurations for the app are merged below with servers the
			// runtime reports, so a server appears once even when both lists contain it.
			List<String> finalServers = dao.getServerAvailabilityServersByApp(appName);
			
			// With no app, every known runtime server is included; with one, only that app's
			// servers visible to the user.
			if (appName == null)
				finalServers = mergeServers(finalServers, ServerRuntimeService.getInstance().getAllServerNames());
			else
				finalServers = mergeServers(finalServers, ServerRuntimeService.getInstance().getServersFilterByAppAndUser(appName));
			
			if (finalServers!=null && finalServers.size()>0){
				
				// Returns recorded transitions per server name within the range; servers with none
				// are missing from the map and are filled in below.
				mainMap = daoImpl.getServerAvailHistry(dates[0], isEndTime?max : null, finalServers);
				for(int i=0;i<finalServers.size();i++){
					String serverName = finalServers.get(i);
					// Each filled-in server gets exactly one synthetic record spanning start..max,
					// so the output loop needs no special case.
					if(mainMap.get(serverName)==null){
						
						List<ServerAvailabilityHist> list = new ArrayList<ServerAvailabilityHist>();
						mainMap.put(serverName, list);
						
						// The returned record is restamped to cover the whole range and its last
						// status is set to its current one, so the entire span gets that status.
						ServerAvailabilityHist recentSAH = daoImpl.getServerAvailRecent(serverName, isEndTime?max:null);
						if (recentSAH!=null){
							recentSAH.setLastTime(dates[0].getTime());
							recentSAH.setCurrentTime(max.getTime());
							recentSAH.setLastAvail(recentSAH.getCurrentAvail());
							list.add(recentSAH);
						}else{
							// The earlier record is used only for ranges ending now, and it keeps
							// its own lastAvail for the whole span.
							ServerAvailabilityHist earlySAH = daoImpl.getServerAvailEarlier(serverName, max);
							if(isEndTime && earlySAH!=null){
								earlySAH.setLastTime(dates[0].getTime());
								earlySAH.setCurrentTime(max.getTime());
								list.add(earlySAH);
							}else{
								// Last resort uses the live thread: 'Y' if its status is exactly
								// "Available", 'N' for any other status, and 'A' when no thread
								// exists, e.g. an unconfigured runtime server.
								char presentAvail = 'A';
								ServerAvailabilityThread presentThread = getThread(dao.getConfigIdByServer(serverName));
								if(presentThread != null){
									presentAvail = presentThread.getStatus().equals("Available") ? 'Y' : 'N';
								}
								ServerAvailabilityHist newSAH = new ServerAvailabilityHist();
								newSAH.setLastTime(dates[0].getTime());
								newSAH.setLastAvail(presentAvail);
								newSAH.setCurrentTime(max.getTime());
								newSAH.setCurrentAvail(presentAvail);
								list.add(newSAH);
							}
						}
					}
				}
			}
			
			// Output has one server element per map entry, each holding i segments with start st,
			// end et and status code c.
			StringBuilder sb = new StringBuilder("<items>\n");
			StringBuilder serverItems = new StringBuilder();
			
			long availableSeconds = 0;
			long notAvailableSeconds = 0;
			// Totals are reset for each server, and the server's segments are built in a separate
			// buffer so its percentage can be written in the opening tag first.
			for (Map.Entry<String, List<ServerAvailabilityHist>> e: mainMap.entrySet()){
				availableSeconds = 0;
				notAvailableSeconds = 0;
				serverItems = new StringBuilder();
				for(int i=0; i<e.getValue().size(); i++){
					ServerAvailabilityHist sah = e.getValue().get(i);
					// The first record's segment starts at the range start instead of its own
					// lastTime, so time before the range is not counted.
					if (i==0){
						serverItems.append("<i st=\"").append(dates[0].getTime()).append("\"");
						serverItems.append(" et=\"").append(sah.getCurrentTime()).append("\"");
						// A record's lastAvail is the status held up to its transition time;
						// currentAvail is the status after it.
						serverItems.append(" c=\"").append(sah.getLastAvail()).append("\" />\n");
						if(sah.getLastAvail()=='Y'){
							availableSeconds += getMinuteDiff(dates[0].getTime(), sah.getCurrentTime());
						}else if(sah.getLastAvail()=='N'){
							notAvailableSeconds += getMinuteDiff(dates[0].getTime(), sah.getCurrentTime());
						}
					}else{
						serverItems.append("<i st=\"").append(sah.getLastTime()).append("\"");
						serverItems.append(" et=\"").append(sah.getCurrentTime()).append("\"");
						serverItems.append(" c=\"").append(sah.getLastAvail()).append("\" />\n");
						if(sah.getLastAvail()=='Y'){
							availableSeconds += getMinuteDiff(sah.getLastTime(), sah.getCurrentTime());
						}else if(sah.getLastAvail()=='N'){
							notAvailableSeconds += getMinuteDiff(sah.getLastTime(), sah.getCurrentTime());
						}
					}
					// After the last record, the span up to max takes its currentAvail. The
					// comparison is in whole seconds, so a gap under one second adds no segment.
					// Example: start 0, max 100000, one record with lastAvail N, currentTime
					// 40000, currentAvail Y gives N for 40000 ms and Y for 60000 ms.
					if(i==e.getValue().size()-1 && sah.getCurrentTime()/1000 < max.getTime()/1000){
						serverItems.append("<i st=\"").append(sah.getCurrentTime()).append("\"");
						serverItems.append(" et=\"").append(max.getTime()).append("\"");
						serverItems.append(" c=\"").append(sah.getCurrentAvail()).append("\" />\n");
						if(sah.getCurrentAvail()=='Y'){
							availableSeconds += getMinuteDiff(sah.getCurrentTime(), max.getTime());
						}else if(sah.getCurrentAvail()=='N'){
							notAvailableSeconds += getMinuteDiff(sah.getCurrentTime(), max.getTime());
						}
					}
				}

				// getAvailablePercent returns tenths of a percent; rounding then dividing by 10
				// leaves one decimal. With the example above, 60000/100000 gives 600, shown as
				// 60.0.
				sb.append("<server name=\"").append(StringEscapeUtils.escapeXml(e.getKey())).append("\" start=\"").append(dates[0].getTime()).append("\" end=\"").append(max.getTime()).append("\" p=\"").append(((float)Math.round(getAvailablePercent(reqTime,availableSeconds))/10)).append("\" >\n");
				sb.append(serverItems);
				sb.append("</server>\n");
			}
			sb.append("</items>");
			res.getWriter().write(sb.toString());
		}
	}

	/**
	 * Exposes the configuration DAO so the static start-up method can load every configuration.
	 */
	public ServerAvailabilityConfigDao getDao() {
		return dao;
	}

	/**
	 * Changes the DAO for configuration calls only; history still goes through daoImpl.
	 */
	public void setDao(ServerAvailabilityConfigDao dao) {
		this.dao = dao;
	}
	
	/**
	 * Locks on the same map as the writers, so a reader never sees it during a put or remove.
	 */
	private ServerAvailabilityThread getThread(String id) {
		synchronized (threads) {
			return threads.get(id);
		}
	}
	
	/**
	 * Despite its name, returns the millisecond difference, clamped to 0 when end is not after
	 * start, so out-of-order records never subtract time.
	 */
	private long getMinuteDiff(long start, long end){
		if (end>start){
			return end-start;
		}
		return 0;
	}
	
	/**
	 * Returns actual/total times 1000, i.e. tenths of a percent; e.g. 1500 of 2000 gives 750. A
	 * total of 0 or less gives 0, avoiding division by zero.
	 */
	private double getAvailablePercent(long totalSeconds, long actualSeconds){
		if (totalSeconds>0){
			return ((double)actualSeconds/(double)totalSeconds)*1000;
		}
		return 0;
	}
	
	// Skips servers whose configuration id is "1".
	public List<String> filterConfigServer(List<String> serverList){
		// Keeps the input order of the servers it retains; a server with no configuration id makes
		// the equals call throw.
		List<String> servers = new ArrayList<String>();
		for(String s: serverList){
			if(dao.getConfigIdByServer(s).equals("1")){
				
			}else{
				servers.add(s);
			}
		}
		return servers;
	}
	
	
	// Computes the availability percentages of each server
	public Map<String,String> getServerAvailPercent(List<String> finalServers, String dateKey,long fromTime,long toTime) {
		
		// Same span rules as the gethistory branch, except the dateKey must equal "c" exactly
		// rather than end with it.
		long reqTime = toTime - fromTime;
		Date max = toTime > System.currentTimeMillis() ? new Date() : new Date(toTime);
		max.setTime(max.getTime()-max.getTime()%1000);// remove the milliseconds
		// Only an exact "c" caps the span at now; any other key keeps the full toTime minus
		// fromTime span as the divisor.
		boolean isEndTime = dateKey.equals("c");
		if (isEndTime) {
			reqTime = max.getTime() - fromTime;
		}
		
		Map<String, List<ServerAvailabilityHist>> mainMap = new LinkedHashMap<String, List<ServerAvailabilityHist>>();
				
		if (finalServers!=null && finalServers.size()>0){
					
			// Fetches transitions for all listed servers at once; servers without rows are filled
			// in exactly as in the gethistory branch.
			mainMap = daoImpl.getServerAvailHistry(new Date(fromTime), isEndTime?max : null, finalServers);
			for(int i=0;i<finalServers.size();i++){
				String serverName = finalServers.get(i);
				// Each server missing from the result gets a single synthetic record covering
				// fromTime..max.
				if(mainMap.get(serverName)==null){
							
					List<ServerAvailabilityHist> list = new ArrayList<ServerAvailabilityHist>();
					mainMap.put(serverName, list);
							
					ServerAvailabilityHist recentSAH = daoImpl.getServerAvailRecent(serverName, isEndTime?max:null);
					if (recentSAH!=null){
						recentSAH.setLastTime(fromTime);
						recentSAH.setCurrentTime(max.getTime());
						recentSAH.setLastAvail(recentSAH.getCurrentAvail());
						list.add(recentSAH);
					}else{
						ServerAvailabilityHist earlySAH = daoImpl.getServerAvailEarlier(serverName, max);
						if(isEndTime && earlySAH!=null){
							earlySAH.setLastTime(fromTime);
							earlySAH.setCurrentTime(max.getTime());
							list.add(earlySAH);
						}else{
							char presentAvail = 'A';
							ServerAvailabilityThread presentThread = getThread(dao.getConfigIdByServer(serverName));
							if(presentThread != null){
								presentAvail = presentThread.getStatus().equals("Available") ? 'Y' : 'N';
							}
							ServerAvailabilityHist newSAH = new ServerAvailabilityHist();
							newSAH.setLastTime(fromTime);
							newSAH.setLastAvail(presentAvail);
							newSAH.setCurrentTime(max.getTime());
							newSAH.setCurrentAvail(presentAvail);
							list.add(newSAH);
						}
					}
				}
			}
		}
		
		// Keys are server names and the map is unordered; a null or empty server list returns an
		// empty map.
		Map<String,String> serverAvailPercent = new HashMap<String,String>();
		
		long availableSeconds = 0;
		long notAvailableSeconds = 0;
		long blackoutSeconds = 0;
		long notMonitoredSeconds = 0;
		long configuredSeconds = 0;
		// Five totals are reset per server: Y available, N not available, B blackout, A not
		// monitored and C configured. Any other status code is counted in none of them.
		for (Map.Entry<String, List<ServerAvailabilityHist>> e: mainMap.entrySet()){
			availableSeconds = 0;
			notAvailableSeconds = 0;
			blackoutSeconds = 0;
			notMonitoredSeconds = 0;
			configuredSeconds = 0;
			for(int i=0; i<e.getValue().size(); i++){
				ServerAvailabilityHist sah = e.getValue().get(i);
				// As in the XML report, the first segment is clipped to start at fromTime.
				if (i==0){
					if(sah.getLastAvail()=='Y'){
						availableSeconds += getMinuteDiff(fromTime, sah.getCurrentTime());
					}else if(sah.getLastAvail()=='N'){
						notAvailableSeconds += getMinuteDiff(fromTime, sah.getCurrentTime());
					}else if(sah.getLastAvail()=='B'){ //blackout status
						blackoutSeconds += getMinuteDiff(fromTime, sah.getCurrentTime());
					}else if(sah.getLastAvail()=='A'){ //not monitored status
						notMonitoredSeconds += getMinuteDiff(fromTime, sah.getCurrentTime());
					}else if(sah.getLastAvail()=='C'){ //configured status
						configuredSeconds += getMinuteDiff(fromTime, sah.getCurrentTime());
					}
				}else{
					if(sah.getLastAvail()=='Y'){
						availableSeconds += getMinuteDiff(sah.getLastTime(), sah.getCurrentTime());
					}else if(sah.getLastAvail()=='N'){
						notAvailableSeconds += getMinuteDiff(sah.getLastTime(), sah.getCurrentTime());
					}else if(sah.getLastAvail()=='B'){
						blackoutSeconds += getMinuteDiff(sah.getLastTime(), sah.getCurrentTime());
					}else if(sah.getLastAvail()=='A'){ //not monitored status
						notMonitoredSeconds += getMinuteDiff(sah.getLastTime(), sah.getCurrentTime());
					}else if(sah.getLastAvail()=='C'){
						configuredSeconds += getMinuteDiff(sah.getLastTime(), sah.getCurrentTime());
					}
				}
				// The trailing span from the last transition to max is added only when at least a
				// whole second remains.
				if(i==e.getValue().size()-1 && sah.getCurrentTime()/1000 < max.getTime()/1000){
					if(sah.getCurrentAvail()=='Y'){
						availableSeconds += getMinuteDiff(sah.getCurrentTime(), max.getTime());
					}else if(sah.getCurrentAvail()=='N'){
						notAvailableSeconds += getMinuteDiff(sah.getCurrentTime(), max.getTime());
					}else if(sah.getCurrentAvail()=='B'){
						blackoutSeconds += getMinuteDiff(sah.getCurrentTime(), max.getTime());
					}else if(sah.getCurrentAvail()=='A'){
						notMonitoredSeconds += getMinuteDiff(sah.getCurrentTime(), max.getTime());
					}else if(sah.getCurrentAvail()=='C'){
						configuredSeconds += getMinuteDiff(sah.getCurrentTime(), max.getTime());
					}
				}
			}

			// Tenths of a percent times 100, rounded, then divided by 1000 gives a percentage with
			// up to three decimals; e.g. a ratio of 0.123456 gives 123.456, then 12346, then
			// 12.346.
			String percentAval = Float.toString(((float)Math.round(getAvailablePercent(reqTime,availableSeconds)*100)/1000)); //show in 3 decimal
			String percentNotAval = Float.toString(((float)Math.round(getAvailablePercent(reqTime,notAvailableSeconds)*100)/1000)); //show in 3 decimal
			String percentBlkout = Float.toString(((float)Math.round(getAvailablePercent(reqTime,blackoutSeconds)*100)/1000)); //show in 3 decimal
			String percentNotMonitor = Float.toString(((float)Math.round(getAvailablePercent(reqTime,notMonitoredSeconds)*100)/1000)); //show in 3 decimal
			String percentConfigured = Float.toString(((float)Math.round(getAvailablePercent(reqTime,configuredSeconds)*100)/1000));
			
			// Five values joined by "$" in a fixed order; callers split on that character by
			// position.
			String percent = percentAval+"$"+percentNotAval+"$"+percentBlkout+"$"+percentNotMonitor+"$"+percentConfigured; //available$not available$blackout$not monitored$configured
			serverAvailPercent.put(e.getKey(), percent);
		}
		
		return serverAvailPercent;
	}
	
	
	/**
	 * Removes duplicates through a HashSet, so the result order is unspecified and does not follow
	 * either input; a null list makes the set constructor or addAll throw.
	 */
	public static List<String> mergeServers(List<String> servers1, List<String> servers2){
		List<String> finalServers = new ArrayList<String>();
		Set<String> mergeSet = new HashSet<String>(servers1);
		mergeSet.addAll(servers2);
		finalServers.addAll(mergeSet);
		return finalServers;
	}
}
