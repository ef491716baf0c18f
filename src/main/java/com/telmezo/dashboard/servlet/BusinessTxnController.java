/*
 * Dispatches dashboard HTTP requests to business-transaction operations, chosen by the "q"
 * parameter. These cover saving, deleting, importing and exporting definitions, storing monitoring
 * settings, and reporting status, counts, timelines, stored transactions and trace trees. Each
 * branch of execute reads request parameters and usually narrows the server set by the logged-in
 * user's access and an optional app. It then queries DAOs or manager singletons and writes a
 * hand-built XML, plain text or protobuf body to the response output stream. Changes to
 * definitions are followed by a background thread that reloads profiling definitions for the
 * client. Private helpers render trace trees sorted by descending time, rate count details into
 * one status code and format durations, and a static map shared by all instances lists parameters
 * whose values are shown as asterisks.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.aop.proto.TransactionDef.Parameter;
import com.telmezo.aop.proto.TransactionDef.TraceContextProto;
import com.telmezo.aop.proto.TransactionDef.TransactionList;
import com.telmezo.aop.proto.TransactionDef.TransactionProto;
import com.telmezo.aop.shared.BIContextManager;
import com.telmezo.aop.shared.BusinessTxnContext;
import com.telmezo.aop.shared.BusinessTxnContextManager;
import com.telmezo.aop.shared.DiagnosticContextManager;
import com.telmezo.aop.shared.TxnPersistingManager;
import com.telmezo.aop.shared.domain.BTDefinition;
import com.telmezo.config.dao.ServerDao;
import com.telmezo.config.dao.ServerDaoImpl;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.login.TokenManager;
import com.telmezo.monitor.SystemCallMonitorHelper;
import com.telmezo.profiling.ApplicareAspectManager;
import com.telmezo.profiling.ApplicareProfilingManager;
import com.telmezo.profiling.ApplicareProfilingManager.BusinessTxnDomain;
import com.telmezo.profiling.TransactionRepositoryManager;
import com.telmezo.profiling.dao.BusinessTxnDao;
import com.telmezo.profiling.dao.BusinessTxnDaoImpl;
import com.telmezo.profiling.dao.IntelliTraceDao;
import com.telmezo.profiling.dao.IntelliTraceDaoImpl;
import com.telmezo.profiling.dao.TransactionDaoImpl;
import com.telmezo.profiling.dao.TransactionDaoImpl.BTxnCountDetails;
import com.telmezo.profiling.domain.BusinessTransaction;
import com.telmezo.settings.ApplicareSettings;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;
import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.fileupload.DefaultFileItemFactory;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BusinessTxnController extends AbstractController {
	/**
	 * Orders trace contexts by descending time, so writeNode emits the slowest call first at each
	 * tree level. Equal times compare as 0, and Arrays.sort on objects is stable, so equal
	 * contexts keep their original relative order.
	 */
	private class CustomComparator implements Comparator<TraceContextProto> {
		@Override
		public int compare(TraceContextProto o1, TraceContextProto o2) {
			// Uses comparisons rather than subtracting the two long times, so very large or
			// negative values cannot overflow into a wrong sign. For example, times 500 and 200
			// give -1 here, which puts 500 before 200.
			return (o1.getTime() < o2.getTime()) ? 1 : (o1.getTime() > o2.getTime()) ? -1 : 0;
		}
	}
	
	/**
	 * One DAO instance is shared by every command of this controller instance and by
	 * importBTMFromXml.
	 */
	private BusinessTxnDao businessTxnDao = new BusinessTxnDaoImpl();
	
	/**
	 * A single comparator instance is reused by every writeNode call, including the recursive ones
	 * for child contexts.
	 */
	private CustomComparator comparator = new CustomComparator();

	
	/**
	 * Configured once in the constructor and then used to serialize definition lists for the get,
	 * export and summary commands.
	 */
	private XStream xstream = new XStream();
	
	/**
	 * JVM start time in epoch milliseconds, set once in the constructor; isExpiredEvalLimit is the
	 * only method that reads it.
	 */
	private long startUpTime;

	
	// Parameter Masking code
	private static Map<String, String> paramterToMask = new ConcurrentHashMap<String, String>();
	
	
	/**
	 * Sets up XStream so definition lists serialize as items, item, uripattern and javapattern
	 * elements, then records the JVM start time. The alias names are the element names that
	 * importBTMFromXml later searches for, so renaming one here makes exported files unreadable by
	 * the import command.
	 */
	public BusinessTxnController() {
		xstream.alias("items", List.class);
		xstream.alias("item", BTDefinition.class);
		
		xstream.alias("uripattern", BTDefinition.URIPattern.class);
		xstream.alias("javapattern", BTDefinition.JavaPattern.class);
		
		// Mapping by type turns every String, long, boolean and int field of the serialized
		// classes into an XML attribute, e.g. an item element with name and slaAvg attributes.
		// importBTMFromXml reads those values only through getNamedItem on attributes, so
		// switching to child elements would break re-importing an export.
		xstream.useAttributeFor(String.class);
		xstream.useAttributeFor(long.class);
		xstream.useAttributeFor(boolean.class);
		xstream.useAttributeFor(int.class);
		
		RuntimeMXBean mx = ManagementFactory.getRuntimeMXBean();
	    // getStartTime gives the JVM start as milliseconds since the epoch, the same unit as
	    // System.currentTimeMillis used in isExpiredEvalLimit.
	    startUpTime = mx.getStartTime();
	}
	
	/**
	 * Single entry point for all commands. Any exception that a branch does not catch itself
	 * reaches the outer handler, which only logs it, so the client gets whatever was written
	 * before the failure, often an empty body.
	 */
	@Override
	public void execute(HttpServletRequest req, HttpServletResponse res) throws ServletException {		
		// The command is compared with equals in each branch. The btxnSave test stands on its own,
		// and all later tests form one if/else-if chain starting at btxnSaveNew.
		String command = req.getParameter("q");
		// clientId read here feeds the saved-transaction, report and count queries, while the
		// definition branches call getClientId(req) again where they need it.
		int clientId = this.getClientId(req);
		
		try {
			// Builds a definition scoped to the serverName parameter, or to "ALL" when it is
			// missing, then collects numbered URI and Java patterns from the request.
			if (command.equals("btxnSave")) {
				BTDefinition definition = new BTDefinition();
				definition.setClientId(getClientId(req));
				definition.setName(req.getParameter("name"));
				// getInt turns a missing or non-numeric SLA value into 0, so an empty form field
				// saves an SLA of 0 rather than failing.
				definition.setSlaAvg(getInt(req.getParameter("slaAvg")));
				definition.setSlaMax(getInt(req.getParameter("slaMax")));
				definition.setServerName(((req.getParameter("serverName") == null) ? "ALL" : req.getParameter("serverName")));
				definition.setType(req.getParameter("type"));
				
				// Reads uri0, uri1 and so on until the first missing index. With uri0 and uri2
				// present but no uri1, only uri0 is used. parametersN may be null for any index
				// and is stored as given.
				for (int i = 0;; ++i) {
					String uri = req.getParameter("uri" + i);
					String parameters = req.getParameter("parameters" + i);
					
					if (uri == null) {
						break;
					}
					
					BTDefinition.URIPattern pattern = new BTDefinition.URIPattern();
					pattern.setUri(uri);
					pattern.setParameters(parameters);
					definition.addPattern(pattern);
				}
				
				// Same numbered scan for Java patterns, stopping at the first missing classNameN.
				// methodNameN may be null and is stored as given.
				for (int i=0;;++i) {
					String className = req.getParameter("className" + i);
					String methodName = req.getParameter("methodName" + i);
					
					if (className == null) {
						break;
					}
					
					BTDefinition.JavaPattern pattern = new BTDefinition.JavaPattern();
					pattern.setClassName(className);
					pattern.setMethodName(methodName);
					definition.addPattern(pattern);
				}
				
				// When the name is missing, or both pattern collections are null, the request ends
				// here with nothing saved and an empty response body.
				if (definition.getName() == null || (definition.getUris() == null && definition.getMethods() == null)) {
					return;
				}
				
				// The definition is persisted before the reload thread starts, so the reload runs
				// after the write and off the request thread, and the reply does not wait for it.
				businessTxnDao.insertUpdate(definition);
				// The background reload is skipped when ServerRuntimeService has no instance; the
				// definition is still saved.
				if (ServerRuntimeService.getInstance() != null) {
					// clid is declared final so the anonymous Runnable can capture it.
					final int clid = getClientId(req);
					new Thread(new Runnable() {
						public void run() {
							ApplicareProfilingManager.getInstance().updateProfilingDefs(clid);
							ApplicareProfilingManager.getInstance().updateJavaTxnDefinition(clid);
						}
					}).start();
				}
				
				// The reply is plain text "Saved <name>." encoded with the platform default
				// charset, as are all the getBytes() writes in this class.
				res.getOutputStream().write(("Saved " + definition.getName() + ".").getBytes());
			}
			
			// Like btxnSave, but the server scope comes from app and serverName. Neither parameter
			// present gives "ALL". A non-empty serverName wins over app. Otherwise a non-empty app
			// expands to its servers that the user may access, joined with commas.
			if (command.equals("btxnSaveNew")) {
				String serverName = req.getParameter("serverName");
				String app = req.getParameter("app");
				
				BTDefinition definition = new BTDefinition();
				List<String> finalServers = new ArrayList<String>();				
				if(app==null && serverName==null){ // neither app, nor serverName is in the parameters, lets assume it is ALL
					definition.setServerName("ALL");
				} else {
					if (serverName != null && serverName.length() > 0) {
						 // A Single server is selected
						if(finalServers.toString().indexOf(serverName)==-1){							
							finalServers.add(serverName);
						}
					} else if (app != null && app.length() > 0) {
						// The server list for the app comes already filtered by the logged-in
						// user's access.
						finalServers = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
					}
					
					// appName is recorded whenever app is present, even when a serverName took
					// priority for the scope.
					if(app!=null){
						definition.setAppName(app);
						
					}
					// joinServerList turns a list like [s1, s2] into "s1,s2". An empty list gives
					// "", which happens when app yields no servers or when both parameters are
					// empty strings.
					String serversString = joinServerList(finalServers, ",");
					definition.setServerName(serversString);

				}
				
				definition.setClientId(getClientId(req));
				definition.setName(req.getParameter("name"));
				definition.setSlaAvg(getInt(req.getParameter("slaAvg")));
				definition.setSlaMax(getInt(req.getParameter("slaMax")));
				definition.setType(req.getParameter("type"));
				
				for (int i = 0;; ++i) {
					String uri = req.getParameter("uri" + i);
					String parameters = req.getParameter("parameters" + i);
					
					if (uri == null) {
						break;
					}
					
					BTDefinition.URIPattern pattern = new BTDefinition.URIPattern();
					pattern.setUri(uri);
					pattern.setParameters(parameters);
					definition.addPattern(pattern);
				}
				
				for (int i=0;;++i) {
					String className = req.getParameter("className" + i);
					String methodName = req.getParameter("methodName" + i);
					
					if (className == null) {
						break;
					}
					
					BTDefinition.JavaPattern pattern = new BTDefinition.JavaPattern();
					pattern.setClassName(className);
					pattern.setMethodName(methodName);
					definition.addPattern(pattern);
				}
				
				if (definition.getName() == null || (definition.getUris() == null && definition.getMethods() == null)) {
					return;
				}
				
				businessTxnDao.insertUpdate(definition);
				if (ServerRuntimeService.getInstance() != null) {
					final int clid = getClientId(req);
					new Thread(new Runnable() {
						public void run() {
							ApplicareProfilingManager.getInstance().updateProfilingDefs(clid);
							ApplicareProfilingManager.getInstance().updateJavaTxnDefinition(clid);
						}
					}).start();
				}
				
				res.getOutputStream().write(("Saved " + definition.getName() + ".").getBytes());
			}
			
			
			else if (command.equals("btxnGetDefinitions")) {
				// Definition names only, read with the "ALL" server filter and serialized with the
				// aliases set up in the constructor.
				List<BTDefinition> list = businessTxnDao.getAllDefinitionNames(getClientId(req),"ALL");
				xstream.toXML(list, res.getOutputStream());
			}
			
			else if(command.equals("btxnGetWebServiceTxns")){
				// Distinct external web service names, joined with "###". For example, [a, b, c]
				// is written as "a###b###c", and a null or empty result writes an empty body.
				IntelliTraceDao intelliTraceDao=new IntelliTraceDaoImpl();
			    List<String> distinctExternalWebServices = intelliTraceDao.getDistinctExternalWebServices();
			    StringBuilder builder=new StringBuilder();
			    if(distinctExternalWebServices!=null && distinctExternalWebServices.size()>0){
			    	// count only records whether an element has already been written, so a
			    	// separator goes between elements and never before the first.
			    	int count=0;
			    	for(String s: distinctExternalWebServices){
			    		if(count>0){
			    			builder.append("###");
			    		}
			    		count++;
			    		builder.append(s);
			    	}
			    }
			    res.getOutputStream().write(builder.toString().getBytes());

			}
			
			else if(command.equals("btxnGetSQLTxns")){
				// Same "###" join as the web service branch, applied to distinct SQL statements.
				IntelliTraceDao intelliTraceDao=new IntelliTraceDaoImpl();
			    List<String> distinctSQL = intelliTraceDao.getDistinctSQLTxns();
			    StringBuilder builder=new StringBuilder();
			    if(distinctSQL!=null && distinctSQL.size()>0){
			    	int count=0;
			    	for(String s: distinctSQL){
			    		if(count>0){
			    			builder.append("###");
			    		}
			    		count++;
			    		builder.append(s);
			    	}
			    }
			    res.getOutputStream().write(builder.toString().getBytes());
			}
			
			else if (command.equals("btxnGetDefinitionsWithFailureCount")) {
				try {
					String app=req.getParameter("app");
				// The time code gives a start and end date. The end is passed on only when the
				// code ends with "c"; for other codes the query gets null for the end.
				Date[] arr=DateRangeUtil.getDateFromCode(req.getParameter("time"));
				StringBuilder sb = new StringBuilder("<items>");

				List<String> loggedInUserServerNameList=null;
				// For full-access users the server list stays null. Restricted users get their own
				// servers, or, when app is given, the app's servers they may access.
				if(!(Utils.loggedInUserCanAccessAllApplication())){
					if(app==null){
						loggedInUserServerNameList=Utils.getLoggedInUserServerNameList();
					}else{						
						loggedInUserServerNameList=ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
					}
				}
				List<BTDefinition> list = businessTxnDao.getAllDefinitionNamesByServerList(getClientId(req),loggedInUserServerNameList);
				// A restricted user whose server list is empty gets just the empty items wrapper.
				if(list!=null && (Utils.loggedInUserCanAccessAllApplication() || (loggedInUserServerNameList!=null && loggedInUserServerNameList.size()>0))) {
					for(BTDefinition bDefinition : list) {
						List<String> transactionFailure = null;
						transactionFailure = TransactionRepositoryManager.getTransactionFailureBasedOnUserAccessByTime(loggedInUserServerNameList,
								bDefinition.getName(),getClientId(req),arr[0],
								req.getParameter("time").endsWith("c") ? arr[1] : null);
						
						// Attributes are concatenated by hand. Only the name goes through
						// escapeXml; rl, clientId, type and the SLA values are appended as they
						// are.
						sb.append("<item rl=\"").append(bDefinition.getRl()).append("\" ");
						sb.append("clientId=\"").append(bDefinition.getClientId()).append("\" ");
						sb.append("name=\"").append(StringEscapeUtils.escapeXml(bDefinition.getName())).append("\" ");
						sb.append("type=\"").append(bDefinition.getType()).append("\" ");
						sb.append("slaAvg=\"").append(bDefinition.getSlaAvg()).append("\" ");
						sb.append("slaMax=\"").append(bDefinition.getSlaMax()).append("\" ");
						
						int failureCount = 0;
						if(transactionFailure != null && transactionFailure.size() > 0){
							failureCount = 1;
						}
						
						sb.append(("failureCount=\"" + failureCount)).append("\" ");
						sb.append("/>\n");
					}
				}
				
				sb.append("</items>");
				res.getOutputStream().write(sb.toString().getBytes());
				
				}catch(Exception e){
					e.printStackTrace();
					res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			}
			
			else if (command.equals("btxnGetDefinitionsWithFailureCountNew")) {
				Log.logMessage("Getting BTxn Definitions New", Log.DEBUG); 
				try {
					String app=req.getParameter("app");
				Date[] arr=DateRangeUtil.getDateFromCode(req.getParameter("time"));
				StringBuilder sb = new StringBuilder("<items>");

				
				
				// finalServers is null only when no app was given and the user can access every
				// application, and that null is passed to the DAO as it is. A restricted user
				// without an app gets getAllServerNames().
				List<String> finalServers=null;
				if(app!=null){
					finalServers=ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);					
				}else{
					if(!(Utils.loggedInUserCanAccessAllApplication())){
						finalServers=ServerRuntimeService.getInstance().getAllServerNames();
					}
				}
				List<BTDefinition> list = businessTxnDao.getAllDefinitionNamesByServer(getClientId(req),finalServers);
				TransactionDaoImpl dao=new TransactionDaoImpl();
				if(list!=null && (Utils.loggedInUserCanAccessAllApplication() || (finalServers!=null && finalServers.size()>0))) {
					for(BTDefinition bDefinition : list) {
						List<String> transactionFailure = null;
						
						// The result is keyed by definition name, and its value holds one count
						// entry per server. When the name is absent the status stays -1.
						Map<String, List<BTxnCountDetails>> countDetailsNew = dao.getTransactionsCountByServerListBasedonSLA(bDefinition.getName(), getClientId(req), arr[0], req.getParameter("time").endsWith("c") ? arr[1] : null,finalServers);
						// -1 stands for no data. getStatus gives 1, 2 or 22, or 3 or 33; see that
						// method.
						int status=-1;
						if(countDetailsNew.containsKey(bDefinition.getName())){
							Log.logMessage("Contails txn details >> ", Log.DEBUG);
							status = getStatus(countDetailsNew.get(bDefinition.getName()));
						}else{
							Log.logMessage("Not Contains txn details >> ", Log.DEBUG);
						}
						
						Log.logMessage(("Key > "+bDefinition.getName()+" Status > "+status),Log.DEBUG);
						sb.append("<item rl=\"").append(bDefinition.getRl()).append("\" ");
						sb.append("clientId=\"").append(bDefinition.getClientId()).append("\" ");
						sb.append("name=\"").append(StringEscapeUtils.escapeXml(bDefinition.getName())).append("\" ");
						sb.append("type=\"").append(bDefinition.getType()).append("\" ");
						sb.append("slaAvg=\"").append(bDefinition.getSlaAvg()).append("\" ");
						sb.append("slaMax=\"").append(bDefinition.getSlaMax()).append("\" ");
						
						
						
						sb.append(("Nstatus=\"" + status)).append("\" ");
						sb.append("/>\n");
					}
				}
				
				sb.append("</items>");
				res.getOutputStream().write(sb.toString().getBytes());
				
				}catch(Exception e){
					Log.logMessage("Error at btxnGetDefinitionsWithFailureCountNew ",Log.ERROR);
					res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			}
			
			else if (command.equals("btxnDeleteDefinition")) {
				String name = req.getParameter("name");
				businessTxnDao.delete(name,getClientId(req));
				if (ServerRuntimeService.getInstance() != null) {
					final int clid = getClientId(req);
					new Thread(new Runnable() {
						public void run() {
							ApplicareProfilingManager.getInstance().updateProfilingDefs(clid);
							ApplicareProfilingManager.getInstance().updateJavaTxnDefinition(clid);
						}
					}).start();
				}
				res.getOutputStream().write(("Deleted " + name + ".").getBytes());
			}
			
			else if (command.equals("btxnGetDefinitionByName")) {
				// Loads all definitions and keeps the first one whose name equals the parameter
				// exactly, so the XStream reply is a list of zero or one definitions.
				String name = req.getParameter("name");				
				List<BTDefinition> list = businessTxnDao.getAllDefinitions(getClientId(req),"ALL");
				List<BTDefinition> result = new ArrayList<BTDefinition>();
				
				for (BTDefinition definition : list) {
					if (definition.getName().equals(name)) {
						result.add(definition);
						break;
					}
				}
				xstream.toXML(result, res.getOutputStream());
			}
			
			else if (command.equals("btxnGetAllDefinition")) {
				req.getParameter("name");				
				// Returns every definition of the client, copied into a new list before
				// serialization.
				List<BTDefinition> list = businessTxnDao.getAllDefinitions(getClientId(req),"ALL");
				List<BTDefinition> result = new ArrayList<BTDefinition>();
				
				for (BTDefinition definition : list) {					
						result.add(definition);
				}
				xstream.toXML(result, res.getOutputStream());
			}
			
			
			else if (command.equals("btxnDefinitionsXml")) {
				// Full definitions, including patterns, in the same XStream form used by the
				// export command.
				List<BTDefinition> list = businessTxnDao.getAllDefinitions(getClientId(req),"ALL");
				xstream.toXML(list, res.getOutputStream());
			}
			
			else if (command.equals("btxnExportDefinitions")) {
				// Same XML as btxnDefinitionsXml, but the headers make the browser save it as a
				// file. This is the format importBTMFromXml reads back.
				List<BTDefinition> list = businessTxnDao.getAllDefinitions(getClientId(req),"ALL");
				
				// Headers are set before the first write because writing to the output stream can
				// commit the response, after which header changes are lost.
				res.setHeader("Content-type", "application/octet-stream");
				res.setHeader("Content-disposition", "attachment; filename=applicare-btm-defs.xml");
				
				xstream.toXML(list, res.getOutputStream());
			}
			
			else if (command.equals("btxnImportDefinitions")) {
				// Create a factory for disk-based file items
				FileItemFactory factory = new DefaultFileItemFactory();

				// Create a new file upload handler
				FileUpload upload = new FileUpload(factory);

				// Parse the request
				List items = upload.parseRequest(req);

				// Process the uploaded items
				Iterator iter = items.iterator();
				
				// Only file parts are imported and form fields are skipped. A file over 3 MB (3 *
				// 1024 * 1024 = 3,145,728 bytes) ends the whole request, so later files in the
				// same upload are not processed, while earlier ones have already been saved.
				while (iter.hasNext()) {
					FileItem item = (FileItem) iter.next();
					
					if (!item.isFormField()) {
						long sizeInBytes = item.getSize();
						if (sizeInBytes > 3 * 1024 * 1024) {
							Log.error("Uploaded BTM xml file exceeds the file size limit");
							return;
						}
						
						// item.get() returns the entire content as one byte array; the size check
						// before it bounds that array.
						byte[] data = item.get();
						importBTMFromXml(data, req);
					}
				}
			}
			
			else if (command.equals("btxnSaveMode")) {
				// Stores only the txnmode setting. Unlike btxnSaveConfig, no aspect redeploy
				// follows.
				Map<String, String> settings = new HashMap<String, String>();
				
				settings.put("txnmode", req.getParameter("txnmode"));
				
				ApplicareSettings.getInstance().saveSettings(settings);	
			}
			
			else if (command.equals("btxnSaveConfig")) {
				// Saves monitoring and tracing flags globally or for one server, then redeploys
				// aspects in the background so the new values are read.
				Map<String, String> settings = new HashMap<String, String>();
				
				boolean monitoring = Boolean.parseBoolean(req.getParameter("monitoring"));
				boolean tracing = Boolean.parseBoolean(req.getParameter("tracing"));
				
				boolean onlySLAMax = false;
				boolean onlySLAAvg = false;
				boolean onlySlow = false;
				boolean onlyFailed = false;
				boolean ignore_successful = false;
				
				
				// The only_* filters are read only when tracing is on. With tracing off they are
				// saved as false whatever the request says.
				if(tracing){
					onlySLAMax = Boolean.parseBoolean(req.getParameter("only_sla_max"));
					onlySLAAvg = Boolean.parseBoolean(req.getParameter("only_sla_avg"));
					onlySlow = Boolean.parseBoolean(req.getParameter("only_slow"));
					onlyFailed = Boolean.parseBoolean(req.getParameter("only_failed"));
				}
				
				ignore_successful = Boolean.parseBoolean(req.getParameter("ignore_successful"));
				// slowTime defaults to 2 when slow_time is missing or not a number.
				// Double.parseDouble(null) throws a NullPointerException, which the Throwable
				// handler swallows just like a number format error.
				double slowTime = 2;
				try {
					slowTime = Double.parseDouble(req.getParameter("slow_time"));
				} catch (Throwable th) {
					
				}
				// A non-blank currentSelection makes every key server-specific, e.g.
				// "txn_tracing::srv1". A blank or missing one writes the global key "txn_tracing".
				String selectedServer = req.getParameter("currentSelection");
				
				if (selectedServer == null || selectedServer.trim().length() ==0) {
					selectedServer = "";
				} else {
					selectedServer = "::" + selectedServer;
				}
				
				settings.put("txn_monitoring"+selectedServer, "" + monitoring);
				settings.put("txn_tracing"+selectedServer, "" + tracing);
				settings.put("txn_onlySLAMax"+selectedServer, "" + onlySLAMax);
				settings.put("txn_onlySLAAvg"+selectedServer, "" + onlySLAAvg);
				settings.put("txn_onlySlow"+selectedServer, "" + onlySlow);
				settings.put("txn_onlyFailed"+selectedServer, "" + onlyFailed);
				settings.put("ignore_successful"+selectedServer, "" + ignore_successful);
				settings.put("txn_slowTime"+selectedServer, "" + slowTime);
				// delete_after is stored exactly as received and may be null.
				settings.put("txn_delete_after"+selectedServer, req.getParameter("delete_after"));
				
				ApplicareSettings.getInstance().saveSettings(settings);
				
				// The redeploy runs after saveSettings so it sees the saved values, and it runs on
				// its own thread so the request does not wait.
				new Thread(new Runnable() {
					public void run() {
						ApplicareAspectManager.getInstance().redeployAspects();
					}
				}).start();
			}
			
			else if (command.equals("btxnGetConfig")) {
				// Wraps the monitoring XML from the aspect manager in a data element; no other
				// processing is done.
				StringBuilder sb = new StringBuilder("<data>");
				sb.append(ApplicareAspectManager.getInstance().getTxnMonitoringXml());
				sb.append("</data>");
				
				res.getOutputStream().write(sb.toString().getBytes());
			}
			
			else if (command.equals("btxnGetSystemStatus")) {
				
				// Lists each system transaction name with its status code for the logged-in user,
				// as i elements with n and Ns attributes. If an error occurs, the items already
				// built are still closed and written.
				StringBuilder sb = new StringBuilder("<items>");
				
				try 
				{
					if (ApplicareProfilingManager.getInstance().getSystemBusinessTransaction() != null) 
					{
						Map<String, Integer> map = ApplicareProfilingManager.getInstance().getSystemBusinessTransaction().getTxnsStatusMapBasedOnLoggedInUser();
						for (String name : map.keySet()) 
						{
							sb.append("<i n=\"");
							sb.append(StringEscapeUtils.escapeXml(name)).append("\" Ns=\"");
							sb.append(map.get(name)).append("\" />\n");
						}
					}
				} catch (Exception ex) 
				{
					ex.printStackTrace();
				}	
				sb.append("</items>");
				
				res.getOutputStream().write(sb.toString().getBytes());
			}
			
			else if (command.equals("btxnGetServiceStatus")) {
				// Per-server status of one named transaction over a time range, with each agent's
				// instrumentation threshold state fetched over HTTP.
				String name = req.getParameter("name");
				String app=req.getParameter("app");
				
				Date[] arr=DateRangeUtil.getDateFromCode(req.getParameter("time"));
				StringBuilder sb = new StringBuilder("<items>");
				// Only the empty items wrapper is returned unless both the system transaction
				// holder and a context for this name exist.
				BusinessTxnContext c = BusinessTxnContextManager.getContext(name);
				
				if (ApplicareProfilingManager.getInstance().getSystemBusinessTransaction() != null && c != null)
				{
					BusinessTxnDaoImpl btxnD=new BusinessTxnDaoImpl();
					// Per-server aggregates for the name in the range; the end date is passed only
					// for custom codes ending in "c".
					Map<String, BusinessTxnDomain> map =btxnD.getBContextsByNameDate(name,arr[0],(req.getParameter("time").endsWith("c") ? arr[1] : null));
					// Drops servers the user cannot access, before the app filter in the loop.
					map=filterMapBasedOnUser(map);
					List<String> appServers=new ArrayList<String>();
					if(app!=null){
						appServers=ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
					}
					
					for (String server : map.keySet()) 
					{
						// With an app, servers outside that app's list, as the user sees it, are
						// skipped.
						if(app!=null){
							if(!(appServers.contains(server))){
								continue;
							}
						}
						
						ServerInfo serverInfo = null;
						String classes = "0";
						boolean thresholdReached = false;
						try
						{
							// Looks up the server and queries its agent dashboard. Any failure,
							// such as an unknown server, a network error or bad XML, leaves
							// thresholdReached false and classes "0" for that server only; the
							// loop continues.
							ServerDao serverDao = new ServerDaoImpl();
							serverInfo = serverDao.findServer(server);
							
							URLUtil.getInstance();
							String xml = URLUtil.getInstance().getPage(serverInfo.getUrl()+"/applicare_agent/dashboard?q=instrumentationDetailsThreshold&token="+TokenManager.SERVER_SECRET_TOKEN);
							
							// The reply is parsed from a String through a StringReader, so the
							// parser does no byte-encoding detection.
							DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
							InputSource is = new InputSource();
						    is.setCharacterStream(new StringReader(xml));

						    Document doc = db.parse(is);  
						    doc.getDocumentElement().normalize();
						    
						    // Only the first isThreshOldLimitReached element counts.
						    // Boolean.parseBoolean makes anything other than "true" (in any case)
						    // false.
						    NodeList nList = doc.getElementsByTagName("isThreshOldLimitReached");  
						    if(nList != null && nList.getLength() > 0) {
						        Node nNode = nList.item(0);
						        if(nNode.getNodeType() == Node.ELEMENT_NODE) {
						        	thresholdReached = Boolean.parseBoolean(nNode.getTextContent());
						    	} 
						    }  
						    
						    NodeList instrumentedClassesNode = doc.getElementsByTagName("instrumentedClasses");
						    // The instrumented class count is copied only when the threshold was
						    // reached; otherwise "0" is reported.
						    if(instrumentedClassesNode != null && thresholdReached == true && instrumentedClassesNode.getLength() > 0){
						    	Node nNode = instrumentedClassesNode.item(0);
						        if(nNode.getNodeType() == Node.ELEMENT_NODE) {
						        	classes = nNode.getTextContent();
						    	} 
						    }
						}catch(Exception e)
						{
							e.printStackTrace();
						}

						
						
						BusinessTxnDomain context = map.get(server);
						// State is 0 for no transactions, 1 when meeting the SLA, and -1
						// otherwise. For example, count 12 and not meeting the SLA gives -1.
						int state = (context.getCount() == 0) ? 0 : (context.isMeetingSLA()) ? 1 : -1;
						
						sb.append("<i s=\"").append(StringEscapeUtils.escapeXml(server)).append("\" ");
						sb.append("Ns=\"").append(state).append("\" ");
						sb.append("Nc=\"").append(context.getCount()).append("\" ");
						sb.append("Nt=\"").append(context.getTotal()).append("\" ");
						sb.append("Nmn=\"").append(context.getMin()).append("\" ");
						sb.append("Nmx=\"").append(context.getMax()).append("\" ");
						sb.append("NsA=\"").append(c.getDefinition().getSlaAvg()).append("\" ");
						sb.append("NsM=\"").append(c.getDefinition().getSlaMax()).append("\" ");
						sb.append("ss=\"").append(StringEscapeUtils.escapeXml(name)).append("\" ");
						sb.append("thresholdReached=\"").append(thresholdReached).append("\" ");
						sb.append("instrumentedClasses=\"").append(classes).append("\" ");
						
						
						// failureCount is again a 0/1 flag for any failure of this name on this
						// server within the range.
						List<String> failure=TransactionRepositoryManager.getTransactionFailureByTime(server,name,c.getDefinition().getClientId(),arr[0],(req.getParameter("time").endsWith("c") ? arr[1] : null));
						int failureCount=0;
						
						if(failure!=null && failure.size()>0){
							failureCount=1;
						}
						
						
						sb.append(("failureCount=\"" + failureCount)).append("\"");
						
						sb.append("/>\n");
					}
				}
				
				sb.append("</items>");
				
				res.getOutputStream().write(sb.toString().getBytes());
			}
			else if (command.equals("btxnGetServiceStatusNew")) {
				try{
					Log.logMessage("IN btxnGetServiceStatusNew >>>> ", Log.DEBUG);
					String name = req.getParameter("name");
					String app=req.getParameter("app");
					Date[] arr=DateRangeUtil.getDateFromCode(req.getParameter("time"));
					BusinessTxnDaoImpl btxnD=new BusinessTxnDaoImpl();
					TransactionDaoImpl dao=new TransactionDaoImpl();
					
					List<String> finalServers=null;
					Log.logMessage(("APP >> "+app), Log.DEBUG);
					
					if(app!=null){
						finalServers=ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);					
					}else{
						if(!(Utils.loggedInUserCanAccessAllApplication())){							
							finalServers=ServerRuntimeService.getInstance().getAllServerNames();
						}
					}
					
					
					// finalServers is passed as null when no app is given and the user has full
					// access.
					Map<String, BusinessTxnDomain> map =btxnD.getBContextsByNameDateNew(name,arr[0],(req.getParameter("time").endsWith("c") ? arr[1] : null),finalServers);
					StringBuilder sb = new StringBuilder("<items>");
					
					for (String server : map.keySet()) 
					{
						ServerInfo serverInfo = null;
						String classes = "0";
						boolean thresholdReached = false;
						try
						{
							ServerDao serverDao = new ServerDaoImpl();
							serverInfo = serverDao.findServer(server);
							
							URLUtil.getInstance();
							String xml = URLUtil.getInstance().getPage(serverInfo.getUrl()+"/applicare_agent/dashboard?q=instrumentationDetailsThreshold&token="+TokenManager.SERVER_SECRET_TOKEN);
							
							DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
							InputSource is = new InputSource();
						    is.setCharacterStream(new StringReader(xml));

						    Document doc = db.parse(is);  
						    doc.getDocumentElement().normalize();
						    
						    NodeList nList = doc.getElementsByTagName("isThreshOldLimitReached");  
						    if(nList != null && nList.getLength() > 0) {
						        Node nNode = nList.item(0);
						        if(nNode.getNodeType() == Node.ELEMENT_NODE) {
						        	thresholdReached = Boolean.parseBoolean(nNode.getTextContent());
						    	} 
						    }  
						    
						    NodeList instrumentedClassesNode = doc.getElementsByTagName("instrumentedClasses");
						    if(instrumentedClassesNode != null && thresholdReached == true && instrumentedClassesNode.getLength() > 0){
						    	Node nNode = instrumentedClassesNode.item(0);
						        if(nNode.getNodeType() == Node.ELEMENT_NODE) {
						        	classes = nNode.getTextContent();
						    	} 
						    }
						}catch(Exception e)
						{
							Log.logMessage("Failed to get instrumentationDetailsThreshold ",Log.ERROR);
						}

						
						
						BusinessTxnDomain context= map.get(server);
						
						
						// Counts are keyed by context.getKey(). The single entry is wrapped in a
						// list for getStatus, which can then only give 1, 2, 3 or -1. For example,
						// one entry with failure 4 has failureCount 1 and noFailureCount 0, so it
						// rates 2, never 22.
						Map<String, BTxnCountDetails> countDetailsNew = dao.getTransactionsCountByServerBasedonSLA(context.getKey(), getClientId(req), arr[0], req.getParameter("time").endsWith("c") ? arr[1] : null,server);
						int state=-1;
						if(countDetailsNew.containsKey(context.getKey())){
							Log.logMessage("Contails txn details >> ", Log.DEBUG);
							List<BTxnCountDetails> list = new ArrayList<BTxnCountDetails>();
							list.add(countDetailsNew.get(context.getKey()));
							state = getStatus(list);
						}else{
							Log.logMessage("Not Contains txn details >> ", Log.DEBUG);
						}
						Log.logMessage(("Key > "+context.getKey()+" Status > "+state),Log.DEBUG);
						
						sb.append("<i s=\"").append(StringEscapeUtils.escapeXml(server)).append("\" ");
						sb.append("Ns=\"").append(state).append("\" ");
						sb.append("Nc=\"").append(context.getCount()).append("\" ");
						sb.append("Nt=\"").append(context.getTotal()).append("\" ");
						sb.append("Nmn=\"").append(context.getMin()).append("\" ");
						sb.append("Nmx=\"").append(context.getMax()).append("\" ");						
						sb.append("ss=\"").append(StringEscapeUtils.escapeXml(name)).append("\" ");
						sb.append("thresholdReached=\"").append(thresholdReached).append("\" ");
						sb.append("instrumentedClasses=\"").append(classes).append("\" ");
						
						sb.append("/>\n");
					}
					sb.append("</items>");
					res.getOutputStream().write(sb.toString().getBytes());
				} catch (Exception e) {
					Log.logMessage("Error at btxnGetServiceStatusNew ",Log.ERROR);
				}
			}
			
			else if (command.equals("btxnGetServiceStatusWithoutThreshOldCheck")) {
				String name = req.getParameter("name");
				
				String app=req.getParameter("app");
				
				Date[] arr=DateRangeUtil.getDateFromCode(req.getParameter("time"));
				StringBuilder sb = new StringBuilder("<items>");
				BusinessTxnContext c = BusinessTxnContextManager.getContext(name);
				
				if (ApplicareProfilingManager.getInstance().getSystemBusinessTransaction() != null && c != null)
				{
					Map<String, BusinessTxnDomain> map =  ApplicareProfilingManager.getInstance().getSystemBusinessTransaction().getContextsByName(name);
					
					map=filterMapBasedOnUser(map);
					
					List<String> appServers=new ArrayList<String>();
					if(app!=null)
					appServers=ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
					
					for (String server : map.keySet()) 
					{
						if(app!=null && !(appServers.contains(server))){
							continue;
						}
						BusinessTxnDomain context = map.get(server);		
						
						 // This count covers the name for the client over the time range with no
						 // server argument. The same number therefore decides state 0 for every
						 // server in the loop, while isMeetingSLA varies per server.
						 int txnCountByTime=new TransactionDaoImpl().getTransactionsCount(name,c.getDefinition().getClientId(),arr[0],(req.getParameter("time").endsWith("c") ? arr[1] : null));
						 int state = txnCountByTime==0 ? 0 :  (context.isMeetingSLA()) ? 1 : -1;
						 
						sb.append("<i s=\"").append(StringEscapeUtils.escapeXml(server)).append("\" ");
						sb.append("Ns=\"").append(state).append("\" ");
						sb.append("Nc=\"").append(context.getCount()).append("\" ");
						sb.append("Nt=\"").append(context.getTotal()).append("\" ");
						sb.append("Nmn=\"").append(context.getMin()).append("\" ");
						sb.append("Nmx=\"").append(context.getMax()).append("\" ");
						sb.append("NsA=\"").append(c.getDefinition().getSlaAvg()).append("\" ");
						sb.append("NsM=\"").append(c.getDefinition().getSlaMax()).append("\" ");
						sb.append("ss=\"").append(StringEscapeUtils.escapeXml(name)).append("\" ");
						List<String> failure=TransactionRepositoryManager.getTransactionFailureByTime(server,name,c.getDefinition().getClientId(),arr[0],(req.getParameter("time").endsWith("c") ? arr[1] : null));
						int failureCount=0;
						
						if(failure!=null && failure.size()>0){
							failureCount=1;
						}
						
						sb.append(("failureCount=\"" + failureCount)).append("\"");
						
						sb.append("/>\n");
						// One INFO line per server records the values used to choose state and
						// failureCount.
						Log.logMessage(("Server : "+server+" Name : "+name+" Count : "+context.getCount()+ " isMeetingSLA : "+context.isMeetingSLA() +" State : "+state+" failureCount : "+failureCount), Log.INFO);
					}
				}
				
				sb.append("</items>");
				
				res.getOutputStream().write(sb.toString().getBytes());
			}
			
			else if (command.equals("btxnGetServiceStatusByDate")) {
				// Percentile breakdown per server between the df and dt dates, limited to the
				// user's servers and, optionally, the app's servers.
				String name = req.getParameter("name");
				Date[] dates = DateRangeUtil.getDateFromCode(req.getParameter("df"), req.getParameter("dt"));
				StringBuilder sb = new StringBuilder("<items>");
				BusinessTxnContext c = BusinessTxnContextManager.getContext(name);
				
				if (ApplicareProfilingManager.getInstance().getSystemBusinessTransaction() != null && c != null)
				{
					Map<String, BusinessTxnDomain> map =  ApplicareProfilingManager.getInstance().getSystemBusinessTransaction().getContextsByName(name);
					map=filterMapBasedOnUser(map);
					List<String> appServers=new ArrayList<String>();
					String app=req.getParameter("app");
					if(app!=null){
						appServers=ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
					}
					
					
					for (String server : map.keySet()) 
					{
						if(app!=null && !(appServers.contains(server))){
							continue;
						}
						int ndx = 0;
						// out must hold at least nine values, read in this order: count, total,
						// average, p95, p75, p50, p25, p5 and the value written as Ntm. ndx steps
						// through them.
						long[] out = businessTxnDao.getServiceStatusByDate(name, server, dates[0], dates[1]);
						
						sb.append("<i s=\"").append(StringEscapeUtils.escapeXml(server)).append("\" ");
						sb.append("Nc=\"").append(out[ndx++]).append("\" ");
						sb.append("Nt=\"").append(out[ndx++]).append("\" ");
						sb.append("Na=\"").append(out[ndx++]).append("\" ");
						sb.append("Np95=\"").append(out[ndx++]).append("\" ");
						sb.append("Np75=\"").append(out[ndx++]).append("\" ");
						sb.append("Np50=\"").append(out[ndx++]).append("\" ");
						sb.append("Np25=\"").append(out[ndx++]).append("\" ");
						sb.append("Np5=\"").append(out[ndx++]).append("\" ");
						sb.append("Ntm=\"").append(out[ndx++]).append("\" ");
						sb.append("/>\n");
					}
				}
				
				sb.append("</items>");
				
				res.getOutputStream().write(sb.toString().getBytes());
			}
			
			
			else if (command.equals("btxnUpdateDefinitions")) {
				// Reloads only profiling definitions, on a background thread, and writes no body;
				// Java transaction definitions are not reloaded by this command.
				final int clid = getClientId(req);
				
				new Thread(new Runnable() {
					public void run() {
						ApplicareProfilingManager.getInstance().updateProfilingDefs(clid);
					}
				}).start();
			}
			
			
			else if (command.equals("btxnGetSummary")) {
				// Current in-memory domains serialized with XStream; no user or server filtering
				// is applied.
				List<BusinessTxnDomain> list = ApplicareProfilingManager.getInstance().getBusinessTxnDomains();
				xstream.toXML(list, res.getOutputStream());
			}
			
			else if (command.equals("btxnGetTransactions")) {
				// Builds a binary protobuf TransactionList with this server's name, persisted and
				// live transactions, and slow traces from both the diagnostic and BI managers.
				TransactionList.Builder b = TransactionList.newBuilder()
						.setServer(ServerRuntimeService.getApplicareServerName());
				
				List<TransactionProto> list = TxnPersistingManager.getPersisted();
				// With nothing persisted, the live list is used on its own. Otherwise the live
				// transactions are appended after the persisted ones, so persisted ones come first
				// in the output.
				if (list == null) {
					list = BusinessTxnContextManager.getTransactionList();
				} else {
					list.addAll(BusinessTxnContextManager.getTransactionList());
				}
				List<TransactionProto> slowTraces = DiagnosticContextManager.getSlowTraces();
				// Diagnostic slow traces come first in the output, followed by BI slow traces.
				slowTraces.addAll(BIContextManager.getSlowTraces());
				
				boolean writeTxns= true;
				
				if (writeTxns) {
					for (TransactionProto t : list) {
						b.addTransactions(t);
					}
					
					for (TransactionProto proto : slowTraces) {
						b.addSlowTraces(proto);
					}
				}
				
				// toByteArray writes the protobuf wire format directly, with no XML wrapper.
				res.getOutputStream().write(b.build().toByteArray());
			}
			
			else if (command.equals("btxnGetSavedTransactions")) {
				// Stored transactions filtered by optional parameters. Only parameters present in
				// the request are added to params, and a date code adds startTime, plus endTime
				// for custom codes ending in "c".
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("clientId",clientId);
				params.put("limit", req.getParameter("limit"));
				String serverName = req.getParameter("server_name"); 
				if (serverName != null) {
					params.put("server_name", serverName);
				}
				
				if (req.getParameter("txnname") != null) {
					params.put("txnname", req.getParameter("txnname"));
				}
				
				if (req.getParameter("failed") != null) {
					params.put("failed", req.getParameter("failed"));
				}
				
				if (req.getParameter("slow") != null) {
					params.put("slow", req.getParameter("slow"));
				}
				
				if (req.getParameter("sla_avg") != null) {
					params.put("sla_avg", req.getParameter("sla_avg"));
				}
				
				if (req.getParameter("sla_max") != null) {
					params.put("sla_max", req.getParameter("sla_max"));
				}
				
				if (req.getParameter("started") != null) {
					params.put("started", req.getParameter("started"));
				}
				
				if (req.getParameter("date") != null) {
					Date[] dates = DateRangeUtil.getDateFromCode(req.getParameter("date"));
					params.put("startTime", dates[0]);
					if(req.getParameter("date").endsWith("c")){
						params.put("endTime", dates[1]);
					}
				}

				List<BusinessTransaction> list = TransactionRepositoryManager.getTransactions(params);
				
				
				// drop transactions of servers the logged in user cannot access
				if(!(Utils.loggedInUserCanAccessAllApplication())){
				    // For a restricted user, any transaction whose server is not in the user's
				    // list is removed through the iterator while scanning.
				    Iterator< BusinessTransaction> i = list.iterator();  
							    List<String> loggedInUserServerNameList = Utils.getLoggedInUserServerNameList();
							    
							    while(i.hasNext())  
							    {  
							        boolean canAccess = false;
							        BusinessTransaction current = i.next();
							    	for(String server : loggedInUserServerNameList){
							    		if(server.equals(current.getServer())){
							    			canAccess = true;
							    			break;
							    		}
							    	}
							    	if(canAccess == false)
							    		i.remove();  
							    }
				 }
				
				List<String> appServers=new ArrayList<String>();
				String app=req.getParameter("app");
				
				// App filtering applies only when no server_name was given. An empty appServers
				// list, whether from no app or an app with no visible servers, means the loop
				// below does no app filtering.
				if(serverName==null &&  app!=null){
					appServers = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);						
				}
				
				
				StringBuilder sb = new StringBuilder("<data>");
				
				for (BusinessTransaction txn : list) {
					
					if(appServers.size()>0){
						if(!(appServers.contains(txn.getServer())))
						continue;
					}
					
					// Ds is written using the start time's default string form.
					sb.append("<i n=\"").append(StringEscapeUtils.escapeXml(txn.getName())).append("\" ");
					sb.append("s=\"").append(StringEscapeUtils.escapeXml(txn.getServer())).append("\" ");
					sb.append("Nd=\"").append(txn.getDuration()).append("\" ");
					sb.append("Ds=\"").append(txn.getStartTime()).append("\" ");
					sb.append("i=\"").append(txn.getId()).append("\" ");
					sb.append("t=\"").append(txn.isTraceAvailable()).append("\" ");
					sb.append("suc=\"").append((txn.isSuccess() ? "Y" : "N")).append("\" ");
					sb.append("sl=\"").append((txn.isSlow() ? "Y" : "N")).append("\" ");
					sb.append("Nsa=\"").append(txn.getMeetingSlaAvg()).append("\" ");
					sb.append("Nsm=\"").append(txn.getMeetingSlaMax()).append("\" ");
					sb.append("/>");
				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
			}
			
			
			else if (command.equals("btxnGetSavedTransactionsCount")) {
				// Returns only the number of matching stored transactions as plain text, e.g.
				// "42", or "0" when no servers resolve.
				int totalRows =0 ;
				Map<String, Object> params = new HashMap<String, Object>();
				
				params.put("clientId",clientId);
				
				// server_name is not put in params; it is used only to choose the server list.
				String serverName = req.getParameter("server_name"); 
				
				
				if (req.getParameter("txnname") != null) {
					params.put("txnname", req.getParameter("txnname"));
				}
				
				if (req.getParameter("failed") != null) {
					params.put("failed", req.getParameter("failed"));
				}
				
				if (req.getParameter("slow") != null) {
					params.put("slow", req.getParameter("slow"));
				}
				
				if (req.getParameter("sla_avg") != null) {
					params.put("sla_avg", req.getParameter("sla_avg"));
				}
				
				if (req.getParameter("sla_max") != null) {
					params.put("sla_max", req.getParameter("sla_max"));
				}
				
				if (req.getParameter("started") != null) {
					params.put("started", req.getParameter("started"));
				}
				
				if (req.getParameter("date") != null) {
					Date[] dates = DateRangeUtil.getDateFromCode(req.getParameter("date"));
					params.put("startTime", dates[0]);
					if(req.getParameter("date").endsWith("c")){
						params.put("endTime", dates[1]);
					}
				}
				
			
				TransactionDaoImpl transactionDaoImpl = new TransactionDaoImpl();
				// The list is built from getAllServers, so it holds every server the runtime
				// service returns and not only the user's.
				Collection<ServerInfo> servers =ServerRuntimeService.getInstance().getAllServers();	
				List<String> loggedInUserServerNameList = new ArrayList<String>();
				for(ServerInfo serverInfo:servers){
					loggedInUserServerNameList.add(serverInfo.getName());
				}
				
				List<String> finalServers=new ArrayList<String>();
				String app=req.getParameter("app");
				
				
				if(loggedInUserServerNameList!=null && loggedInUserServerNameList.size()>0) {
						// Server choice: a known serverName alone. Otherwise, all servers, or the
						// app's servers visible to the user. An unknown serverName falls back to
						// this wider set instead of failing.
						if(serverName!=null && loggedInUserServerNameList.contains(serverName)){ // serverName is in list
							finalServers.add(serverName);
						}else{
							if(app==null){
								finalServers.addAll(loggedInUserServerNameList);
							}else{
								finalServers.addAll(ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app));					
								
							}							
						}
						
							
					if(finalServers.size()>0){
						totalRows = transactionDaoImpl.getPagedTransactionsCount(params,finalServers);					
					}
			   }
												
				StringBuilder sb = new StringBuilder(totalRows+"");
				
				res.getOutputStream().write(sb.toString().getBytes());
			}
			
			
			
			else if (command.equals("btxnGetPagedSavedTransactions")) {
				// Page of stored transactions. With reqCountVal=true, the total row count is first
				// written as an rc element and then caps the page size.
				Long btxnGetPagedSavedTransactions = System.currentTimeMillis();
				int totalRows =0 ;
				String needDataCount="false";
				
				if(req.getParameter("reqCountVal")!=null){
					needDataCount=req.getParameter("reqCountVal");
				}
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("clientId",clientId);
				params.put("limit", req.getParameter("limit"));
				
				// startVal and limit must be present and numeric; otherwise parseInt throws and
				// the outer handler leaves the response empty.
				int startVal = Integer.parseInt(req.getParameter("startVal"));
				int limit = Integer.parseInt(req.getParameter("limit"));
				String serverName = req.getParameter("server_name"); 
				
				if (req.getParameter("txnname") != null) {
					params.put("txnname", req.getParameter("txnname"));
				}
				
				if (req.getParameter("failed") != null) {
					params.put("failed", req.getParameter("failed"));
				}
				
				if (req.getParameter("slow") != null) {
					params.put("slow", req.getParameter("slow"));
				}
				
				if (req.getParameter("sla_avg") != null) {
					params.put("sla_avg", req.getParameter("sla_avg"));
				}
				
				if (req.getParameter("sla_max") != null) {
					params.put("sla_max", req.getParameter("sla_max"));
				}
				
				if (req.getParameter("started") != null) {
					params.put("started", req.getParameter("started"));
				}
				
				if (req.getParameter("date") != null) {
					Date[] dates = DateRangeUtil.getDateFromCode(req.getParameter("date"));
					params.put("startTime", dates[0]);
					if(req.getParameter("date").endsWith("c")){
						params.put("endTime", dates[1]);
					}
				}
				
				// get server list 
				TransactionDaoImpl transactionDao = new TransactionDaoImpl();
				Collection<ServerInfo> servers =ServerRuntimeService.getInstance().getAllServers();	
				List<String> loggedInUserServerNameList = new ArrayList<String>();
				for(ServerInfo serverInfo:servers){
					loggedInUserServerNameList.add(serverInfo.getName());
				}
				
				List<String> finalServers=new ArrayList<String>();
				
				StringBuilder sb = new StringBuilder("<data>");				
				
				String app=req.getParameter("app");
				if(loggedInUserServerNameList!=null && loggedInUserServerNameList.size()>0){
						if(serverName!=null && loggedInUserServerNameList.contains(serverName)){ // serverName is in list
							finalServers.add(serverName);
						}else{
							if(app==null){
								finalServers.addAll(loggedInUserServerNameList);
							}else{
								finalServers.addAll(ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app));					
								
							}							
						}
				}
				// The count query runs only when servers resolved and reqCountVal is "true" in any
				// case; otherwise totalRows stays 0.
				if(finalServers.size()>0 && needDataCount.equalsIgnoreCase("true")){
								Long btxnGetSavedTransactionsCount = System.currentTimeMillis();	
							
							    totalRows = transactionDao.getPagedTransactionsCount(params,finalServers);	
							     btxnGetSavedTransactionsCount = System.currentTimeMillis() - btxnGetSavedTransactionsCount;
							     sb.append("<rc Nrows=\"").append(totalRows).append("\" />");
					} 
				
				// startVal 0 with limit 0 asks for a default page. Up to 1000 counted rows returns
				// all of them and more than 1000 returns 25, so 600 rows gives limit 600 and 5000
				// gives 25. With no count, totalRows is 0 and the limit becomes 1.
				if(startVal == 0 && limit == 0 ){
					
					if(totalRows > 0)						
						limit = (totalRows > 1000) ? 25 : totalRows; 
					else
						limit = 1;
				}
				
				Long btxnGetPagedSavedTransactionsAtomic = System.currentTimeMillis();				
				// When the count is known, the limit never exceeds it; for example, limit 50 with
				// 30 rows becomes 30.
				if(needDataCount.equalsIgnoreCase("true") && totalRows < limit)	{						
					limit=totalRows;					
				}
				// A known zero count skips the page query and yields an empty list. Without a
				// count the query always runs, even with an empty server list.
				List<BusinessTransaction> list = (needDataCount.equalsIgnoreCase("true") && totalRows == 0 ) ? new ArrayList<BusinessTransaction>() : transactionDao.getPagedTransactions(params,startVal,limit,finalServers);
				btxnGetPagedSavedTransactionsAtomic = System.currentTimeMillis() - btxnGetPagedSavedTransactionsAtomic;
				
				for (BusinessTransaction txn : list) {
					sb.append("<i n=\"").append(StringEscapeUtils.escapeXml(txn.getName())).append("\" ");
					sb.append("s=\"").append(StringEscapeUtils.escapeXml(txn.getServer())).append("\" ");
					sb.append("Nd=\"").append(txn.getDuration()).append("\" ");
					sb.append("Ds=\"").append(txn.getStartTime()).append("\" ");
					sb.append("i=\"").append(txn.getId()).append("\" ");
					sb.append("t=\"").append(txn.isTraceAvailable()).append("\" ");
					sb.append("suc=\"").append((txn.isSuccess() ? "Y" : "N")).append("\" ");
					sb.append("sl=\"").append((txn.isSlow() ? "Y" : "N")).append("\" ");
					sb.append("Nsa=\"").append(txn.getMeetingSlaAvg()).append("\" ");
					sb.append("Nsm=\"").append(txn.getMeetingSlaMax()).append("\" ");
					sb.append("ip=\"").append(txn.getIp()).append("\" ");
					sb.append("/>");
				}
				
				sb.append("</data>");
				btxnGetPagedSavedTransactions = System.currentTimeMillis() - btxnGetPagedSavedTransactions;
				res.getOutputStream().write(sb.toString().getBytes());
				
				}
			
			else if (command.equals("btxnGetSavedSlowTransactions")) {
				// Stored slow transactions in the range given by d, with optional name, started
				// and duration filters and the resolved server list.
				Map<String, Object> params = new HashMap<String, Object>();
				
				Date[] dates = DateRangeUtil.getDateFromCode(req.getParameter("d"));				
				String durationEq = req.getParameter("durationeq");
				String durationGt = req.getParameter("durationgt");
				String durationLt = req.getParameter("durationlt");
				
				String serverName = req.getParameter("serverName"); 
				String name = req.getParameter("name");
				
				params.put("limit", req.getParameter("limit"));
				params.put("clientId",clientId);
				if(name != null){
					params.put("name", name);
				}
				
				if (req.getParameter("started") != null) {
					params.put("started", req.getParameter("started"));
				}
				
				// Both range ends are always set here, unlike the "c"-suffix rule used by the
				// other date codes.
				params.put("fromdate", dates[0]);
				params.put("todate", dates[1]);
				
				if(durationEq != null){
					params.put("durationeq", durationEq);
				}
				
				if(durationGt != null){
					params.put("durationgt", durationGt);
				}
				
				if(durationLt != null){
					params.put("durationlt", durationLt);
				}
				
				String app=req.getParameter("app");
				Collection<ServerInfo> servers =ServerRuntimeService.getInstance().getAllServers();
			    
				List<String> loggedInUserServerNameList = new ArrayList<String>();
				for(ServerInfo serverInfo:servers){
					loggedInUserServerNameList.add(serverInfo.getName());
				}
				
				List<String> finalServers=new ArrayList<String>();
				
					if(loggedInUserServerNameList!=null && loggedInUserServerNameList.size()>0){
						
						if(serverName!=null && loggedInUserServerNameList.contains(serverName)){ // serverName is in list
							finalServers.add(serverName);
						}else{
							if(app==null){
								finalServers.addAll(loggedInUserServerNameList);
							}else{
								finalServers.addAll(ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app));								
								
							}							
						}
						// params gets a "servers" entry only when at least one server resolved;
						// otherwise no server key is passed on.
						if(finalServers.size()>0){
							params.put("servers", finalServers);
						}						
 				   }
				
				List<BusinessTransaction> list = TransactionRepositoryManager.getSlowTransactions(params);
				
				
				StringBuilder sb = new StringBuilder("<data>");
				
				for (BusinessTransaction txn : list) {
					sb.append("<i n=\"").append(StringEscapeUtils.escapeXml(txn.getName())).append("\" ");
					sb.append("s=\"").append(StringEscapeUtils.escapeXml(txn.getServer())).append("\" ");
					sb.append("Nd=\"").append(txn.getDuration()).append("\" ");
					sb.append("Ds=\"").append(txn.getStartTime()).append("\" ");
					sb.append("i=\"").append(txn.getId()).append("\" ");
					sb.append("/>");
				}
				
				sb.append("</data>");
				
				res.getOutputStream().write(sb.toString().getBytes());
			}
			
			else if (command.equals("btxnGetPagedSavedSlowTransactions")) {
				// Paged slow transactions, with the same server choice and default-page rule as
				// btxnGetPagedSavedTransactions. Here the count uses only params, and the page
				// query runs even when the count is zero.
				int totalRows =0 ;
				String needDataCount="false";
				
			 
				Map<String, Object> params = new HashMap<String, Object>();
				Date[] dates = DateRangeUtil.getDateFromCode(req.getParameter("d"));
				params.put("fromdate", dates[0]);
				params.put("todate", dates[1]);
				
				if(req.getParameter("reqCountVal")!=null){
					needDataCount=req.getParameter("reqCountVal");
				}
				if (req.getParameter("started") != null) {
					params.put("started", req.getParameter("started"));
				}
				
				params.put("clientId",clientId);
				
				String durationEq = req.getParameter("durationeq");
				String durationGt = req.getParameter("durationgt");
				String durationLt = req.getParameter("durationlt");
				
				if(durationEq != null){
					params.put("durationeq", durationEq);
				}
				
				if(durationGt != null){
					params.put("durationgt", durationGt);
				}
				
				if(durationLt != null){
					params.put("durationlt", durationLt);
				}
				
				
				String serverName = req.getParameter("serverName");
				String app=req.getParameter("app");
				
				
				Collection<ServerInfo> servers =ServerRuntimeService.getInstance().getAllServers();
			    
				List<String> loggedInUserServerNameList = new ArrayList<String>();
				for(ServerInfo serverInfo:servers){
					loggedInUserServerNameList.add(serverInfo.getName());
				}
				
				List<String> finalServers=new ArrayList<String>();
				
					if(loggedInUserServerNameList!=null && loggedInUserServerNameList.size()>0){
						
						if(serverName!=null && loggedInUserServerNameList.contains(serverName)){ // serverName is in list
							finalServers.add(serverName);
						}else{
							if(app==null){
								finalServers.addAll(loggedInUserServerNameList);
							}else{
								finalServers.addAll(ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app));								
								
							}							
						}
						if(finalServers.size()>0){
							params.put("servers", finalServers);
						}						
 				   }
						
				// These are parsed after the server lookup, so a missing startVal or limit fails
				// only after that work is done.
				int startVal = Integer.parseInt(req.getParameter("startVal"));
				int limit = Integer.parseInt(req.getParameter("limit"));
				
				TransactionDaoImpl trnsDaoimpl=new TransactionDaoImpl();
				
				
				StringBuilder sb = new StringBuilder("<data>");
				
				if(needDataCount.equalsIgnoreCase("true")){
					totalRows = trnsDaoimpl.getPagedSlowTransactionsCount(params);
					sb.append("<rc Nrows=\"").append(totalRows).append("\" />");
				}
				
				if(startVal == 0 && limit == 0 ){
					
					if(totalRows > 0)						
						limit = (totalRows > 1000) ? 25 : totalRows; 
					else
						limit = 1;
				}
				
				List<BusinessTransaction> list = trnsDaoimpl.getPagedSlowTransactionsData(params,startVal,limit);
				
				for (BusinessTransaction txn : list) {
					sb.append("<i n=\"").append(StringEscapeUtils.escapeXml(txn.getName())).append("\" ");
					sb.append("s=\"").append(StringEscapeUtils.escapeXml(txn.getServer())).append("\" ");
					sb.append("Nd=\"").append(txn.getDuration()).append("\" ");
					sb.append("Ds=\"").append(txn.getStartTime()).append("\" ");
					sb.append("i=\"").append(txn.getId()).append("\" ");
					// slowDesc is escaped like name and server; duration, start time and id are
					// appended as they are.
					sb.append("slowDesc=\"").append(StringEscapeUtils.escapeXml(txn.getSlowDesc())).append("\" ");
					sb.append("/>");
				}
				
				sb.append("</data>");
				
				res.getOutputStream().write(sb.toString().getBytes());
			}
			
			else if (command.equals("btxnGetSavedTransaction")) {
				// When a user parameter is sent, user and password must equal the configured
				// system values, or a single error item is written and the request ends. Without a
				// user parameter the request goes straight to the lookup.
				if (req.getParameter("user") != null) {
					String user = req.getParameter("user");
					String password = req.getParameter("password");
					
					if (!ApplicareProperties.getEncrypted("applicare.systemUser").equals(user) 
							|| !ApplicareProperties.getEncrypted("applicare.systemPassword").equals(password)) {
						res.getOutputStream().write("<data><n l=\"Invalid username / password.\"/></data>".getBytes());
						return;
					}
				}
				
				// slow is true only for the exact string "true" and is passed to getTransaction
				// together with the id.
				boolean slow = "true".equals(req.getParameter("slow"));
				BusinessTransaction txn = TransactionRepositoryManager
						.getTransaction(req.getParameter("id"), slow);
				
				StringBuilder sb = new StringBuilder("<data>");
				
				if (txn != null) {
					sb.append("<main n=\"").append(StringEscapeUtils.escapeXml(txn.getName())).append("\" ");
					sb.append("s=\"").append(StringEscapeUtils.escapeXml(txn.getServer())).append("\" ");
					sb.append("Nd=\"").append(txn.getDuration()).append("\" ");
					sb.append("Ds=\"").append(txn.getStartTime()).append("\" ");
					sb.append("/>");
					
					String paramname;
					String paramval;
					
					for (Parameter p : txn.getProto().getParamsList()) {
						// The _ap_trace_id parameter is left out of the listed parameters.
						if ("_ap_trace_id".equals(p.getType())) {
							continue;
						}
						
						paramname = StringEscapeUtils.escapeXml(p.getType());
						paramval = StringEscapeUtils.escapeXml(p.getValue());
						
						// Looks for the value "<escaped name>--<server>--" as built by
						// addParameterToMask; for example, parameter card on server s1 matches
						// "card--s1--". The name is escaped before the lookup, so a name with XML
						// special characters matches only if it was registered in escaped form.
						if(paramterToMask.containsValue(paramname+"--"+txn.getServer()+"--")){
							// "(?s)." matches every character, newlines included, so each one
							// becomes an asterisk and the length is kept: "1234" becomes "****".
							paramval = paramval.replaceAll("(?s).", "*");
						}
						
						sb.append("<params n=\"").append(paramname).append("\" ");
						sb.append("v=\"").append(paramval).append("\" ");
						sb.append("/>");
					}
					
					// Trace contexts become nested n elements, slowest first at every level.
					writeNode(txn.getProto().getContextsList(), sb);
					sb.append("<exception>").append(StringEscapeUtils.escapeXml(txn.getProto().getException())).append("</exception>");
				} 
				
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
			}
			
			else if (command.equals("btxnTimeLineReport")) {
				// Timeline report text for a transaction name and type. For custom codes ending in
				// "c" the range comes from fromTime and toTime, otherwise from the time code
				// alone. Any error leaves sb empty, and an empty body is written.
				String sb="";
				try {
					Date[] arr=null;
					if(req.getParameter("time").endsWith("c")){
						String fromTime = req.getParameter("fromTime");
						String toTime = req.getParameter("toTime");
						arr=DateRangeUtil.getDateFromCode(fromTime,toTime);
					}else{
						arr=DateRangeUtil.getDateFromCode(req.getParameter("time"));
					}
					String serverName = req.getParameter("serverName");
					String app = req.getParameter("app");
					Collection<ServerInfo> servers =ServerRuntimeService.getInstance().getAllServers();
				    
					List<String> loggedInUserServerNameList = new ArrayList<String>();
					for(ServerInfo serverInfo:servers){
						loggedInUserServerNameList.add(serverInfo.getName());
					}

					List<String> finalServers=new ArrayList<String>();
					if(loggedInUserServerNameList!=null && loggedInUserServerNameList.size()>0){
						
						if(serverName!=null && loggedInUserServerNameList.contains(serverName)){ // serverName is in list
							finalServers.add(serverName);
						}else{
							if(app==null){
								finalServers.addAll(loggedInUserServerNameList);
							}else{
								finalServers.addAll(ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app));								
								
							}							
						}
					
					
					// The report is requested only when servers resolve, and the end date is
					// passed only for custom ranges.
					if(finalServers.size()>0){
						Log.logMessage("BTM Load&Response: Call database at " + new Date());
						 sb = TransactionRepositoryManager.getTimelineReportBasedOnUserAccess(arr[0], 
								(req.getParameter("time").endsWith("c") ? arr[1] : null), 
								req.getParameter("txnName"), finalServers, req.getParameter("type"), clientId);
						Log.logMessage("BTM Load&Response: Results from database at " + new Date());
							}
					}			    

				} catch (Exception e) {
					e.printStackTrace();
				}
				res.getOutputStream().write(sb.getBytes());
			}
			
			else if (command.equals("btxnTimeLineReportComparison")) {
				// The comparison timeline always uses fromTime and toTime and always passes the
				// end date. Full-access users query by serverName directly, and others go through
				// the resolved server list.
				Date[] arr=DateRangeUtil.getDateFromCode(req.getParameter("fromTime"),req.getParameter("toTime"));			
				
				String serverName = req.getParameter("serverName");
				
				String sb="";
				try {
					if(Utils.loggedInUserCanAccessAllApplication()){						
						sb =  TransactionRepositoryManager.getTimelineReport(arr[0], 
								arr[1], req.getParameter("txnName"), req.getParameter("serverName"), req.getParameter("type"), clientId);
					}else{
						List<String> loggedInUserServerNameList = Utils.getLoggedInUserServerNameList();
						List<String> finalServers=new ArrayList<String>();
							if(loggedInUserServerNameList!=null && loggedInUserServerNameList.size()>0){																
								if(serverName!=null && loggedInUserServerNameList.contains(serverName)){ // serverName is in list
									finalServers.add(serverName);
								}else{
									String app=req.getParameter("app");
									if(app==null){
										finalServers.addAll(loggedInUserServerNameList);
									}else{
										finalServers.addAll(ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app));							
										
									}
								
								}
							}
							if(finalServers.size()>0){
									sb = TransactionRepositoryManager.getTimelineReportBasedOnUserAccess(arr[0], 
											arr[1], req.getParameter("txnName"), 
											finalServers, req.getParameter("type"), clientId);
								}
						}			    
					} catch (Exception e) {
						e.printStackTrace();
					}
					res.getOutputStream().write(sb.getBytes());
			}
			else if (command.equals("btxnTxnCounts")) {
				// Plain-text "name=count" lines, one per transaction, followed by an "Others"
				// entry. When no servers resolve, the output is just "Others=" followed by a
				// newline.
				Date[] arr=DateRangeUtil.getDateFromCode(req.getParameter("time"));
				StringBuilder sb = new StringBuilder();
				Map<String, String> map = new LinkedHashMap<String, String>();
				
				String otherCount="";
				try {
					String serverName = req.getParameter("serverName");
					String app = req.getParameter("app");
				
					Collection<ServerInfo> servers =ServerRuntimeService.getInstance().getAllServers();
				    
					List<String> loggedInUserServerNameList = new ArrayList<String>();
					for(ServerInfo serverInfo:servers){
						loggedInUserServerNameList.add(serverInfo.getName());
					}

					List<String> finalServers=new ArrayList<String>();
					if(loggedInUserServerNameList!=null && loggedInUserServerNameList.size()>0){
						
						if(serverName!=null && loggedInUserServerNameList.contains(serverName)){ // serverName is in list
							finalServers.add(serverName);
						}else{
							if(app==null){
								finalServers.addAll(loggedInUserServerNameList);
							}else{
								finalServers.addAll(ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app));								
								
							}							
						}
					
					
					if(finalServers.size()>0){	
						
						Log.logMessage("BTM TxnCount: Call database at " + new Date());							
						
							map = TransactionRepositoryManager.getTxnCountsBasedOnUserAccess(arr[0], 
									(req.getParameter("time").endsWith("c") ? arr[1] : null),
									finalServers,clientId);
							otherCount = TransactionRepositoryManager.getOtherTxnCountsBasedOnUserAccess(arr[0], 
									(req.getParameter("time").endsWith("c") ? arr[1] : null),
									finalServers);
						
						 Log.logMessage("BTM TxnCount: Results from database at " + new Date());
					 }
					}
					
					// put replaces any "Others" key already present in the query result, so it
					// appears once.
					map.put("Others", otherCount);
					for (Map.Entry<String, String> e : map.entrySet()) {
						sb.append(e.getKey()).append("=").append(e.getValue()).append("\n");
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				res.getOutputStream().write(sb.toString().getBytes());
			}
			
			else if (command.equals("btxnGetRmtTransactions")) {
				// Finds remote transactions matching the id around start (epoch milliseconds) and
				// duration. Each match becomes an n element labelled "server - name", with its
				// trace tree nested inside.
				Date start = new Date(Long.parseLong(req.getParameter("start")));
				long duration = Long.parseLong(req.getParameter("duration"));
				
				List<BusinessTransaction> list = TransactionRepositoryManager
						.getMatchingRmtTxns(req.getParameter("id"), start, duration, req.getParameter("label"));
				
				StringBuilder sb = new StringBuilder("<data>");
				sb.append("<main id=\"").append(StringEscapeUtils.escapeXml(req.getParameter("id"))).append("\"/>");
				if(list != null){
					for (BusinessTransaction txn : list) {
						
						if (txn != null) {
							sb.append("<n l=\"").append(StringEscapeUtils.escapeXml(txn.getServer()))
									.append(" - ")
									.append(StringEscapeUtils.escapeXml(txn.getName())).append("\" ");
							// c is fixed at 1 for each matched remote transaction.
							sb.append("c=\"").append("1").append("\" ");
							sb.append("t=\"").append(txn.getDuration()).append("\" ");
							sb.append("Ds=\"").append(txn.getStartTime()).append("\" ");
							sb.append(">");
							
							writeNode(txn.getProto().getContextsList(), sb);
							sb.append("</n>");
						}
					}
				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
			}
			
			else if (command.equals("btxnServerBreakDown")) {
				
				// Same optional credential check as btxnGetSavedTransaction. Trace XML then comes
				// from SystemCallMonitorHelper: by s and t when b is absent, otherwise by the
				// numbers b, n and a.
				if (req.getParameter("user") != null) {
					String user = req.getParameter("user");
					String password = req.getParameter("password");
					
					if (!ApplicareProperties.getEncrypted("applicare.systemUser").equals(user) 
							|| !ApplicareProperties.getEncrypted("applicare.systemPassword").equals(password)) {
						res.getOutputStream().write("<data><n l=\"Invalid username / password.\"/></data>".getBytes());
						return;
					}
				}
				
				boolean slow = "true".equals(req.getParameter("slow"));
				BusinessTransaction txn = TransactionRepositoryManager
						.getTransaction(req.getParameter("id"), slow);
				
				// A missing t means 0; a non-numeric t throws and ends the request through the
				// outer handler.
				long time = req.getParameter("t") == null ? 0: Long.parseLong(req.getParameter("t"));
				
				if (req.getParameter("b") == null) 
				{
					res.getOutputStream().write(SystemCallMonitorHelper.getTraceXml(req.getParameter("s"), time, txn).getBytes());
				} 
			    else 
			    {
			    	res.getOutputStream().write(SystemCallMonitorHelper.getTraceXml(Long.parseLong(req.getParameter("b")), Long.parseLong(req.getParameter("n")), Long.parseLong(req.getParameter("a")), txn).getBytes());
			    }
			}
			
		}catch (Exception e) {
			// Logs the message and stack trace only; no error status is sent, so the client sees
			// whatever was already written.
			Log.logMessage("Error executing BTConfigController: " + e.getMessage(), Log.ERROR);
			Log.printStacktrace(e);
		}
	}
	
	/**
	 * Removes, in place, every entry whose server key is not in the logged-in user's server list;
	 * full-access users get the map unchanged. In both cases the same map object passed in is
	 * returned.
	 */
	private Map<String, BusinessTxnDomain> filterMapBasedOnUser(
			Map<String, BusinessTxnDomain> map) {
		
		if(!(Utils.loggedInUserCanAccessAllApplication()))
			{
			    List<String> list = Utils.getLoggedInUserServerNameList();

			    Iterator<Map.Entry<String, BusinessTxnDomain>> iterator = map.entrySet().iterator();
			    while(iterator.hasNext()){
			      Map.Entry<String, BusinessTxnDomain> next = iterator.next();
			      boolean isExist = false;
			      // A linear scan of the user's servers for each entry, with the same result as
			      // list.contains.
			      for(String server: list){
			    	  if(server.equals(next.getKey())){
			    		  isExist = true;
			    		  break;
			    	  }
			      }
			      if(!isExist)
			        iterator.remove();
			    }
		    return map;
		    
		}else{
			return map;
		}
	}

	/**
	 * Recursively appends n elements (label, count, time) for each trace context and its children,
	 * sorted by descending time at each level. A null list writes nothing.
	 */
	private void writeNode(List<TraceContextProto> list, StringBuilder sb) 
	{
		if (list == null) 
		{
			return;
		}
		
		// Sorting a copied array leaves the proto list untouched; protobuf list getters return
		// unmodifiable lists.
		TraceContextProto[] arr = list.toArray(new TraceContextProto[list.size()]);
		Arrays.sort(arr, comparator);
		
		for (TraceContextProto txn : arr) 
		{			
			sb.append("<n l=\"").append(StringEscapeUtils.escapeXml(txn.getName())).append("\" ");
			sb.append("c=\"").append(txn.getCount()).append("\" ");
			sb.append("t=\"").append(txn.getTime()).append("\" ");
			sb.append(">");
			
			writeNode(txn.getChildrenList(), sb);
			sb.append("</n>");
		}
	}
	
	/**
	 * Returns 0 for null or non-integer text such as "abc" or "2.5", and the parsed value
	 * otherwise, e.g. "2000" gives 2000.
	 */
	private int getInt(String s) 
	{
		if (s == null) {
			return 0;
		}
		try 
		{
			return Integer.parseInt(s);
		}catch (NumberFormatException e) {			
			return 0;
		}
	}
	
	/*
	 * Join a list of server name into a single string.
	 */
	public static String joinServerList(List<String> list, String literal){
		
		// The toString form "[s1, s2]" has each comma replaced by literal, then brackets and all
		// whitespace are stripped, giving "s1,s2" for a comma literal. Spaces inside names are
		// stripped as well ("my srv" becomes "mysrv"), and an empty list gives "".
		return list.toString().replaceAll(",", literal).replaceAll("[\\[\\]\\s]", "");
	}
	
	private boolean isExpiredEvalLimit() {
		// Whole minutes since JVM start; the result is true only past 60, so 60 minutes 59 seconds
		// still counts as 60 and gives false.
		int minutes = (int) ((System.currentTimeMillis() - startUpTime) / (60 * 1000));
		
		if (minutes > 60) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Parses uploaded definition XML and saves each item element as an "ALL"-server definition for
	 * the client, using URI patterns for type Web and Java patterns otherwise, then reloads
	 * definitions once. Any exception is logged and stops the import, leaving earlier items saved
	 * and skipping the reload.
	 */
	private void importBTMFromXml(byte[] data, HttpServletRequest req) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations so uploaded files cannot pull in external entities
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(data));
			// getElementsByTagName finds item elements at any depth in document order.
			NodeList nodes = doc.getElementsByTagName("item");
			
			for (int i=0; i < nodes.getLength(); ++i) {
				Element item = (Element) nodes.item(i);
				BTDefinition definition = new BTDefinition();
				
				definition.setClientId(getClientId(req));
				definition.setServerName("ALL");
				// name, slaAvg, slaMax and type must be present. A missing one makes getNamedItem
				// return null, and the resulting exception aborts the remaining items.
				definition.setName(item.getAttributes().getNamedItem("name").getNodeValue());
				definition.setSlaAvg(getInt(item.getAttributes().getNamedItem("slaAvg").getNodeValue()));
				definition.setSlaMax(getInt(item.getAttributes().getNamedItem("slaMax").getNodeValue()));
				definition.setType(item.getAttributes().getNamedItem("type").getNodeValue());
				
				// type is compared case-sensitively with "Web"; any other value reads javapattern
				// children instead.
				if (definition.getType().equals("Web")) {
					NodeList uriList = item.getElementsByTagName("uripattern");
					
					for (int j=0; j < uriList.getLength(); ++j) {
						Element uri = (Element) uriList.item(j);
						
						BTDefinition.URIPattern pattern = new BTDefinition.URIPattern();
						
						pattern.setUri(uri.getAttributes().getNamedItem("uri").getNodeValue());
						Node parameters = uri.getAttributes().getNamedItem("parameters");
						// The parameters attribute is optional and becomes null when absent, while
						// uri is required.
						pattern.setParameters(parameters == null ? null : parameters.getNodeValue());
						
						definition.addPattern(pattern);
					}
					
				} else {
					NodeList uriList = item.getElementsByTagName("javapattern");
					
					for (int j=0; j < uriList.getLength(); ++j) {
						Element uri = (Element) uriList.item(j);
						
						BTDefinition.JavaPattern pattern = new BTDefinition.JavaPattern();
						
						// className and methodName are both required here, unlike the form-based
						// save where methodName may be null.
						pattern.setClassName(uri.getAttributes().getNamedItem("className").getNodeValue());
						pattern.setMethodName(uri.getAttributes().getNamedItem("methodName").getNodeValue());
						definition.addPattern(pattern);
					}
				}
				
				businessTxnDao.insertUpdate(definition);
			}
			
			// Unlike the save commands, this reload runs on the request thread and only after
			// every item was stored.
			ApplicareProfilingManager.getInstance().updateProfilingDefs(getClientId(req));
			ApplicareProfilingManager.getInstance().updateJavaTxnDefinition(getClientId(req));
		} catch (Exception e) {
			Log.error("Failed to parse BTM definition xml", e);
		}
		
	}
	
	/**
	 * Formats milliseconds as h:mm:ss.mmm, with a leading minus for negatives and no padding on
	 * hours. For example, 3723004 gives 1:02:03.004, and -61000 gives -0:01:01.000.
	 */
	public static String formatMillis(long val) {
	    StringBuilder buf= new StringBuilder(20);
	    String sgn= "";
	
	    if (val < 0) { sgn= "-"; val= Math.abs(val); }
	
	    append(buf, sgn, 0, (val / 3600000)); val %= 3600000;
	    append(buf, ":", 2, (val / 60000));   val %=   60000;
	    append(buf, ":", 2, val/1000);
	    append(buf, ".", 3, (val%=1000));
	    return buf.toString();
	}
	
	/**
	 * Rates count details in order of precedence. Any failures give 2 if every entry failed, or 22
	 * if some did not. Otherwise, any positive sla_status gives 3 if all entries have one, or 33
	 * if mixed. Otherwise 1 if any entry has a positive total, else -1, which includes an empty
	 * list. For example, failures [3, 0] give 22.
	 */
	private static int getStatus(List<BTxnCountDetails> list){
		int failureCount=0;
		int noFailureCount=0;
		int slaCount=0;
		int noSlaCount=0;
		int totalCount=0;
		int noTotalCount=0;
		// Stays -1 when no entry has a failure, a positive sla_status or a positive total.
		int final_status = -1;
		for(BTxnCountDetails bl : list){
			if(bl.getFailure()>0){
				failureCount++;
			}else{
				noFailureCount++;
			}
			
			if(bl.getSla_status()>0){
				slaCount++;
			}else{
				noSlaCount++;
			}
			
			if(bl.getTotal()>0){
				totalCount++;
			}else{
				noTotalCount++;
			}
		}
		
		if(failureCount > 0){
			if(noFailureCount > 0){
				final_status = 22;
			}else{
				final_status = 2;
			}
		}else if(slaCount > 0){
			if(noSlaCount > 0){
				final_status = 33;
			}else{
				final_status = 3;
			}
		}else if(totalCount > 0){
			final_status = 1;
		}
	
		return final_status;
    }
	
	
	/**
	 * Appends prefix, then val zero-padded to dgt digits: with dgt 3, val 4 gives "004" and val 45
	 * gives "045". Values wider than dgt are written in full, and dgt 0 or 1 adds no padding.
	 */
	private static void append(StringBuilder tgt, String pfx, int dgt, long val) {
	    tgt.append(pfx);
	    if (dgt > 1) {
	        int pad= (dgt-1);
	        // Each digit beyond the first uses up one padding slot, so pad ends as the number of
	        // zeros needed.
	        for (long xa= val; xa > 9 && pad > 0; pad--) { xa/=10; }
	        for (int xa= 0; xa < pad; xa++) { tgt.append('0'); }
	    }
	    tgt.append(val);
	}
	
	
	// Registers a parameter whose value is masked in transaction details of the given server.
	public static void addParameterToMask(String id, String parameter, String server){		
		// Keyed by id, so registering an id again replaces its entry. The value format must match
		// the lookup in btxnGetSavedTransaction. Two ids may hold the same value, in which case
		// deleting one keeps the masking active through the other.
		paramterToMask.put(id, parameter+"--"+server+"--");
	}
	
	/**
	 * Removing an unknown id leaves the map unchanged.
	 */
	public static void deleteParameterToMask(String id){		
		paramterToMask.remove(id);
	}
}
