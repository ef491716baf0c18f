/*
 * Runs as a Quartz job that samples this JVM and server and writes each run's measurements to the
 * monitoring store. These cover heap, CPU, queue, throughput and HTTP error figures, system and
 * network call counters, and OS, heap-pool, data source and sensor data. Each stage sits in its
 * own try block, so a failure only adds a message to the error list, and that list decides whether
 * the run is reported as executed or failed. Static fields carry state between runs: heap-dump
 * limits, the cached host name and IP-port set, and counters that schedule IntelliCheck and detect
 * a hung server.
 */
package com.telmezo.monitor;

import com.telmezo.aop.shared.HttpContextManager;
import com.telmezo.aop.shared.HttpResponseContext;
import com.telmezo.aop.shared.HttpResponseManager;
import com.telmezo.aop.shared.SocketManager;
import com.telmezo.aop.shared.SystemCallCounterManager;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.http.reponse.HttpResponseDao;
import com.telmezo.http.reponse.HttpResponseDaoImpl;
import com.telmezo.jvm.HeapDumpService;
import com.telmezo.jvm.service.DataCollectionService;
import com.telmezo.monitor.dao.MonitorDataDao;
import com.telmezo.monitor.dao.MonitorDataDaoImpl;
import com.telmezo.profiling.dao.IntellitraceErrorsDao;
import com.telmezo.profiling.dao.IntellitraceErrorsDaoImpl;
import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.server.service.DataSourceService;
import com.telmezo.server.service.IntelliCheckService;
import com.telmezo.server.service.OSHistoryMonitorService;
import com.telmezo.server.service.SensorsMonitorService;
import com.telmezo.server.service.ServerHungActionService;
import com.telmezo.server.service.ThroughputService;
import com.telmezo.server.service.bean.DataSourceInfo;
import com.telmezo.services.ServiceStatusManager;
import com.telmezo.utils.Log;
import com.telmezo.utils.ServiceLocator;
import com.telmezo.wltune.ServerStats;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ApplicareAgentJob implements Job {
	
	private static MonitorDataDao monitorDataDao = new MonitorDataDaoImpl();
	/**
	 * Unlike the other fields, this is an instance field, so the memory pool list is fetched again
	 * for each job instance.
	 */
	private List<MemoryPoolMXBean> mempoolsmbeans = ManagementFactory.getMemoryPoolMXBeans();
	private static MemoryMXBean memorymbean = ManagementFactory.getMemoryMXBean();
	/**
	 * Both are read once, when the class loads; a missing dump percentage disables automated heap
	 * dumps.
	 */
	private static String dumpHeapPerc = System.getProperty("applicare.dumpheap.perc");
	private static String maxHeapDumps = System.getProperty("applicare.dumpheap.maxcount");
	/**
	 * Counts successful automated dumps; lastHeapDumpTime holds the end of the last one in epoch
	 * milliseconds, and its starting value of zero lets the first dump through.
	 */
	private static int dumpCount = 0;
	private static long lastHeapDumpTime = 0;
	private static int monitor_run_count = 0;
	/**
	 * queueSize and throughput_to_check_hung are copied from the monitor-data stage for the hung
	 * check at the end of execute; prev_queue_size holds the queue size of the run before.
	 */
	private static int queueSize = 0;
	private static int prev_queue_size = 0;
	private static double throughput_to_check_hung = 0;
	private static boolean first_run = true;
	/**
	 * Counts consecutive runs judged stuck; stuck_threshold is how many are needed before hung
	 * actions fire, and it grows by 10 after each firing.
	 */
	private static int stuck = 0;
	private static int stuck_threshold = 5;
	/**
	 * Counts how often hung actions have fired; they fire at most four times while the class stays
	 * loaded.
	 */
	private static int detector_run_count = 0;
	private static DataCollectionService dataCollectionService = new DataCollectionService();
	private static DataSourceService dataSourceServiceImpl = ServiceFactory.getDataSourceService();
	private static SensorsMonitorService sensorsMonitorService = new SensorsMonitorService();
	private static IntelliCheckService intelliCheckService = new IntelliCheckService();
	private static ServerHungActionService serverHungActionService = new ServerHungActionService();
	private static OSHistoryMonitorService osHistoryMonitorService = new OSHistoryMonitorService();
	private static String localHost = null;
	private static Set<String> convertedIpPorts = new HashSet<String>();

	boolean intelliCheckPermission = false;
	boolean blackboxPermission	= false;
	
	
	/* (non-Javadoc)
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		Log.debug("Running Applicare Monitor Job");
		ArrayList<String> errors = new ArrayList<String>();
		Date now = new Date();
		
		try{
			MemoryUsage usage = memorymbean.getHeapMemoryUsage();
			double throughput = ThroughputService.getThroughput();
			double art = HttpContextManager.getART();
			int errorsCount = HttpContextManager.getHttpErrors();
			
			try{
				HttpResponseContext[] codesCache=(HttpResponseContext[]) HttpResponseManager.getInstnace().getCollection();
				
				// Each non-null cached response whose code is not 500 adds one to the error count
				// sent with this run's monitor data.
				if(codesCache != null && codesCache.length > 0){
					for(HttpResponseContext hrc: codesCache ){
						if(hrc != null && hrc.getCode() != 500){
							errorsCount++;
						}
					}

					String currentServerName = ServerRuntimeService.getApplicareServerName();

					HttpResponseDao dao = new HttpResponseDaoImpl();
					// All cached responses are stored, but only those with a code other than 500
					// are also written as errors below.
					dao.insert(codesCache,currentServerName);
										
					IntellitraceErrorsDao errorsDao = new IntellitraceErrorsDaoImpl();
					
					for(HttpResponseContext resContext: codesCache){
						if(resContext != null && resContext.getCode() != 500){
							errorsDao.insertHttpError(resContext,currentServerName);
						}
					}
					// only the entries written above; responses recorded meanwhile stay for the next run
					synchronized (HttpResponseManager.class) {
						HttpResponseManager.collections.removeAll(Arrays.asList(codesCache));
					}
				}

			} catch ( Exception e){
				Log.error("Failed to execute HttpErrorContextWriterJob ", e);
			}
			
			long usedHeap = usage.getUsed();
			// On this VM, used heap becomes Nursery plus Old Space use when that sum is larger;
			// for example, heap used 300 MB with Nursery 100 MB and Old Space 250 MB gives 350 MB.
			if(com.telmezo.jvm.domain.MemoryUsage.getVM().equals(com.telmezo.jvm.domain.MemoryUsage.BEA)) {
				long nursery = 0;
				long old = 0;
				long used;
				for (MemoryPoolMXBean poolMXBean : mempoolsmbeans) {
					used = poolMXBean.getUsage().getUsed();	
					if (poolMXBean.getName().indexOf("Nursery") > -1)
						nursery = used;
					else if (poolMXBean.getName().indexOf("Old Space") > -1)
						old = used;
					
					if (nursery + old > usedHeap)
						usedHeap = nursery + old;
				}
			}
			int cpuUtilization = 0;
			try{
				// If CPU collection fails, the row is still inserted with 0 CPU, but the run is
				// reported as failed.
				cpuUtilization = ServerStats.getInstance().getCPUUtilization();
			}catch(Throwable e){
				errors.add("Failed to collect cpu utilization info" + e.getMessage());
				Log.error("Failed to collect cpu utilization info.", e);
			}
			
			monitorDataDao.insert(ServerRuntimeService.sessionId , now, usedHeap, usage.getCommitted() - usedHeap, cpuUtilization, MonitorHelper.getQueueSize(), throughput, art, errorsCount);
			Log.info("Inserted monitor data");
			
			// Reached only after the insert succeeds; otherwise the hung check uses the values
			// left by an earlier run.
			queueSize = MonitorHelper.getQueueSize();
			throughput_to_check_hung = throughput;
		
		}catch(Throwable e){
			errors.add("Failed to insert monitor data. " + e.getMessage());
			Log.error("Failed to insert monitor data. ", e);
		}

		try{
			List<SystemCallCounterManager.Counter> list = SystemCallCounterManager.getInstance().getCounters();
			Log.debug("Inserting system call data......... " + list.size());
			monitorDataDao.insertSysCounter(list);
						
			try {
				// The host name is resolved once and cached; when resolution fails, the loopback
				// address is cached instead.
				if (localHost == null) {
					InetAddress addr = InetAddress.getLocalHost();
					localHost = addr.getHostName();//resolve to the hostname if possible, otherwise its ip addr
					if (localHost == null)
						localHost = addr.getHostAddress();
			 	}
			} catch (Exception e) {
				Log.error("Failed to resolve localhost to a host name or ip address", e);
				localHost = "127.0.0.1";
			}
			
			List<SocketManager.SocketStat> slist = SocketManager.getCounters();
			Log.debug("Inserting network call data......... " + slist.size());
			monitorDataDao.insertNetworkCounter(slist);
			
			Set<String> ipPorts = SocketManager.getServerIpPorts();
			// Mappings are rewritten only when the number of server IP-port pairs changes, so a
			// set of the same size with different entries is not written again.
			if (ipPorts.size() != convertedIpPorts.size()) { // this should result in setting this at first run
				convertedIpPorts.clear();
				for (String s : ipPorts)
					convertedIpPorts.add(s);
				Log.debug("Inserting network IP Port mappings......... " + convertedIpPorts.size());
				monitorDataDao.insertIpPortMappings(ServerRuntimeService.getApplicareServerName(), convertedIpPorts);
			}
			
		}catch(Throwable e){
			errors.add("Failed to insert system call data. " + e.getMessage());
			Log.error("Failed to insert system call. ", e);
		}
		
		try {
			osHistoryMonitorService.insertValues(ServerRuntimeService.sessionId, now);
			Log.info("Inserted data for OS History");
		} catch (Throwable e) {
			errors.add("Failed to insert OS History data. " + e.getMessage());
			Log.error("Failed to insert OS History data. ", e);			
		}
		
		try{
			// The data source is set on every run, before insertValues needs it.
			dataCollectionService.setDataSource(ServiceLocator.getInstance().getDataSource());
			dataCollectionService.insertValues(ServerRuntimeService.sessionId , now);
			Log.info("Inserted heap usage data");
		}catch(Throwable e){
			errors.add("Failed to insert heap usage data. " + e.getMessage());
			Log.error("Failed to insert heap usage data. ", e);
		}
		
		try{
			List<DataSourceInfo> list = dataSourceServiceImpl.getDataSourceInfo();
			// A null list skips the insert without counting as an error.
			if(list != null){
				monitorDataDao.insertDBMonitoringData(list,ServerRuntimeService.getApplicareServerName());
				Log.info("Inserted db monitoring data");
			}
		}catch(Throwable e){
			errors.add("Failed to insert db monitoring data. " + e.getMessage());
			Log.error("Failed to insert db monitoring data. ", e);
		}
		
		try{
			doAutomatedDumps();
		}catch(Throwable e){
			errors.add("Automated heap dumps failed. " + e.getMessage());
			Log.printStacktrace(e);
		}
		
		try{
			sensorsMonitorService.doCollectionForSensors(ServerRuntimeService.getApplicareServerName(),now);
		}catch(Throwable e){
			errors.add("Sensors are failed. " + e.getMessage());
			Log.printStacktrace(e);
		}
		
		if(errors.size() != 0){
			// Messages are joined with ", " after each one; for example, two errors A and B give
			// "A, B, ".
			String msg = "";
			for(String e: errors){
				msg +=  e+ ", ";
			}
			Log.info("Applicare agent job error: " + msg);
			ServiceStatusManager.getInstance().failed("Applicare Monitor", msg);
		}else{
			Log.debug("Inserting success message");
			ServiceStatusManager.getInstance().executed("Applicare Monitor");
		}
		
		
		try {
			intelliCheckPermission = true;
			// The counter starts at 0 and is incremented after the check, so IntelliCheck first
			// runs on the 11th execution and then on every 10th (21st, 31st and so on); the count
			// passed in is always 10.
			if (monitor_run_count == 10 && intelliCheckPermission ) {
				intelliCheckService.runIntelliCheck(ServerRuntimeService.getApplicareServerName(), monitor_run_count,intelliCheckPermission);
				monitor_run_count = 0;
			} 

			monitor_run_count++;
		} catch (Throwable e) {
			Log.printStacktrace(e);
		}

		try {
			blackboxPermission	= true;
			// A run counts as stuck when the queue has grown since the previous run and throughput
			// is below 5% of the queue, e.g. a queue going from 80 to 100 with throughput 4 (under
			// 5); the first run only records a baseline.
			if (queueSize > prev_queue_size
					&& throughput_to_check_hung < (0.05 * queueSize)
					&& !first_run) {
				stuck++;
				// Hung actions fire at streaks of 5, then 15, 25 and 35, because each firing
				// resets the streak and adds 10 to the threshold.
				if (stuck >= stuck_threshold && detector_run_count < 4) {
					Log.logMessage("Server is Hung.");
					Log.logMessage("Hung Actions Bening Invoked.");
					serverHungActionService.serverHungActions(intelliCheckPermission, blackboxPermission);
					stuck = 0;
					stuck_threshold += 10;
					detector_run_count++;
				}

			} else
				stuck = 0;

			// The queue size becomes the baseline for the next run, and from then on runs can
			// count as stuck.
			prev_queue_size = queueSize;
			first_run = false;

		} catch (Throwable e) {
			Log.printStacktrace(e);
		}

		
		Log.info("Successfully completed agent job");
	}
	
	/**
	 * Creates an automated heap dump
	 * 
	 * If dumpHeapPerc property is set appropriately, once the ratio of free heap to max heap is lower than dumpHeapPerc%, 
	 * a memory dump is created.
	 * Subsequent dumps are prevented for 10 minutes after automated dump.
	 */
	private void doAutomatedDumps() {
// Nothing happens unless applicare.dumpheap.perc is set; a non-numeric value makes parseDouble
// below throw, and the run records the failure.
if(dumpHeapPerc==null)
	return;
// lastHeapDumpTime is set only by a successful dump, so failed attempts do not start this wait.
if(lastHeapDumpTime + 600000 >System.currentTimeMillis())
	return;

		MemoryUsage heap = memorymbean.getHeapMemoryUsage();
		// Free heap as a percentage of max; for example, max 1000 MB with 950 MB used gives 5.0,
		// which is below a setting of 10 and triggers a dump.
		double ratio = 100d * ((double)(heap.getMax() - heap.getUsed())/heap.getMax());
		if (ratio < Double.parseDouble(dumpHeapPerc)) {
			
			// Falls back to two dumps when applicare.dumpheap.maxcount is missing or is not an
			// integer.
			int maxCount = 2;
			try {
				maxCount = Integer.parseInt(maxHeapDumps);
			}catch(Exception e){
			}
			if (dumpCount < maxCount) {
				System.out.println("[Applicare] Starting automated heap dump. Free heap percentage "+ ratio);
				Log.logMessage("[Applicare] Starting automated heap dump. Free heap percentage "+ ratio);
				
				String fileName = HeapDumpService.dumpHeap();
				// A null file name leaves the count and timestamp unchanged, so the dump is tried
				// again on the next run.
				if (fileName != null) {
					System.out.println("[Applicare] Automated heap dump created in "+ fileName);
					dumpCount++;
					lastHeapDumpTime = System.currentTimeMillis();
				} else {
					System.out.println("[Applicare] Automated heap dump failed. Heap dumps not supported by the JVM");
					Log.logMessage("[Applicare] Automated heap dump failed. Heap dumps not supported by the JVM");
				}
			}
		}
		
	}

}
