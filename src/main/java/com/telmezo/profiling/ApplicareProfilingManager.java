/*
 * Loads business transaction and alert definitions into the shared AOP managers and builds the
 * Java method pointcut aspect. On the admin server it also pushes definition reloads to the other
 * running servers and pulls transaction summaries back from them through the agent dashboard URL.
 * One lazily created instance holds the DAOs, an XStream reader limited to a few types, and the
 * latest system-wide summary. start() loads definitions first and then, on the admin server only,
 * schedules the recurring jobs. refreshBusinessTxnCache() replaces the SystemBusinessTransaction
 * snapshot that getSystemBusinessTransaction() hands out, which is null until the first refresh.
 */
package com.telmezo.profiling;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.alerts.dao.AlertDefinitionDao;
import com.telmezo.alerts.dao.AlertDefinitionDaoImpl;
import com.telmezo.alerts.definitions.AlertDefinition;
import com.telmezo.aop.shared.ApplicareAopManager;
import com.telmezo.aop.shared.BusinessTxnContext;
import com.telmezo.aop.shared.HttpContextManager;
import com.telmezo.aop.shared.SqlContextManager;
import com.telmezo.aop.shared.WebServiceManager;
import com.telmezo.aop.shared.domain.AlertDef;
import com.telmezo.aop.shared.domain.BTDefinition;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.data.DataCleanupJob;
import com.telmezo.jvm.writer.ServerConnectionInfoWriter;
import com.telmezo.login.TokenManager;
import com.telmezo.monitor.MonitorAvgDataCollectorJob;
import com.telmezo.profiling.aspects.AspectDefinitionFactory;
import com.telmezo.profiling.aspects.JavaBusinessTxnAspect;
import com.telmezo.profiling.dao.AspectDao;
import com.telmezo.profiling.dao.AspectDaoImpl;
import com.telmezo.profiling.dao.BusinessTxnDao;
import com.telmezo.profiling.dao.BusinessTxnDaoImpl;
import com.telmezo.profiling.domain.ApplicareAspect;
import com.telmezo.profiling.job.BusinessTxnCleanupJob;
import com.telmezo.profiling.job.BusinessTxnCollectorJob;
import com.telmezo.profiling.job.BusinessTxnMonitorJob;
import com.telmezo.profiling.job.EventsCalendarJob;
import com.telmezo.profiling.job.IntelliTraceCollectorJob;
import com.telmezo.startup.StartApplicare;
import com.telmezo.utils.Authorization;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;

public class ApplicareProfilingManager implements IApplicareProfilingManager {

	private static final String JOB_GROUP = "applicareProfilingManagerJob";
	/**
	 * Created on the first getInstance() call, not when the class loads.
	 */
	private static ApplicareProfilingManager instance;
	
	private BusinessTxnDao businessTxnDao = new BusinessTxnDaoImpl();
	private AspectDao aspectDao = new AspectDaoImpl();
	/**
	 * Whole-system snapshot rebuilt by refreshBusinessTxnCache(); it stays null until that method
	 * has run at least once on the admin server.
	 */
	private SystemBusinessTransaction systemBusinessTransaction;
	/**
	 * Reads the summary XML returned by each remote agent; its type permissions and attribute
	 * mapping are set in the constructor.
	 */
	private XStream xstream = new XStream(new DomDriver());
	
