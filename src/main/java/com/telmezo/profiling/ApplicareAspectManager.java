/*
 * Builds, stores and spreads the aspect-weaving configuration for the profiling agent, and reads
 * it back. Deployment requests arrive as "::"-joined display labels. deployNewAspects turns them
 * into aspect definitions and assembles one master XML document with settings sections, then saves
 * it through ApplicareAopConfigManager. On the admin server the agent is then reloaded and each
 * connected remote server is asked to pull that document. A remote server pulls it through
 * deployAspectsFromAdminServer. classMap is the shared table between aspect class names in the XML
 * and the labels used everywhere else.
 */
package com.telmezo.profiling;

import com.telmezo.aop.agent.Agent;
import com.telmezo.aop.agent.Transformer;
import com.telmezo.aop.shared.ApplicareAopConfigManager;
import com.telmezo.aop.shared.domain.AopConfig;
import com.telmezo.aop.shared.domain.AspectConfig;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.json.XML;
import com.telmezo.jvm.writer.ServerConnectionInfoWriter;
import com.telmezo.login.TokenManager;
import com.telmezo.profiling.aspects.AspectDefinition;
import com.telmezo.profiling.aspects.AspectDefinitionFactory;
import com.telmezo.profiling.dao.AspectDao;
import com.telmezo.profiling.dao.AspectDaoImpl;
import com.telmezo.profiling.domain.ApplicareAspect;
import com.telmezo.settings.ApplicareSettings;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ApplicareAspectManager {
	
	/**
	 * Base directory for the aop.xml file that getAspectsDeployedAsAll reads; it is read once,
	 * when the class loads.
	 */
	private static String arcHome = System.getProperty("telmezo_home");
	/**
	 * Eagerly created single instance, so classMap is filled before any caller reaches
	 * getInstance.
	 */
	private static ApplicareAspectManager instance = new ApplicareAspectManager();
	/**
	 * Source of the custom aspects, which take precedence over built-in definitions in
	 * getAspectDefList.
	 */
	private AspectDao aspectDao = new AspectDaoImpl();
	/**
	 * Maps fully qualified aspect class names, as they appear in the XML name attributes, to
	 * display labels. Class names not in this map are dropped by every method that reads aspects
	 * back.
	 */
	private Map<String, String> classMap = new HashMap<String, String>();

	private ApplicareAspectManager(){
		classMap.put("generated.telmezo.aop.aspects.MethodPerformanceAspect", "Method Profiling");
		classMap.put("generated.telmezo.aop.aspects.JavaBusinessTransactionAspect", "Java Business Transactions");
		classMap.put("generated.telmezo.aop.aspects.IntelliTraceAspect", "IntelliTrace Profiling");
		classMap.put("generated.telmezo.aop.aspects.IntelliTraceExtendedAspect", "IntelliTrace Extended Profiling");
		classMap.put("com.telmezo.aop.aspects.JdbcConnectionAspect", "SQL Profiling");
		classMap.put("com.telmezo.aop.aspects.JdbcConnectionProfilingAspect", "JDBC Connection Profiling");
		classMap.put("com.telmezo.aop.aspects.HttpServletAspect", "HTTP Profiling");
		classMap.put("com.telmezo.aop.aspects.BusinessTransactions", "Business Transactions");
		classMap.put("com.telmezo.aop.aspects.NetworkConnectionProfilingAspect", "Network Connection Profiling");
		classMap.put("com.telmezo.aop.aspects.RUMAspect", "End User Experience Profiling");
		classMap.put("com.telmezo.aop.aspects.WebServiceAspect", "External WebServices");
		classMap.put("com.telmezo.aop.agent.aspects.HTTPResponseAspects", "HTTP Error Code Profiling");
		classMap.put("com.telmezo.aop.aspects.JMSAspect", "External JMS messages");
		classMap.put("com.telmezo.aop.aspects.JNDIAspect", "JNDI lookup");
		classMap.put("com.telmezo.aop.agent.aspects.CollectionsAspect", "Collections Monitoring");
		classMap.put("com.telmezo.aop.aspects.MailAspect", "Mail Monitoring");
		classMap.put("com.telmezo.aop.aspects.LDAPAspect", "LDAP Calls Profiling");
		classMap.put("com.telmezo.aop.aspects.HeapTrackerAspect", "Heap Tracker (BETA)");
	}
	
	public static ApplicareAspectManager getInstance(){
		return instance;
	}
	
	/**
	 * Parses the saved master config, finds the first concrete-aspect under the first aspects
	 * element whose class maps to the label given as type, and returns the expression of its first
	 * pointcut child. For example, type "SQL Profiling" matches the name
	 * com.telmezo.aop.aspects.JdbcConnectionAspect. Only concrete-aspect elements are examined,
	 * not plain aspect elements.
	 */
	public String getMasterExpression(String type){
		Log.info("Aspect STUCK-TEST ApplicareAspectManager.getMasterExpression() Start");
		String xml = ApplicareAopConfigManager.getInstance().getCurrentMasterConfig();
		// An empty master config is what deployNewAspects saves when nothing was selected, so it
		// yields no expression.
		if(xml.length() == 0)
			return "";
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// no external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new ByteArrayInputStream(xml.getBytes()));
			doc.getDocumentElement().normalize();
			// getElementsByTagName matches the exact tag, so server-aspects blocks are never
			// searched here, only the global list.
			NodeList aspectNode = doc.getElementsByTagName("aspects");
			if(aspectNode.getLength()>0){
				NodeList aspectNodes = aspectNode.item(0).getChildNodes();
				for(int i=0;i<aspectNodes.getLength();i++){
					Node n = aspectNodes.item(i);
					if(n.getNodeName().equals("concrete-aspect")){
						// Whitespace text nodes have the name "#text" and fail the check above, so
						// only element children reach this lookup.
						String aspect = classMap.get(n.getAttributes().getNamedItem("name").getNodeValue());
						if(aspect==null||!aspect.equals(type))
							continue;
						NodeList pointcuts = n.getChildNodes();
						for(int j=0;j<pointcuts.getLength();j++){
							if(pointcuts.item(j).getNodeName().equals("pointcut"))
								return pointcuts.item(j).getAttributes().getNamedItem("expression").getNodeValue();
						}
					}
				} 
			}
		} catch (Exception e) {
			// Parse failures, no match and a missing pointcut all end in the same empty-string
			// result.
			Log.printStacktrace(e);
			Log.logMessage("Failed to read master aop configuration "+e.getMessage());
		}
		return "";
	}
	
	/**
	 * Redeploy
	 */
	public void redeployAspects(){
		Log.info("Aspect STUCK-TEST ApplicareAspectManager.redeployAspects() Begin");
		// Rebuilds the deployment inputs from the current state, so an existing deployment can be
		// redone without user input. Global aspects come from the all-folder aop.xml; servers,
		// IntelliTrace apps and per-server aspects come from the AopConfig. Each list is joined
		// with a trailing "::", for example "SQL Profiling::HTTP Profiling::".
		List<String> list = getAspectsDeployedAsAll();
		StringBuilder sb = new StringBuilder();
		for(String name : list)
			sb.append(name).append("::");
		
		AopConfig config = ApplicareAopConfigManager.getInstance().getConfiguration();
		StringBuilder servers = new StringBuilder();
		for(String name : config.getServers())
			servers.append(name).append("::");
		
		StringBuilder intApps = new StringBuilder();
		for(String name : config.getIntelliTraceApps())
			intApps.append(name).append("::");
		
		// The map stays null when there are no server-specific entries, which tells
		// deployNewAspects to omit the server-aspects block. The loop below does not run in that
		// case, so put is never called on null.
		Map<String,String> perServerDefs = null;
		Map<String, List<AspectConfig>> serverSpecific = config.getServerSpecific();
		if(serverSpecific.size() > 0)
			perServerDefs = new HashMap<String, String>();
		for(String sname : serverSpecific.keySet() ){
			StringBuilder aspects = new StringBuilder();
			List<AspectConfig> configs = serverSpecific.get(sname);
			for (AspectConfig aspectConfig : configs) {
				// Per-server class names are turned into labels as well; names outside classMap
				// are left out of the redeploy.
				if(classMap.containsKey(aspectConfig.getName())){
					aspects.append(classMap.get(aspectConfig.getName())).append("::");
				}
			}
			perServerDefs.put(sname, aspects.toString());
		}
		Log.info("Aspect STUCK-TEST Calling ApplicareAspectManager.deployAspectsForAllServers()");
		deployAspectsForAllServers(sb.toString() , servers.toString(), perServerDefs, intApps.toString());
	}
	
	/**
	 * Emits a global txn-monitoring element plus one txn-<server> element for each server that has
	 * at least one setting keyed "name::server". For example, a key "txn_tracing::node1" produces
	 * a txn-node1 element. Boolean.parseBoolean turns a missing or non-"true" setting into false,
	 * while slow_time and delete_after are copied through as they are.
	 */
	public String getTxnMonitoringXml(){
		Log.info("Aspect STUCK-TEST ApplicareAspectManager.getTxnMonitoringXml() BEGIN");
		Map<String,String> settings = ApplicareSettings.getInstance().getSettings();
		Set<String> entries = new HashSet<String>();
		// The server name is everything after the first "::", so "txn_slowTime::a::b" counts as
		// server "a::b".
		for(String s : settings.keySet()){
			if(s.contains("::")){
				String serverName = s.substring(s.indexOf("::") + 2);
				if(!entries.contains(serverName))
					entries.add(serverName);
			}
		}
		StringBuilder sb = new StringBuilder("<txn-monitoring ");
		sb.append("monitoring=\"").append(Boolean.parseBoolean(ApplicareSettings.getInstance().getSetting("txn_monitoring"))).append("\" ");
		sb.append("tracing=\"").append(Boolean.parseBoolean(ApplicareSettings.getInstance().getSetting("txn_tracing"))).append("\" ");
		sb.append("only_sla_max=\"").append(Boolean.parseBoolean(ApplicareSettings.getInstance().getSetting("txn_onlySLAMax"))).append("\" ");
		sb.append("only_sla_avg=\"").append(Boolean.parseBoolean(ApplicareSettings.getInstance().getSetting("txn_onlySLAAvg"))).append("\" ");
		sb.append("only_slow=\"").append(Boolean.parseBoolean(ApplicareSettings.getInstance().getSetting("txn_onlySlow"))).append("\" ");
		//append failed
		sb.append("only_failed=\"").append(Boolean.parseBoolean(ApplicareSettings.getInstance().getSetting("txn_onlyFailed"))).append("\" ");
		sb.append("ignore_successful=\"").append(Boolean.parseBoolean(ApplicareSettings.getInstance().getSetting("ignore_successful"))).append("\" ");
		sb.append("slow_time=\"").append(ApplicareSettings.getInstance().getSetting("txn_slowTime")).append("\" ");
		sb.append("delete_after=\"").append(ApplicareSettings.getInstance().getSetting("txn_delete_after")).append("\" ");
		String modeConfig = ApplicareSettings.getInstance().getSetting("txnmode");
		// txnmode falls back to "0" when the setting is null or empty.
		sb.append("txnmode=\"").append((StringUtils.isEmpty(modeConfig))?"0":modeConfig).append("\" ");
		sb.append("/>\n");
		for(String s : entries){
			// The server name becomes part of the element name, after XML.escape.
			sb.append("<txn-"+XML.escape(s)+" ");
			sb.append("monitoring=\"").append(Boolean.parseBoolean(ApplicareSettings.getInstance().getSetting("txn_monitoring::"+s))).append("\" ");
			sb.append("tracing=\"").append(Boolean.parseBoolean(ApplicareSettings.getInstance().getSetting("txn_tracing::"+s))).append("\" ");
			sb.append("only_sla_max=\"").append(Boolean.parseBoolean(ApplicareSettings.getInstance().getSetting("txn_onlySLAMax::"+s))).append("\" ");
			sb.append("only_sla_avg=\"").append(Boolean.parseBoolean(ApplicareSettings.getInstance().getSetting("txn_onlySLAAvg::"+s))).append("\" ");
			sb.append("only_slow=\"").append(Boolean.parseBoolean(ApplicareSettings.getInstance().getSetting("txn_onlySlow::"+s))).append("\" ");
			//append failed
			sb.append("only_failed=\"").append(Boolean.parseBoolean(ApplicareSettings.getInstance().getSetting("txn_onlyFailed::"+s))).append("\" ");
			sb.append("ignore_successful=\"").append(Boolean.parseBoolean(ApplicareSettings.getInstance().getSetting("ignore_successful::"+s))).append("\" ");
			sb.append("slow_time=\"").append(ApplicareSettings.getInstance().getSetting("txn_slowTime::"+s)).append("\" ");
			sb.append("delete_after=\"").append(ApplicareSettings.getInstance().getSetting("txn_delete_after::"+s)).append("\" ");
			sb.append("/>\n");
		}
		Log.info("Aspect STUCK-TEST Calling ApplicareAspectManager.getTxnMonitoringXml() END");
		return sb.toString();
	}
	
	private String getHTTPCustomTagsXml(){
		Log.info("Aspect STUCK-TEST ApplicareAspectManager.getHTTPCustomTagsXml() BEGIN");
		// Reads the setting uncached, so the latest saved value ends up in the generated config.
		StringBuilder sb = new StringBuilder("	<http-cust-tags>\n");
		
		String curr = ApplicareSettings.getInstance().getSettingNonCached("prof_httpcusttags");
		if(curr==null)
			curr = "";
		// Each line is "label::expression", split at the first "::". For example,
		// "Login::/app/login" gives label="Login" exp="/app/login". Lines without "::" are
		// skipped.
		String list[] = curr.split("\n");
		for(String s : list){
			if(s.indexOf("::") == -1) continue;
			
			sb.append("		<http-cust-tag label=\"").append(StringEscapeUtils.escapeXml(s.substring(0, s.indexOf("::")))).append("\" ");
			sb.append("exp=\"").append(StringEscapeUtils.escapeXml(s.substring(s.indexOf("::")+2, s.length()))).append("\" ");
			sb.append("/>\n");
		}
		
		sb.append("	</http-cust-tags>\n");
		Log.info("Aspect STUCK-TEST Calling ApplicareAspectManager.getHTTPCustomTagsXml() END");
		return sb.toString();
	}
	
	/**
	 * Writes two sections: remote-server-ips, with one value per non-empty line of
	 * prof_remotesvrips, and tracked-server-ips, with one "server::ip" line per entry, split at
	 * the first "::" the same way as the custom tags.
	 */
	private String getRemoteServerXml(){
		Log.info("Aspect STUCK-TEST ApplicareAspectManager.getRemoteServerXml() BEGIN");
		StringBuilder sb = new StringBuilder("	<remote-server-ips>\n");

		String curr = ApplicareSettings.getInstance().getSettingNonCached("prof_remotesvrips");
		
		if(curr==null)
			curr = "";
		String list[] = curr.split("\n");
		for(String s : list){
			if(s.length() == 0) continue;
			
			sb.append("		<remote-server-ip value=\"").append(StringEscapeUtils.escapeXml(s));
			sb.append("\" ");
			sb.append("/>\n");
		}
		sb.append("	</remote-server-ips>\n");
		
		sb.append("	<tracked-server-ips>\n");

		curr = ApplicareSettings.getInstance().getSettingNonCached("prof_trackedserverips");
		
		if(curr==null)
			curr = "";
		list = curr.split("\n");
		for(String s : list){
			// Tracked entries without "::" are skipped, while remote IP lines only need to be
			// non-empty.
			if(s.indexOf("::") == -1) continue;
			
			sb.append("		<tracked-server-ip server=\"").append(StringEscapeUtils.escapeXml(s.substring(0, s.indexOf("::")))).append("\" ");
			sb.append("ip=\"").append(StringEscapeUtils.escapeXml(s.substring(s.indexOf("::")+2, s.length()))).append("\" ");
			sb.append("/>\n");
		}
		
		sb.append("	</tracked-server-ips>\n");
		Log.info("Aspect STUCK-TEST ApplicareAspectManager.getRemoteServerXml() END");
		return sb.toString();
	}
	
	/**
	 * Resolves the definitions of the named aspects, custom aspects first.
	 * Remote profiling aspects are added unless the list is per server.
	 */
	private List<String> getAspectDefList(String aspectNames, List<ApplicareAspect> customAspects, boolean isPerServer){
	Log.info("Aspect STUCK-TEST ApplicareAspectManager.getAspectDefList() START");
		// For each name, the definition of a custom aspect with the same name wins. Only if none
		// exists is AspectDefinitionFactory asked. Names that neither source knows are dropped
		// silently. The output keeps the input order.
		List<String> list = new ArrayList<String>();
		// split discards trailing empty strings, so the usual trailing "::" adds no empty name.
		for(String name : aspectNames.split("::")){
			String def = null;
			for(ApplicareAspect applicareAspect : customAspects){
				if(applicareAspect.getName().equals(name)){
					def = applicareAspect.getDefinition();
					break;
				}
			}
			if(def==null){
				AspectDefinition definition = AspectDefinitionFactory.getAspectDefinition(name);
				if(definition!=null)
					def = definition.getAspectDefinition();
			}
			if(def!=null)
				list.add(def);
		}
		// Custom aspects of type "Remote Profiling" are always added to the global list, whether
		// or not they were named. Per-server lists never get them.
		if(!isPerServer){
			for(ApplicareAspect applicareAspect : customAspects){
				if(applicareAspect.getType().equals("Remote Profiling"))
					list.add(applicareAspect.getDefinition());
			}
		}
		Log.info("Aspect STUCK-TEST ApplicareAspectManager.getAspectDefList() END");
		return list;
	}
	
	/**
	 * Deploys aspect to all servers
	 * Deploys to remote when on admin
	 * @param aspectNames
	 * @param serverNames
	 * @param perServerDefs
	 * @param intelliTraceApps
	 */
	public void deployAspectsForAllServers(String aspectNames, String serverNames, Map<String,String> perServerDefs, String intelliTraceApps){
		// Deploying to new aspects
		deployNewAspects(aspectNames, serverNames, perServerDefs, intelliTraceApps);
		// Reload aspects locally
		// Deploy to remote servers
		if (ServerRuntimeService.getInstance().isAdmin()) {
			// Only the admin reloads and pushes; elsewhere the call only saves the master config.
			// reloadAspects runs before the push, so the local agent picks up the new document
			// first.
			reloadAspects();
			deployToRemoteServers();
		}
		Log.info("Aspect STUCK-TEST ApplicareAspectManager.deployAspectsForAllServers() END");
	}
	
	/**
	 * Saves the same master config as deployAspectsForAllServers, but on the admin it starts
	 * IntelliTraceConfigurationCheckManager instead of reloading the agent and notifying remote
	 * servers.
	 */
	public void configureDeployAspectsForAllServers(String aspectNames, String serverNames, Map<String,String> perServerDefs, String intelliTraceApps){
		// Deploying to new aspects
		deployNewAspects(aspectNames, serverNames, perServerDefs, intelliTraceApps);
		if (ServerRuntimeService.getInstance().isAdmin()) {
			IntelliTraceConfigurationCheckManager.getInstance().start();
		}
		Log.info("Aspect STUCK-TEST ApplicareAspectManager.deployAspectsForAllServers() END");
	}
	
	/**
	 * Assembles the full master XML: global aspects, optional server-aspects, transaction
	 * settings, HTTP custom tags, remote and tracked IPs, IntelliTrace apps and servers, in that
	 * order, inside an applicare root. The result is then saved, and any save error is rethrown as
	 * a RuntimeException.
	 */
	private void deployNewAspects(String aspectNames, String serverNames, Map<String,String> perServerDefs, String intelliTraceApps){
		// Deploying to new aspects
		Log.info("******************************************************");
		Log.info("Deploying new aspects");
		Log.info("Aspect STUCK-TEST ApplicareAspectManager.deployAspectsForAllServers() START");
		Log.logMessage("Deploying aspects "+ aspectNames,Log.INFO);
		
		// Java Business Transactions is always deployed. For example, "SQL Profiling::" becomes
		// "Java Business Transactions::SQL Profiling::".
		if(aspectNames==null||aspectNames.indexOf("Java Business Transactions")==-1)
			aspectNames = "Java Business Transactions::"+aspectNames;
		
		List<ApplicareAspect> customAspects = aspectDao.getAspects();
		StringBuffer aspects = new StringBuffer();
		StringBuffer perServerAspects = new StringBuffer();
		List<String> defs = getAspectDefList(aspectNames, customAspects, false);
		for(String def : defs){
			aspects.append("\n\t\t").append(def);
		}
		if(perServerDefs != null){
			perServerAspects.append("	<server-aspects>");
			for(String sname : perServerDefs.keySet()){
				// Servers whose labels resolve to no definitions get no server element at all.
				defs = getAspectDefList(perServerDefs.get(sname), customAspects, true);
				if(defs.size()==0)
					continue;
				perServerAspects.append("\n\t\t<server name=\"").append(sname).append("\">");
				for(String def : defs)
					perServerAspects.append("\n\t\t\t").append(def);
				perServerAspects.append("\n\t\t</server>");
			}
			perServerAspects.append("\n\t</server-aspects>\n");
		}
		
		// Blank or whitespace-only names, such as from a trailing "::", produce no server element.
		// Names are inserted without escaping.
		final String servers[] = serverNames.split("::");
		StringBuilder sXml = new StringBuilder("\t<servers>\n");
		for(String s : servers){
			if(s.trim().length()>0)
				sXml.append("\t\t<server name=\"").append(s).append("\" />\n");
		}
		sXml.append("	</servers>\n");
		
		if(intelliTraceApps == null)
			intelliTraceApps = "";
		final String apps[] = intelliTraceApps.split("::");
		StringBuilder sIntApps = new StringBuilder("	<intellitrace>\n");
		for(String s : apps){
			if(s.trim().length()>0)
				sIntApps.append("\t\t<app name=\"").append(s).append("\" />\n");
		}
		sIntApps.append("	</intellitrace>\n");
		
		StringBuilder sb = new StringBuilder();
		// With no global definitions and no per-server map, the document is left empty. An empty
		// string is then saved, which getMasterExpression treats as no configuration.
		if(aspects.length() > 0 || perServerDefs != null){
			sb.append("<applicare>\n	<aspects>");
			sb.append(aspects.toString()).append("\n");
			sb.append("	</aspects>\n");
			
			sb.append(perServerAspects);
			sb.append(getTxnMonitoringXml());
            sb.append(getHTTPCustomTagsXml());
            sb.append(getRemoteServerXml());
            
            sb.append(sIntApps.toString());
            sb.append(sXml.toString());

            sb.append("</applicare>");
		}
		Log.logMessage("Saving new aspects, conf: "+ sb.toString(),Log.INFO);
		try{
			ApplicareAopConfigManager.getInstance().saveMasterConfig(sb.toString());
		}catch(Exception e){
			Log.printStacktrace(e);
			throw new RuntimeException(e);
		}
		Log.logMessage("Saved master config.",Log.INFO);
	}
	
	/**
	 * Only reloads aspects
	 */
	public void reloadAspects(){
		Log.info("Aspect STUCK-TEST ApplicareAspectManager.reloadAspects() START");
		Log.logMessage("Calling redeploy aspects.");
		try{
			// Starts a new agent session so the saved configuration is woven in; the callback
			// ignores progress. An IOException is logged and not passed to the caller.
			Agent.startNewSession(new Transformer.Callback() {
				public void notifyClassTransformed(String name, int current, int max) {
				}
			});
		}
		catch (IOException e1) {
			Log.logMessage("Failed to reload profiling aspects",Log.ERROR);
			Log.printStacktrace(e1);
		}
		Log.info("Aspect STUCK-TEST ApplicareAspectManager.reloadAspects() END");
	}
	
	/**
	 * Asks the server at the configured applicare.serverIP and port for its IP. The check passes
	 * only if the reply equals the configured IP exactly. An unreachable server counts as a
	 * failure and is not logged; other errors are printed.
	 */
	private boolean testServerCorrect(){
		try {
			String serverUrl = "http://"+ ApplicareProperties.get("applicare.serverIP") 
			+":"+ApplicareProperties.get("applicare.serverPort");
			String url = serverUrl + "/applicare/dashboard?q=profConfGetServerIP";
			String serverIP = ServerRuntimeService.getName(url, 0);
			if (serverIP.equals(ApplicareProperties.get("applicare.serverIP"))) {
				return true;
			}
		} catch (ConnectException e) {
			// admin server not reachable
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Notifies remote servers in agent to deploy the master configuration
	 */
	public void deployToRemoteServers(){
		Log.info("Aspect STUCK-TEST ApplicareAspectManager.deployToRemoteServers() START");
		
		// Both remote push and pull are skipped unless the configured admin address answers as
		// itself.
		if(!testServerCorrect())
			return;
		
		Log.logMessage("Deploying to remote servers",Log.INFO);
		Map<String, String> appServers = ServerConnectionInfoWriter.getServerInfo();
		
		for(Map.Entry<String, String> e : appServers.entrySet()){
			// Each entry maps a server name to its base URL; incomplete entries are ignored.
			if(e.getKey()==null||e.getValue()==null)
				continue;
			
			try{
				Log.logMessage("Deploying to remote server "+ e.getKey());
				ServerInfo serverInfo = ServerRuntimeService.getInstance().getRunningServerObj(e.getKey());
				Log.logMessage("url:"+ e.getValue() +",serverInfo found:"+ serverInfo, Log.INFO);
				// Servers reported with error -2 or status "Not Connected" are skipped and not
				// contacted.
				if(serverInfo.getError()==-2||serverInfo.getStatus().equals("Not Connected"))
					continue;
				// The remote agent is only told to fetch the master config itself; no
				// configuration is sent in this request. A failure for one server is logged and
				// the loop moves on to the rest.
				URLUtil.getInstance().getPage(e.getValue() + "/applicare_agent/dashboard?q=profConfDeployMasterConf"+ "&token="+TokenManager.SERVER_SECRET_TOKEN);
			}catch(Exception e1){
				Log.printStacktrace(e1);
				Log.logMessage("Failed to notify aspect configuration changes to "+e.getKey(),Log.ERROR);
			}				
		}
		
		Log.info("Aspect STUCK-TEST ApplicareAspectManager.deployToRemoteServers() END");
	}

	/**
	 * Retrieves a list of aspects deployed on the "All" folder
	 * If a key is found on the map means an aspect is deployed for all servers
	 * @return
	 */
	public List<String> getAspectsDeployedAsAll() {
		Log.info("******************************************************");
		Log.info("Deploying new aspects");
		Log.info("Aspect STUCK-TEST ApplicareAspectManager.getAspectsDeployedAsAll() START");
		
		List<String> result = new ArrayList<String>();
		// Reads the all-servers aop.xml under arcHome and returns the labels of its aspect and
		// concrete-aspect entries, in document order. A missing file gives an empty list. A parse
		// error gives whatever was collected before it.
		File xmlFile = new File(arcHome+ "/aop/all/META-INF/aop.xml");
		// Return empty if not found
		if (!xmlFile.exists()) {
			Log.info("Aspect STUCK-TEST ApplicareAspectManager.getAspectsDeployedAsAll() END");
			return result;
		}
		// Read contents
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// no external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(xmlFile);
			doc.getDocumentElement().normalize();
			NodeList aspectNode = doc.getElementsByTagName("aspects");
			if(aspectNode.getLength()>0){
				NodeList aspectNodes = aspectNode.item(0).getChildNodes();
				for(int i=0;i<aspectNodes.getLength();i++){
					Node n = aspectNodes.item(i);
					if (n.getNodeName().equals("concrete-aspect")
							|| n.getNodeName().equals("aspect")) {
						// Unlike getMasterExpression, plain aspect elements count here too.
						// Unknown class names are skipped.
						String aspect = classMap.get(n.getAttributes().getNamedItem("name").getNodeValue());
						if(aspect == null)
							continue;
						result.add(aspect);
					}
				} 
			}
		} catch (Exception e) {
			Log.printStacktrace(e);
			Log.logMessage("Failed to read aop.xml at All location. " + e.getMessage());
		}
		Log.info("Aspect STUCK-TEST ApplicareAspectManager.getAspectsDeployedAsAll() END");
		return result;
	}
	
	/**
	 * True when the deployed configuration holds aspects for particular servers, not only ones
	 * deployed to all.
	 */
	public boolean containServerAspect() {
		AopConfig config = ApplicareAopConfigManager.getInstance().getConfiguration();
		if (config == null || config.getServerSpecific() == null) {
			return false;
		}
		for (List<AspectConfig> configs : config.getServerSpecific().values()) {
			if (configs != null && configs.size() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Retrieves the aspects configured for each of the given servers
	 * @return
	 */
	public Map<String,List<String>> getAspectsDeployedPerServer(ArrayList<String> serverNames) {
		Log.info("Aspect STUCK-TEST ApplicareAspectManager.getAspectsDeployedPerServer() START");
		// TreeMap keeps servers sorted by name. Each requested server gets an entry, an empty list
		// if it has no server-specific aspects, and duplicate names collapse into one entry.
		Map<String,List<String>> map = new TreeMap<String,List<String>>();
		AopConfig config = ApplicareAopConfigManager.getInstance().getConfiguration();
		for (String server : serverNames) {
			List<String> aspects = new ArrayList<String>();
			List<AspectConfig> configs = config.getServerSpecificAspects(server);
			if(configs!=null){
				for (AspectConfig c : configs) {
					String aspect = classMap.get(c.getName());
					if(aspect != null)
						aspects.add(aspect);
				}
			}
			map.put(server, aspects);
		}
		Log.info("Aspect STUCK-TEST ApplicareAspectManager.getAspectsDeployedPerServer() END");
		Log.info("******************************************************\n");
		return map;
	}		

	/**
	 * Runs the non-admin side of deployToRemoteServers: it fetches the master config from the
	 * admin server and saves it locally.
	 */
	public void deployAspectsFromAdminServer(){
		Log.info("******************************************************\n");
		Log.info("Aspect STUCK-TEST ApplicareAspectManager.deployAspectsFromAdminServer() START");
		
		if(!testServerCorrect())
			return;
		
		Log.logMessage("Deploying aspects from admin",Log.INFO);
		String conf = null;
		String serverUrl = "http://"+ ApplicareProperties.get("applicare.serverIP") 
		+":"+ApplicareProperties.get("applicare.serverPort");
		try{
			// If the fetch fails, conf stays null and nothing is saved.
			conf = URLUtil.getInstance().getPage(serverUrl + "/applicare/dashboard?q=profConfGetMasterConf");
		}catch(Exception e1){
			Log.printStacktrace(e1);
			Log.logMessage("Failed to get aspect configuration from admin server "+ serverUrl,Log.INFO);
		}
		Log.logMessage("Saving new aspects conf: "+ conf,Log.INFO);
		// Save new aspects locally
		// Reload aspects
		
		if(conf!=null){
			try{
				ApplicareAopConfigManager.getInstance().saveMasterConfig(conf);
				Log.logMessage("Saved new aspects",Log.INFO);
			}catch(Exception e1){
				Log.logMessage(e1.getMessage(),Log.ERROR);
				Log.printStacktrace(e1);
			}
		}
		Log.info("Aspect STUCK-TEST ApplicareAspectManager.deployAspectsFromAdminServer() END");			
		Log.info("Aspect STUCK-TEST ApplicareAspectManager.reloadAspects() Calling");
		// Runs whether or not the fetch and save succeeded, so the agent reloads with whatever
		// master config is stored locally.
		reloadAspects();
	}
	
	/**
	 * Reads the all-folder aop.xml once; the result is discarded.
	 */
	public static void main(String args[]){
		ApplicareAspectManager.getInstance().getAspectsDeployedAsAll();
	}

}
