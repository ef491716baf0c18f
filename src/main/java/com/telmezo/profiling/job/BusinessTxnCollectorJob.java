/*
 * Polls every known application server for recorded transactions on each Quartz run, stores them
 * through TransactionRepositoryManager, and raises alerts when per-server counts of SLA breaches
 * or slow traces reach a configured threshold. execute builds a map of server settings. For each
 * server it may first gather .Net performance counters and MBean values, then gets a protobuf
 * TransactionList, either in-process for the admin entry or over HTTP. It tags business
 * transactions with SLA flags, filters, saves and counts them, and then stores the slow traces.
 * Counters, id sets and aggregated counts are static fields, so they persist across runs and job
 * instances until a threshold resets them.
 */
package com.telmezo.profiling.job;

import com.telmezo.alerts.AlertQueueManager;
import com.telmezo.alerts.dao.AlertDefinitionDao;
import com.telmezo.alerts.dao.AlertDefinitionDaoImpl;
import com.telmezo.alerts.definitions.AlertDefinition;
import com.telmezo.alerts.domain.AlertQueue;
import com.telmezo.aop.proto.TransactionDef;
import com.telmezo.aop.shared.ApplicareAopConfigManager;
import com.telmezo.aop.shared.BusinessTxnContext;
import com.telmezo.aop.shared.BusinessTxnContextManager;
import com.telmezo.aop.shared.TxnPersistingManager;
import com.telmezo.aop.shared.domain.AopConfig;
import com.telmezo.aop.shared.domain.BTDefinition;
import com.telmezo.aop.shared.domain.TxnTraceConfig;
import com.telmezo.config.dao.ServerDaoImpl;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.jmx_persist.beans.SensorsInfoBean;
import com.telmezo.jvm.writer.ServerConnectionInfoWriter;
import com.telmezo.login.TokenManager;
import com.telmezo.monitor.dao.MonitorDataDao;
import com.telmezo.monitor.dao.MonitorDataDaoImpl;
import com.telmezo.profiling.SocketDataCollectorManager;
import com.telmezo.profiling.TransactionRepositoryManager;
import com.telmezo.profiling.dao.BusinessTransactionsSLAAVGReportImpl;
import com.telmezo.profiling.dao.BusinessTransactionsSLAMAXReportImpl;
import com.telmezo.profiling.dao.IntelliSenseSlowTransactionReport;
import com.telmezo.profiling.dao.IntelliSenseSlowTransactionReportImpl;
import com.telmezo.profiling.domain.BusinessTransaction;
import com.telmezo.reports.ReportGenerator;
import com.telmezo.services.TransactionsDBService;
import com.telmezo.user.UserService;
import com.telmezo.utils.Authorization;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;
import com.telmezo.wltune.WLTuneDAOImpl;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BusinessTxnCollectorJob implements Job {
	private static AlertDefinitionDao alertDefinitionDao = new AlertDefinitionDaoImpl();
	/**
	 * Number of slow traces seen per server since the last IntelliSense alert; it is set back to 0
	 * when an alert is queued.
	 */
	private static HashMap<String, Long> slowTransactionCount = new HashMap<String, Long>();
	/**
	 * Transaction ids gathered per server for the next IntelliSense alert report; the set is
	 * emptied once the report message is built.
	 */
	private static Map<String,Set> slowTransactions = new ConcurrentHashMap<String, Set>();		    
	/**
	 * Per-server count of transactions whose duration exceeded the average SLA since the last
	 * alert. It is paired with the id sets in btxSLAAVGIDs, and the MAX fields below work the same
	 * way.
	 */
	private static HashMap<String, Long> btxSLAAVGCount = new HashMap<String, Long>();
	private static Map<String,Set> btxSLAAVGIDs = new ConcurrentHashMap<String, Set>();
	private static HashMap<String, Long> btxSLAMAXCount = new HashMap<String, Long>();
	private static Map<String,Set> btxSLAMAXIDs = new ConcurrentHashMap<String, Set>();
	/**
	 * Set at class load but re-read from the cache before each non-empty batch, so configuration
	 * changes take effect on the next server polled.
	 */
	private static AopConfig aopConfig = ApplicareAopConfigManager.getInstance().getCachedConfiguration();
	/**
	 * Per-type counts gathered while processing one server's batch. They are written with
	 * updateTxnCounts and cleared after that batch.
	 */
	private static Map<TxnCountComputer.TxnCountEntry, TxnCountComputer.TxnCountValue> txnCounts = new HashMap<TxnCountComputer.TxnCountEntry, TxnCountComputer.TxnCountValue>();
	/**
	 * Static, so the saved-count update below runs once per class load rather than once per job
	 * instance.
	 */
	private static boolean firstRun = true;
	private ServerDaoImpl serverDao = new ServerDaoImpl();
	public void execute(JobExecutionContext context)
		throws JobExecutionException {
		Log.debug("Running transactions collector job");
		try {
			if (firstRun) {
				// The flag is cleared before the call, so a failing updateSavedTxnCounts is only
				// logged and is not retried on later runs.
				firstRun = false;
				TransactionRepositoryManager.updateSavedTxnCounts(null);
			}
		} catch (Exception e) {
			Log.printStacktrace(e);
		}
		
		try {
			Set<String> servers = new LinkedHashSet<String>();
			boolean isEval = Authorization.getInstance().isAuthorizedForEval();
			Map<String, String> appServers = TransactionsDBService.getInstance().getServersToPoll();
			Map<String, ServerConfig> serverSetting = new LinkedHashMap<String, ServerConfig>();
			// When the poll list is null or empty, the connection info map is used instead: keys
			// are server names, values are URLs, and every entry counts as available.
			if(appServers==null || appServers.size()==0){
				appServers = ServerConnectionInfoWriter.getServerInfo();
				
				for (Map.Entry<String, String> entry : appServers.entrySet()) {
					ServerConfig serverConfig = new ServerConfig();
					serverConfig.setServerAvailable(true);
					serverConfig.setUrl(entry.getValue());
					serverConfig.setServerName(entry.getKey());
					serverSetting.put(entry.getKey(), serverConfig);
					servers.add(entry.getKey());
				}
			}else{
				for (Map.Entry<String, String> entry : appServers.entrySet()) {
					ServerConfig serverConfig = new ServerConfig();
					String serverName = null;
					if (entry.getValue().split(",") != null && entry.getValue().split(",").length >= 2) {
						serverName = entry.getValue().split(",")[1];
						serverConfig.setServerName(serverName);
						serverConfig.setServerAvailable(true);
						serverSetting.put(entry.getKey(), serverConfig);
						serverConfig.setUrl(entry.getValue().split(",")[0]);
						servers.add(serverName);
					} else {
						// An entry without a comma is still kept, but as unavailable, with the
						// whole value as its URL and no server name.
						serverConfig.setServerAvailable(false);
						serverConfig.setUrl(entry.getValue());
						serverSetting.put(entry.getKey(), serverConfig);
					}
					
				}
			}
			Log.debug("bt Server count: " + appServers.size());
			for (Map.Entry<String, ServerConfig> e : serverSetting.entrySet()) {
				if(e.getKey()==null || e.getValue()==null){
					continue;
				}
				// Runs before the availability check, so .Net counters are still gathered for
				// servers that are skipped for transaction polling.
				getDotnetCounters(e.getKey(),e.getValue());
				// Only available servers are checked for a BusinessTransactions aspect
				// configuration; unavailable ones bypass this check and are still polled.
				if(e.getValue().isServerAvailable()){
					Object aspectConfig = SocketDataCollectorManager.containsConfig("com.telmezo.aop.aspects.BusinessTransactions", e.getValue().getServerName());
					if(aspectConfig ==null){
						Log.debug("bt config not avilable and do not hit :" + e.getValue().getUrl());
						continue;
					}
				}
				Log.debug("bt hit :" + e.getValue().getUrl());
				Log.debug("Polling server: " + e.getValue().getUrl());
				try {
					long start = System.currentTimeMillis();
					TransactionDef.TransactionList l = null;
					List<TransactionDef.TransactionProto> list = null;
					try {
						// The "ApplicareAdmin" entry is served in-process from persisted
						// transactions plus the current in-memory list, with no HTTP call.
						if (e.getKey().equals("ApplicareAdmin")) {
							//get some transactions
							TransactionDef.TransactionList.Builder b = TransactionDef.TransactionList.newBuilder().setServer(ServerRuntimeService.getApplicareServerName());
							list = TxnPersistingManager.getPersisted();
							if(list == null) {
								list = BusinessTxnContextManager.getTransactionList();
							} else {
								list.addAll(BusinessTxnContextManager.getTransactionList());
							}
							b.addAllTransactions(list);
							l = b.build();
						} else {
							// Remote agents answer with a serialized TransactionList. The request
							// carries the eval flag and the server's secret token, and 60000 is
							// passed to getInputStream.
							l = TransactionDef.TransactionList.parseFrom(URLUtil.getInstance().getInputStream(e.getValue().getUrl() + 
								"/applicare_agent/dashboard?q=btxnGetTransactions&eval="+isEval+ "&token="+TokenManager.getServerSecretTokenByServerName(e.getKey()), 60000, null));
							list = l.getTransactionsList();
						}
					}catch(Exception e1){
						Log.printStacktrace(e1);
						continue;
					}
					
					Log.info("List size: " + list.size());
					if (list.size() > 0) {
						Long oldestTransaction = Calendar.getInstance().getTimeInMillis();
						aopConfig = ApplicareAopConfigManager.getInstance().getCachedConfiguration();
						Set<BusinessTransaction> txnSet = new HashSet<BusinessTransaction>();
						for (TransactionDef.TransactionProto proto : list) {
							// Each transaction starts with the list's server name, which
							// updateBusinessTransactionStatus may replace.
							BusinessTransaction txn = new BusinessTransaction(l.getServer(), proto);
							//Update server names and SLA flags for business transactions where required
							txn = updateBusinessTransactionStatus(txn);
							//Count all transactions of each type
							TxnCountComputer.inserTransaction(txnCounts, txn, false);
							//save here
							TxnTraceConfig txnTraceConfig = aopConfig.getTxnmode() == 0 ? aopConfig.getTxnTraceConfig()
										: (aopConfig.getCustomTxnConfigs().containsKey(l.getServer()) ?
										aopConfig.getCustomTxnConfigs().get(l.getServer()) : getDefaultConfig());
							// The trace config is the global one when txnmode is 0. Otherwise it
							// is the server's custom config or getDefaultConfig, which never
							// ignores successful transactions. A transaction is dropped only when
							// ignoreSuccessful is set, it succeeded, is not slow, and both SLA
							// flags are 0. Every other transaction is saved and checked against
							// both SLA alerts.
							if(!(txnTraceConfig.isIgnoreSuccessful() && txn.getMeetingSlaAvg() < 1 && txn.getMeetingSlaMax() < 1 && txn.isSuccess() && !txn.isSlow())){
								TransactionRepositoryManager.save(txn);
								txnSet.add(txn);
								if (txn.getStartTime() < oldestTransaction) {
									oldestTransaction = txn.getStartTime();
								}
								addBusinessTransactionSLAMAXAlertQueue(l, txn);
								addBusinessTransactionSLAAVGAlertQueue(l, txn);
							}
						}
						Log.info("Saved " + list.size() + " txns in " + (System.currentTimeMillis() - start) + " ms. " +
							"From server: " + l.getServer());
						// Above this batch size only a warning is logged; the transactions are
						// still processed.
						if(list.size() > 1806.0) {
							Log.warn("There is a possibility for some transaction tracking data to be dropped due to high volume on server: " +
								l.getServer() + ", txn count: " + list.size());
						}
						//Update transaction counts
						TransactionRepositoryManager.updateTxnCounts(txnCounts);
						// Clearing right after the flush stops the static counts from being
						// written again with the next server's batch.
						txnCounts.clear();
						txnSet.clear();
					}
					// Slow traces are handled even when the transaction list is empty. Each one
					// counts toward the IntelliSense alert whatever its SLA flags.
					list = l.getSlowTracesList();
					if (list.size() > 0) {
						for(TransactionDef.TransactionProto proto : list) {
							BusinessTransaction txn = new BusinessTransaction(l.getServer(), proto);
							TransactionRepositoryManager.saveSlowTrace(txn);
							addIntelliSenseSlowAlertQueue(l, txn);
						}
						Log.info("Saved " + list.size() + " slow trace in " + (System.currentTimeMillis() - start) + " ms. " +
								"From server: " + l.getServer());
					}
				} catch (Throwable e1) {
					Log.error("Error in collector ", e1);
				}
			}
		} catch (Throwable e) {
			Log.error("Error in collector ", e);
			Log.printStacktrace(e);
		}
		
	}
	private static MonitorDataDao monitorDataDao = new MonitorDataDaoImpl();
	/**
	 * Does nothing unless the poll-map key names a server stored with type ".Net". It then runs
	 * two independent steps, performance counters and MBean sensor values, each with its own error
	 * handling.
	 */
	private void getDotnetCounters(String key, ServerConfig serverConfig) {
			
		if(isDotNet(key)) {
			//setting values for performance counters
			try {
				String values = URLUtil.getInstance().getPage(serverConfig.getUrl() +
						"/applicare_agent/dashboard?q=performanceCounters"+ "&token="+TokenManager.getServerSecretTokenByServerName(key));
				// Expects a semicolon-separated reply. Field 0 is an epoch-millisecond session
				// timestamp, and fields 1 to 7 are parsed in order as long, long, int, int,
				// double, double, int. Any fetch or parse error is swallowed without logging.
				String[] splittedValues = values.split(";");
				if(splittedValues.length > 2) {
					Timestamp sessionId = new Timestamp(Long.parseLong(splittedValues[0]));
					Date now = new Date();
					monitorDataDao.insert(sessionId, now,
							Long.parseLong(splittedValues[1]),
							Long.parseLong(splittedValues[2]),
							Integer.parseInt(splittedValues[3]),
							Integer.parseInt(splittedValues[4]),
							Double.parseDouble(splittedValues[5]),
							Double.parseDouble(splittedValues[6]),
							Integer.parseInt(splittedValues[7])
							);
				}
			} catch(Exception e) {
					
			}
			
			try {
				WLTuneDAOImpl wlTuneDAOImpl = new WLTuneDAOImpl();
				List<SensorsInfoBean> sensorsList = wlTuneDAOImpl.queryForSensorsInfoBean(serverConfig.getServerName());
			
				List<SensorsInfoBean> removeList = new ArrayList<SensorsInfoBean>();
				List<SensorsInfoBean> tosaveList = new ArrayList<SensorsInfoBean>();
				Map<String, String> map = new HashMap<String, String>();
				map.put("q", "mbeanGetAttributesAndVals");
				map.put("token", TokenManager.getServerSecretTokenByServerName(serverConfig.getServerName()));
				int i = 1;
				// Paused sensors are skipped and later removed from the list; the rest are sent as
				// s1, s2, and so on in list order. For example, with A paused, B and C active, the
				// request gets s1=B's MBean name and s2=C's.
				for(SensorsInfoBean sensorsInfoBean:sensorsList) {
					if(sensorsInfoBean.isPaused()) {
						removeList.add(sensorsInfoBean);
						continue;
					}
					map.put("s"+i, sensorsInfoBean.getMbeanName());
					i++;
				}
			
				sensorsList.removeAll(removeList);
				String values = URLUtil.getInstance().getPage(serverConfig.getUrl() +
						"/applicare_agent/dashboard/default.ashx",map);
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities in the agent response
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbFactory.setExpandEntityReferences(false);
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document document = dBuilder.parse(new InputSource (new ByteArrayInputStream(values.getBytes())));
				document.getDocumentElement().normalize();
				
				NodeList nList = document.getElementsByTagName("node");
						
				Date now = new Date();
				
				// Each "node" element's name is compared with every remaining sensor's property
				// name. A match copies the value and queues that sensor, so a sensor is queued
				// once for every matching node.
				for (int nodeIndex = 0; nodeIndex < nList.getLength(); nodeIndex++) {
					Node item = nList.item(nodeIndex);
					if (item.getNodeType() == Node.ELEMENT_NODE) {
				
						Element eElement = (Element) item;
					
						String name = eElement.getAttribute("name");
						String value = eElement.getAttribute("value");
						
						for(SensorsInfoBean sensorsInfoBean:sensorsList) {
							if (name!=null && sensorsInfoBean.getPropertyName().equals(name) ) {
								sensorsInfoBean.setPropertyValue(""+value);
								tosaveList.add(sensorsInfoBean);
							}
						}
					}
				}
			
				// Values are stored under the runtime session id and this poll's timestamp for the
				// configured server name.
				wlTuneDAOImpl.insertMBeanPropertyValues(ServerRuntimeService.sessionId,now,serverConfig.serverName,tosaveList);
			} catch(Exception e) {
				// Errors here go to standard error, not to Log.
				e.printStackTrace();
			}
		
			
		}
	}
	
	/**
	 * Used only when txnmode is non-zero and the server has no custom config. A new instance is
	 * built on every call.
	 */
	private TxnTraceConfig getDefaultConfig() {
		TxnTraceConfig defaultConfig = new TxnTraceConfig();
		defaultConfig.setTracingEnabled(false);
		defaultConfig.setSlowTime(1.5);
		defaultConfig.setIgnoreSuccessful(false);
		return defaultConfig;
	}
	/**
	 * Only type "B" transactions change. If several _ap_server_name parameters exist, the last one
	 * sets the server. A flag becomes 1 when the duration is strictly greater than the SLA and 0
	 * otherwise; an SLA of 0 or less leaves that flag untouched. Example: with slaMax 500, a
	 * duration of 600 sets meetingSlaMax to 1, and a duration of 500 sets it to 0.
	 */
	private BusinessTransaction updateBusinessTransactionStatus(BusinessTransaction txn) {
		if (!txn.getProto().getType().equals("B")) {
			return txn;
		}
		for(TransactionDef.Parameter p : txn.getProto().getParamsList()) {
			if("_ap_server_name".equals(p.getType())) {
				txn.setServer(p.getValue());
			}
		}
		
		BusinessTxnContext ctx = BusinessTxnContextManager.getContext(txn.getName());
		
		if (ctx != null) {
			BTDefinition definition = ctx.getDefinition();
			if (definition.getSlaMax() > 0) {
				txn.setMeetingSlaMax(txn.getDuration() > definition.getSlaMax() ? (byte) 1 : (byte) 0);
			}
			
			if (definition.getSlaAvg() > 0) {
				txn.setMeetingSlaAvg(txn.getDuration() > definition.getSlaAvg() ? (byte) 1 : (byte) 0);
				return txn;
			}
			
		}
		
		return txn;
	}
	
/**
 * Counts every slow trace for the server while its IntelliSense definition is ACTIVE. When the
 * count reaches checkval, the ids are written to a report table, an HTML email body is rendered,
 * and the rows are deleted. The ids are then cleared, the counter reset and the alert queued. With
 * checkval 3, the third slow trace triggers one alert covering three ids.
 */
private void addIntelliSenseSlowAlertQueue(TransactionDef.TransactionList l,BusinessTransaction txn){
    	
    	AlertDefinition isenseAlertdef = alertDefinitionDao.getServerDef(UserService.getInstance().getUserId(""), "INTELLISENSE_SLOW_TXN_ALERT", l.getServer());
    	
    	if(isenseAlertdef != null && isenseAlertdef.getStatus().equalsIgnoreCase("ACTIVE")){
    		Long count = slowTransactionCount.get(l.getServer());
    		
    		if(null == count){
    			count=0L;
    		}
    		
    		slowTransactionCount.put(l.getServer(),++count);
    		
    		HashSet slowEntries = (HashSet)slowTransactions.get(l.getServer());
    		
    		if(null == slowEntries){
    			slowEntries = new HashSet();
    			slowTransactions.put(l.getServer(), slowEntries);
    		}
    		slowEntries.add(txn.getId());
    		
    		// checkval must be an integer string. A non-numeric value throws, and the per-server
    		// catch in execute then ends this server's processing for the run.
    		if(count >= Integer.parseInt(isenseAlertdef.getAttribute("checkval"))){
    			AlertQueue alert = new AlertQueue(isenseAlertdef);
    			ReportGenerator reportGenerator = new ReportGenerator();
    			IntelliSenseSlowTransactionReport report = new IntelliSenseSlowTransactionReportImpl();
    			synchronized (IntelliSenseSlowTransactionReportImpl.class){
    				// The ids are inserted before the report is rendered and deleted after it, so
    				// the rows exist only while the message is built.
    				report.insertSlowEntries(slowEntries);
        			alert.setMessage(reportGenerator.getHTMLReportForEmail("IntelliSenseSlowTransactions"));
        			report.deleteSlowEntries(slowEntries);
        			slowEntries.clear();
    			}
    			
    			slowTransactionCount.put(l.getServer(),0L);
    			
    			AlertQueueManager.getInstance().create(alert);
    		}
    	}
    }
	
	/**
	 * Same threshold scheme as the IntelliSense alert, but it counts only transactions whose
	 * meetingSlaMax flag is 1, meaning their duration exceeded the definition's SLA max.
	 */
	private void addBusinessTransactionSLAMAXAlertQueue(TransactionDef.TransactionList l,BusinessTransaction txn){
    	
    	AlertDefinition alertDef = alertDefinitionDao.getServerDef(UserService.getInstance().getUserId(""),
    			"BUSINESS_TXN_ALERT_SLA_MAX", l.getServer());
    	
    	if(alertDef != null && alertDef.getStatus().equalsIgnoreCase("ACTIVE") && txn.getMeetingSlaMax() == 1){
    		Long count = btxSLAMAXCount.get(l.getServer());
    		
    		if(null == count){
    			count = 0L;
    		}
    		
    		btxSLAMAXCount.put(l.getServer(), ++count);
    		
    		HashSet slowEntries = (HashSet)btxSLAMAXIDs.get(l.getServer());
    		
    		if(slowEntries == null){
    			slowEntries = new HashSet();
    			btxSLAMAXIDs.put(l.getServer(), slowEntries);
    		}
    		
    		slowEntries.add(txn.getId());
    		
    		if(count >= Integer.parseInt(alertDef.getAttribute("checkval"))){
    			AlertQueue alert = new AlertQueue(alertDef);
    			ReportGenerator reportGenerator = new ReportGenerator();
    			BusinessTransactionsSLAMAXReportImpl report = new BusinessTransactionsSLAMAXReportImpl();
    			synchronized (report){
    				report.insertEntries(slowEntries);
        			alert.setMessage(reportGenerator.getHTMLReportForEmail("BusinessTranasactionsSLAMAX"));
        			report.deleteEntries(slowEntries);
        			slowEntries.clear();
    			}
    			
    			btxSLAMAXCount.put(l.getServer(),0L);
    			
    			AlertQueueManager.getInstance().create(alert);
    		}
    	}
    }
	
	/**
	 * Returns false when no server is found under that name.
	 */
	private boolean isDotNet(String serverName){
		boolean isDotNet = false;
		ServerInfo server = serverDao.findServer(serverName);
		if(server !=null){
			isDotNet = ".Net".equals(server.getType());
		}
		return isDotNet;
	}
	
	/**
	 * Average-SLA counterpart: it uses meetingSlaAvg together with its own counter and id set,
	 * reset separately from the MAX ones.
	 */
	private void addBusinessTransactionSLAAVGAlertQueue(TransactionDef.TransactionList l,BusinessTransaction txn){
    	
    	AlertDefinition alertDef = alertDefinitionDao.getServerDef(UserService.getInstance().getUserId(""),
    			"BUSINESS_TXN_ALERT_SLA_AVG", l.getServer());
    	
    	if(alertDef != null && alertDef.getStatus().equalsIgnoreCase("ACTIVE") && txn.getMeetingSlaAvg() == 1){
    		Long count = btxSLAAVGCount.get(l.getServer());
    		
    		if(null == count){
    			count = 0L;
    		}
    		
    		btxSLAAVGCount.put(l.getServer(), ++count);
    		
    		HashSet slowEntries = (HashSet)btxSLAAVGIDs.get(l.getServer());
    		
    		if(slowEntries == null){
    			slowEntries = new HashSet();
    			btxSLAAVGIDs.put(l.getServer(), slowEntries);
    		}
    		
    		slowEntries.add(txn.getId());
    		
    		if(count >= Integer.parseInt(alertDef.getAttribute("checkval"))){
    			AlertQueue alert = new AlertQueue(alertDef);
    			ReportGenerator reportGenerator = new ReportGenerator();
    			BusinessTransactionsSLAAVGReportImpl report = new BusinessTransactionsSLAAVGReportImpl();
    			synchronized (report){
    				report.insertEntries(slowEntries);
        			alert.setMessage(reportGenerator.getHTMLReportForEmail("BusinessTranasactionsSLAAVG"));
        			report.deleteEntries(slowEntries);
        			slowEntries.clear();
    			}
    			btxSLAAVGCount.put(l.getServer(),0L);
    			
    			AlertQueueManager.getInstance().create(alert);
    		}
    	}
    }
	
	
	
}