	private ApplicareProfilingManager(){
		// Starts from deny-all, then allows only nulls, primitives, String, the three list types
		// and BusinessTxnDomain. A payload naming any other class makes fromXML throw, and
		// refreshBusinessTxnCache catches that for each server.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] {
				String.class,
				List.class,
				ArrayList.class,
				java.util.LinkedList.class,
				BusinessTxnDomain.class
		});
		// The root list element is read as "items", and String, long, int and boolean fields are
		// read from XML attributes rather than child elements, so the agent's reply must use that
		// shape.
		xstream.alias("items", List.class);
		xstream.useAttributeFor(String.class);
		xstream.useAttributeFor(long.class);
		xstream.useAttributeFor(int.class);
		xstream.useAttributeFor(boolean.class);
	}
	
	public static ApplicareProfilingManager getInstance(){
		if(instance == null){
			instance = new ApplicareProfilingManager();
		}
		return instance;
	}
	
	public void start(){
		Log.info("Starting Applicare Profiling Manager");
		// Client id 0 is passed on startup; definitions are loaded before the jobs that use them
		// are scheduled.
		updateProfilingDefs(0);
		updateHttpErrorCode();
		if(ServerRuntimeService.getInstance().isAdmin()) scheduleJob();
		Log.info("Started Applicare Profiling Manager");
	}

	/**
	 * Applies the property applicare.httpErrorCode, the lowest HTTP status recorded as an error
	 * response (0, every status, when unset or not a number).
	 */
	public void updateHttpErrorCode() {
		String code = ApplicareProperties.get(ApplicareProperties.PR_HTTP_ERROR_CODE);
		try {
			HttpContextManager.httpErrorCode = code == null || code.trim().length() == 0 ? 0 : Integer.parseInt(code.trim());
		} catch (NumberFormatException e) {
			Log.warn("Invalid http error code " + code);
			HttpContextManager.httpErrorCode = 0;
		}
	}

	public SystemBusinessTransaction getSystemBusinessTransaction() {		
		return systemBusinessTransaction;
	}
	
	/**
	 * Reloads every definition set the agent needs: business transaction definitions (all servers
	 * on the admin, otherwise only this server's), then web service and SQL alert thresholds. Each
	 * set replaces the previous map wholesale. On the admin server it finishes by asking every
	 * running server to reload too.
	 */
	public void updateProfilingDefs(int clientId){
		
		//Business transaction profiling
		List<BTDefinition> definitions = businessTxnDao.getAllDefinitions(clientId, ServerRuntimeService.getInstance().isAdmin()?"ALL":ServerRuntimeService.getCurrentServerName());
		ApplicareAopManager.getInstance().getBusinessTxnContextManager().setDefinitions(definitions);
		
		
		//get web service alerts
		AlertDefinitionDao alertDefinitionDao = new AlertDefinitionDaoImpl();
		List<AlertDefinition> all = alertDefinitionDao.getAllExternalWebServiceAlerts();
		
		
		List<AlertDef> definitionDomainList = new ArrayList<AlertDef>();
		// Keyed by the alert's property, in insertion order; if two alerts share a property, the
		// later one replaces the earlier one's value.
		Map<String, AlertDef> alertMap = new LinkedHashMap<String, AlertDef>();
		for (AlertDefinition alertDefinition : all) {
			AlertDef webServiceAlertDefinition = new AlertDef();
			webServiceAlertDefinition.setId(alertDefinition.getId());
			webServiceAlertDefinition.setCheckVal(alertDefinition.getCheckVal());
			webServiceAlertDefinition.setCondition(alertDefinition.getCondition());
			webServiceAlertDefinition.setInterval(alertDefinition.getInterval());
			webServiceAlertDefinition.setName(alertDefinition.getName());
			alertMap.put(alertDefinition.getProperty(), webServiceAlertDefinition);
		}
		
		WebServiceManager.setWebServiceAlertDefinitionMap(alertMap);
		
		//get external sql alerts
		all = alertDefinitionDao.getAllSQLAlerts();
		
		
		definitionDomainList = new ArrayList<AlertDef>();
		Map<String, AlertDef> sqlAlertMap = new LinkedHashMap<String, AlertDef>();
		for (AlertDefinition alertDefinition : all) {
			AlertDef sqlAlertDefinition = new AlertDef();
			sqlAlertDefinition.setId(alertDefinition.getId());
			sqlAlertDefinition.setCheckVal(alertDefinition.getCheckVal());
			sqlAlertDefinition.setCondition(alertDefinition.getCondition());
			sqlAlertDefinition.setInterval(alertDefinition.getInterval());
			sqlAlertDefinition.setName(alertDefinition.getName());
			// Unlike web service keys, SQL alert keys are trimmed, so a property with surrounding
			// spaces still matches; a null property throws here and aborts the rest of the reload.
			sqlAlertMap.put(alertDefinition.getProperty().trim(), sqlAlertDefinition);
		}
		
		SqlContextManager.setAlertDefMap(sqlAlertMap);
		// The isAdmin guard keeps non-admin servers from broadcasting to others.
		if(ServerRuntimeService.getInstance().isAdmin()) deployToRemoteServers();
	}
	
	/**
	 * Rebuilds the single "Java Business Transactions" aspect from every "Java" definition across
	 * all servers. It deletes the stored aspect when no method patterns exist, and otherwise
	 * inserts it. Either way it then redeploys all aspects so the change takes effect.
	 */
	public void updateJavaTxnDefinition(int clientId){
		
		//Java Method profiling
		List<BTDefinition> definitions = businessTxnDao.getAllDefinitions(clientId, "ALL");
		StringBuilder exp = new StringBuilder();
		for (BTDefinition def : definitions) {
			if(def.getType().equals("Java")){
				for (BTDefinition.JavaPattern pattern : def.getMethods()) {
					// Patterns are OR-ed, so com.x.Foo.bar and com.x.Baz.qux give "execution( *
					// com.x.Foo.bar(..)) || execution( * com.x.Baz.qux(..))". The type test is an
					// exact, case-sensitive match on "Java".
					if(exp.length()>0)exp.append(" || ");
					exp.append("execution( * ").append(pattern.getClassName()).append(".").append(pattern.getMethodName()).append("(..))");
				}
			}
		}
		
		String expression = exp.toString();
		//get java aspect 
		ApplicareAspect aspect = new ApplicareAspect();
		aspect.setType("Java Business Transactions");
		aspect.setName("Java Business Transactions");
		JavaBusinessTxnAspect methodProfilingAspect = (JavaBusinessTxnAspect)AspectDefinitionFactory.getAspectDefinition("Java Business Transactions");
		methodProfilingAspect.setExpression(expression);
		aspect.setDefinition(methodProfilingAspect.getAspectDefinition());
		
		// An empty expression means no Java patterns remain, so the stored aspect is removed
		// instead of inserting one with no pointcut.
		if(expression==null || expression.trim().length()==0) {
			aspectDao.delete(aspect);
		}
		else		
			aspectDao.insert(aspect);

		// Redeploy runs in both branches, so a deletion also takes effect.
		ApplicareAspectManager.getInstance().redeployAspects();
	}
	
	private void deployToRemoteServers(){
		Collection<ServerInfo> runningServers = ServerRuntimeService.getInstance().getRunningServers();
		for (ServerInfo s : runningServers) {
			// Each server is told to reload its definitions through the agent dashboard,
			// authenticated with the shared server token; a failing server is logged and the loop
			// moves on to the next one.
			String url = s.getUrl()+"/applicare_agent/dashboard?q=btxnUpdateDefinitions&token="+TokenManager.SERVER_SECRET_TOKEN;
			try {
				URLUtil.getInstance().getPage(url);
			} catch (Exception e1) {
				Log.error("Failed to update Business Transaction definitions for server "+s.getName()+", "+e1.getMessage());
			}
		}
	}

	/**
	 * Registers six recurring jobs. Each one is scheduled only when looking up a trigger of that
	 * name in the group returns null, so jobs already found are skipped. All steps share one try
	 * block, so a SchedulerException stops the remaining jobs from being scheduled and is only
	 * printed.
	 */
	private void scheduleJob(){
		Scheduler scheduler = StartApplicare.scheduler;
		
		try {
			//check if job scheduled, if not, schedule it
			Trigger preTrigger = scheduler.getTrigger("BusinessTxnPollingJob", "applicareProfilingManagerJob");
			
			if(preTrigger==null){    //not scheduled, schedule it now
				JobDetail detail = new JobDetail(
						"BusinessTxnPollingJob",
						"applicareProfilingManagerJob", 
						BusinessTxnMonitorJob.class);
				
				// Repeats every 30 seconds starting now; the collector below starts 15 seconds
				// later, which offsets the two 30-second jobs.
				Trigger trigger = TriggerUtils.makeSecondlyTrigger(30);
				trigger.setName("BusinessTxnPollingJob");
				trigger.setStartTime(new Date());
				
				scheduler.scheduleJob(detail, trigger);
			}
			
			//Start job to collect business transaction data/stats
			preTrigger = scheduler.getTrigger("BusinessTxnCollectorJob", "applicareProfilingManagerJob");			
			if(preTrigger==null){    //not scheduled, schedule it now
				JobDetail detail = new JobDetail(
						"BusinessTxnCollectorJob",
						"applicareProfilingManagerJob", 
						BusinessTxnCollectorJob.class);
				
				Trigger trigger = TriggerUtils.makeSecondlyTrigger(30);
				trigger.setName("BusinessTxnCollectorJob");
				trigger.setStartTime(new Date(System.currentTimeMillis()+15*1000));
				
				scheduler.scheduleJob(detail, trigger);
			}
			
			//Start job to cleanup old business transaction data
			preTrigger = scheduler.getTrigger("BusinessTxnCleanUpJob", "applicareProfilingManagerJob");			
			if(preTrigger==null){    //not scheduled, schedule it now
				JobDetail detail = new JobDetail(
						"BusinessTxnCleanUpJob",
						"applicareProfilingManagerJob", 
						BusinessTxnCleanupJob.class);
				
				// Cleanup repeats every 48 hours.
				Trigger trigger = TriggerUtils.makeHourlyTrigger(48);
				trigger.setName("BusinessTxnCleanUpJob");
				trigger.setStartTime(new Date());
				
				scheduler.scheduleJob(detail, trigger);
			}
			
			//Start job to delete data older than the auto delete setting
			preTrigger = scheduler.getTrigger("DataCleanupJob", "applicareProfilingManagerJob");
			if(preTrigger==null){    //not scheduled, schedule it now
				JobDetail detail = new JobDetail(
						"DataCleanupJob",
						"applicareProfilingManagerJob", 
						DataCleanupJob.class);
				
				// Runs once a day, the first time ten minutes after start.
				Trigger trigger = TriggerUtils.makeHourlyTrigger(24);
				trigger.setName("DataCleanupJob");
				trigger.setStartTime(new Date(System.currentTimeMillis()+10*60*1000));
				
				scheduler.scheduleJob(detail, trigger);
			}
			
			//start IntelliTrace collector job
			preTrigger = scheduler.getTrigger("IntelliTraceCollectorJob", "applicareProfilingManagerJob");			
			if(preTrigger==null){    //not scheduled, schedule it now
				JobDetail detail = new JobDetail(
						"IntelliTraceCollectorJob",
						"applicareProfilingManagerJob", 
						IntelliTraceCollectorJob.class);
				
				// Interval in minutes, defaulting to 1; a property value that is not an integer is
				// ignored and the default is kept.
				int delay = 1;
				if(ApplicareProperties.get("applicare.intelliTrace_collector_delay")!=null){
					try{
						delay = Integer.parseInt(ApplicareProperties.get("applicare.intelliTrace_collector_delay"));
					}catch(NumberFormatException e){					
					}
				}
				
				Trigger trigger = TriggerUtils.makeMinutelyTrigger(delay);
				trigger.setName("IntelliTraceCollectorJob");
				trigger.setStartTime(new Date(System.currentTimeMillis()+15*1000));
				
				scheduler.scheduleJob(detail, trigger);
			}
			
			//start EventsCalendarJob to collect deployments and server events
			preTrigger = scheduler.getTrigger("EventsCalendarJob", "applicareProfilingManagerJob");			
			if(preTrigger==null){    //not scheduled, schedule it now
				JobDetail detail = new JobDetail(
						"EventsCalendarJob",
						"applicareProfilingManagerJob", 
						EventsCalendarJob.class);
				
				// Repeats every 30 minutes, starting now.
				Trigger trigger = TriggerUtils.makeMinutelyTrigger(30);
				trigger.setName("EventsCalendarJob");
				trigger.setStartTime(new Date());
				
				scheduler.scheduleJob(detail, trigger);
			}
			
			//start MonitorAvgDataCollectorJob to collect monitor average data
			preTrigger = scheduler.getTrigger("MonitorAvgDataCollectorJob", "applicareProfilingManagerJob");			
			if(preTrigger==null){    //not scheduled, schedule it now
				JobDetail detail = new JobDetail(
						"MonitorAvgDataCollectorJob",
						"applicareProfilingManagerJob", 
						MonitorAvgDataCollectorJob.class);
				
				Trigger trigger = TriggerUtils.makeSecondlyTrigger(30);
				trigger.setName("MonitorAvgDataCollectorJob");
				// Starts 20 seconds out, after the 15-second offset used by the collector jobs.
				trigger.setStartTime(new Date(System.currentTimeMillis()+20000));
				
				scheduler.scheduleJob(detail, trigger);
			}
			
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the context manager's current array into a new list, so callers can change the list
	 * without touching the manager; an empty array gives an empty list.
	 */
	public List<BusinessTxnContext> getBusinessTransactions() {
		BusinessTxnContext[] arr = ApplicareAopManager.getInstance().getBusinessTxnContextManager().getCollection();
		List<BusinessTxnContext> list = new ArrayList<BusinessTxnContext>();
		
		for(int i=0;i<arr.length;i++){
			list.add(arr[i]);
		}
		return list;
	}
	
	public List<BusinessTxnDomain> getBusinessTxnDomains(){
		ArrayList<BusinessTxnDomain> list = new ArrayList<BusinessTxnDomain>();
		List<BusinessTxnContext> txns = getBusinessTransactions();
		// Each context is snapshotted into a domain object that XStream can write; serverName is
		// left null.
		for (BusinessTxnContext txn : txns) list.add(new BusinessTxnDomain(txn));
		return list;
	}
	
	/**
	 * Admin-only: asks every known application server for its transaction summary, passing the
	 * eval authorisation flag along, and replaces the snapshot with the merged result keyed by
	 * server name.
	 */
	public void refreshBusinessTxnCache(){
		if(!ServerRuntimeService.getInstance().isAdmin()) return;
		boolean isEval = Authorization.getInstance().isAuthorizedForEval();
	
		Map<String, List<BusinessTxnDomain>> txnsByServer = new HashMap<String, List<BusinessTxnDomain>>();
		try{
			Map<String, String> appServers = ServerConnectionInfoWriter.getServerInfo();	
			
			for(Map.Entry<String, String> e: appServers.entrySet()){
				String xml;
				try{
					// Entries with a null name or URL are skipped.
					if(e.getKey()==null || e.getValue()==null) continue;
					// The token is masked in this log line; the real request on the next line
					// carries it.
					Log.logMessage("invoking refresh BTC on "+e.getValue()+"/applicare_agent/dashboard?q=btxnGetSummary&eval="+isEval+"&token=****", Log.DEBUG);
					xml = URLUtil.getInstance().getPage(e.getValue()+"/applicare_agent/dashboard?q=btxnGetSummary&eval="+isEval+"&token="+TokenManager.SERVER_SECRET_TOKEN);
					
					// A null or blank reply leaves that server out of the snapshot rather than
					// storing an empty list.
					if(xml!=null && xml.trim().length()>0){
						List<BusinessTxnDomain> list = (List<BusinessTxnDomain>)xstream.fromXML(xml);
						Log.logMessage("reading "+list.size()+" BT def entries", Log.DEBUG);
						txnsByServer.put(e.getKey(), list);
					}
				}catch(Exception ee){
					Log.logMessage("Failed to retrieve data from server. "+e.getValue()+" "+ee.getMessage(), Log.INFO);
					Log.printStacktrace(ee);
				}
			}
		}catch(Exception e){
			Log.logMessage("Failed to refresh system wide business transaction cache. "
					+e.getMessage(), Log.INFO);
			Log.printStacktrace(e);
		}
		
		// Runs even after an outer failure, so the snapshot is always replaced, possibly with an
		// empty map. Readers holding the previous object keep their view because the reference is
		// swapped, not mutated.
		systemBusinessTransaction = new SystemBusinessTransaction(txnsByServer);
	}
	
	/**
	 * Per-server summaries keyed by server name. On construction they are regrouped by transaction
	 * key, and a status is computed once for each key.
	 */
	public static class SystemBusinessTransaction {
		private Map<String, List<BusinessTxnDomain>> businessTxnsSystemCache = new HashMap<String, List<BusinessTxnDomain>>();
		private Map<String, List<BusinessTxnDomain>> txnsByName = new HashMap<String, List<BusinessTxnDomain>>();
		private Map<String, Integer> txnsStatusMap = new HashMap<String, Integer>();
		public Map<String, Integer> getTxnsStatusMap() {
			return txnsStatusMap;
		}
		
		/**
		 * The map is kept by reference, not copied. Example for one key across three servers: one
		 * entry failing SLA, one meeting SLA with count 0, and one with count 5 give failed=1,
		 * nohits=1, size 3, so status 0. Two failing plus the zero-count one give 3 of 3, so
		 * status -1. A failing entry counts as failed even with count 0, and zero-count entries
		 * with no failures still score 1.
		 */
		public SystemBusinessTransaction(Map<String, List<BusinessTxnDomain>> txns){
			businessTxnsSystemCache = txns;
			
			for(Map.Entry<String, List<BusinessTxnDomain>> e : businessTxnsSystemCache.entrySet()){
				for(BusinessTxnDomain b: e.getValue()){
					List<BusinessTxnDomain> l = txnsByName.get(b.getKey());
					if(l==null){
						l= new ArrayList<BusinessTxnDomain>();
						txnsByName.put(b.getKey(), l);
					}
					l.add(b);
				}
			}
			
			// status: 1 = all meeting SLA, -1 = every entry failed or had no hits, 0 = partly failed
			for(Map.Entry<String, List<BusinessTxnDomain>> e : txnsByName.entrySet()){
				int failed = 0;
				int nohits = 0;
				for(BusinessTxnDomain b: e.getValue()){
					if(!b.isMeetingSLA()){
						failed = failed+1;
					}else if(b.getCount()==0){
						nohits = nohits+1;
					}
				}
				txnsStatusMap.put(e.getKey(), failed==0?1:(failed+nohits)==e.getValue().size()?-1:0);
			}

		}
		
		/**
		 * Returns the full status map itself when the user may see every application, and an empty
		 * map when the user has no servers. Otherwise it recomputes statuses with the
		 * constructor's rule, using only servers whose names exactly match the user's list.
		 */
		public Map<String, Integer> getTxnsStatusMapBasedOnLoggedInUser(){
			Map<String, List<BusinessTxnDomain>> txnsByNameBasedOnUser = new HashMap<String, List<BusinessTxnDomain>>();
			Map<String, Integer> txnsStatusMapBasedUser = new HashMap<String, Integer>();
			
			if(Utils.loggedInUserCanAccessAllApplication()) return txnsStatusMap;
			
			List<String> loggedInUserServerNameList = Utils.getLoggedInUserServerNameList();
			if(loggedInUserServerNameList == null || loggedInUserServerNameList.size()<=0) return txnsStatusMapBasedUser;
			
			for(Map.Entry<String, List<BusinessTxnDomain>> e : businessTxnsSystemCache.entrySet()){
				String server = e.getKey();
				boolean canBeAdded = false;
				for(String s: loggedInUserServerNameList){
					if(s.equals(server)) {canBeAdded = true;break;}
				}
				
				if(canBeAdded){
					for(BusinessTxnDomain b: e.getValue()){
						List<BusinessTxnDomain> l = txnsByNameBasedOnUser.get(b.getKey());
						if(l==null){
							l= new ArrayList<BusinessTxnDomain>();
							txnsByNameBasedOnUser.put(b.getKey(), l);
						}
						l.add(b);
					}
				}
			}
			
			for(Map.Entry<String, List<BusinessTxnDomain>> e : txnsByNameBasedOnUser.entrySet()){
				int failed = 0;
				int nohits = 0;
				for(BusinessTxnDomain b: e.getValue()){
					if(!b.isMeetingSLA()){
						failed = failed+1;
					}else if(b.getCount()==0){
						nohits = nohits+1;
					}
				}
				txnsStatusMapBasedUser.put(e.getKey(), failed==0?1:(failed+nohits)==e.getValue().size()?-1:0);
			}
			return txnsStatusMapBasedUser;
		}
		
		/**
		 * Maps server name to that server's entry for the given transaction key. Servers without
		 * the key are absent, and if a server lists the key twice the later entry wins.
		 */
		public Map<String, BusinessTxnDomain> getContextsByName(String name){
			Map<String, BusinessTxnDomain> map = new HashMap<String, BusinessTxnDomain>();
			
			for(Map.Entry<String, List<BusinessTxnDomain>> e : businessTxnsSystemCache.entrySet()){
				for(BusinessTxnDomain b: e.getValue()){
					if(b.getKey().equals(name))	map.put(e.getKey(), b);
				}
			}
			
			return map;
		}
		
		
	}
	
	/**
	 * Flat copy of one business transaction's counters; the admin reads lists of these from agent
	 * XML, with simple-typed fields carried as attributes.
	 */
	public static class BusinessTxnDomain {
		private String key;
		private boolean meetingSLA;
		private int count;
		private long total;
		private long min;
		private long max;
		/**
		 * Not filled by the context constructor; it is set only through setServerName or from XML.
		 */
		private String serverName;
		
		public BusinessTxnDomain(){
			
		}
		
		/**
		 * Copies the counter values as they are now; later changes to the context are not
		 * reflected here.
		 */
		public BusinessTxnDomain(BusinessTxnContext context){
			this.key = context.getKey();
			this.meetingSLA = context.isMeetingSLA();
			this.count = context.getCount();
			this.total = context.getTotalTime();
			this.min = context.getMin();
			this.max = context.getMax();
		}
		
		public String getKey(){
			return key;
		}
		
		public void setKey(String key){
			this.key = key;
		}
		
		public boolean isMeetingSLA(){
			return meetingSLA;
		}

		public void setMeetingSLA(boolean meetingSLA) {
			this.meetingSLA = meetingSLA;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public long getTotal() {
			return total;
		}

		public void setTotal(long total) {
			this.total = total;
		}

		public long getMin() {
			return min;
		}

		public void setMin(long min) {
			this.min = min;
		}

		public long getMax() {
			return max;
		}

		public void setMax(long max) {
			this.max = max;
		}

		public String getServerName() {
			return serverName;
		}

		public void setServerName(String serverName) {
			this.serverName = serverName;
		}
		
		
	}
	
}
