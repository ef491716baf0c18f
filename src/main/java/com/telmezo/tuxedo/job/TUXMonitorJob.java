/*
 * Quartz job with two passes per run. First it reads Tuxedo performance logs for this server,
 * stores each entry and raises service-duration alerts. Then it polls each configured queue
 * owner's message queues, tags each queue row with the domain whose logged processes own it,
 * stores the stats and raises queue-size alerts. Domain handlers, pending alert handlers and
 * unacknowledged alert ids are static, so they carry over between runs. A final sweep over the
 * pending handlers runs even after a RuntimeException, queuing overdue failures and clearing
 * recovered services.
 */
package com.telmezo.tuxedo.job;

import com.telmezo.alerts.AlertQueueManager;
import com.telmezo.alerts.definitions.AlertDefinition;
import com.telmezo.alerts.domain.AlertQueue;
import com.telmezo.alerts.service.AlertDefinitionService;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.loganalyzer.domain.LogFile;
import com.telmezo.tuxedo.TuxManager;
import com.telmezo.tuxedo.dao.TuxDomainDaoImpl;
import com.telmezo.tuxedo.dao.TuxedoDao;
import com.telmezo.tuxedo.dao.TuxedoDaoImpl;
import com.telmezo.tuxedo.dao.TuxedoDomainDao;
import com.telmezo.tuxedo.domain.QueueMonitorInfo;
import com.telmezo.tuxedo.domain.TuxEntry;
import com.telmezo.tuxedo.domain.TuxQueuePollingStat;
import com.telmezo.tuxedo.domain.TuxQueueStats;
import com.telmezo.tuxedo.domain.TuxedoDomain;
import com.telmezo.tuxedo.parser.PerformanceStatsParser;
import com.telmezo.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class TUXMonitorJob implements Job {
	private static TuxedoDao tuxedoDao = new TuxedoDaoImpl();
	private static TuxedoDomainDao tuxedoDomainDao = new TuxDomainDaoImpl();
	/**
	 * Services that already matched an alert in this run. It is cleared at the start of execute,
	 * so a service is alerted at most once per run across all definitions.
	 */
	private Set<String> alertedServices = new HashSet<String>();
	private static List<TuxedoDomainHandler> domainHandlers = new ArrayList<TuxedoDomainHandler>();
	/**
	 * Keyed by service name. A handler either marks the service as at or under its threshold
	 * (success) or holds an AlertQueue that waits for its definition's interval before it is
	 * queued.
	 */
	private static Map<String, AlertHandler> alertStatuses = new HashMap<String, AlertHandler>();
	/**
	 * Maps a service name to the id returned by AlertQueueManager.create, kept until that service
	 * records a success.
	 */
	private static Map<String, String> notAcknowledgedAlerts = new HashMap<String, String>();
	
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try{
			Log.debug("Running TUX Monitor Job");
			alertedServices.clear();
			
			List<LogFile> list = tuxedoDao.getLogFiles(ServerRuntimeService.getApplicareServerName());
			
			// A failure in one log file is logged and the loop moves on, so the other files are
			// still parsed and alerted.
			for (LogFile logFile : list) {
				try {
					PerformanceStatsParser parser = new PerformanceStatsParser(logFile);
					parser.run();
					
					List<TuxEntry> entries = parser.getEntries();
					for (TuxEntry entry : entries) {
						TuxManager.getInstance().insert(entry);
					}
					
					sendServiceAlerts(entries);
				} catch (Exception e) {
					Log.error("Failed to monitor TUX log location: " + logFile.getPath(), e);
				}
			}
			
			Log.debug("Running QueueMonitor");
			List<QueueMonitorInfo> monitors = tuxedoDao.getQueueMonitors(ServerRuntimeService.getApplicareServerName());
			List<TuxedoDomain> domain = tuxedoDomainDao.getDomains();
			// Reassigns the static list to the same list that toTuxedoDomainHandler updated in
			// place. Each handler's process map is refreshed before queue rows are matched.
			domainHandlers = toTuxedoDomainHandler(domain);
			
			for (QueueMonitorInfo info : monitors) {
				QueueMonitor monitor = new QueueMonitor();
				TuxQueuePollingStat stat = monitor.run(info.getOwner());
				if (stat == null) {
					continue;
				}
				stat.setMid(info.getId());
				// A queue row gets the rl of the first domain whose process map holds its getLrpid
				// or getLspid value. Rows that match no domain are left as parsed.
				for(TuxQueueStats queueStats : stat.getStats()){
					for(TuxedoDomainHandler tuxedoDomainHandler : domainHandlers){
						if( tuxedoDomainHandler.processes.values().contains(queueStats.getLrpid()) || tuxedoDomainHandler.processes.values().contains(queueStats.getLspid())){
							queueStats.setRlDomain(tuxedoDomainHandler.getDomain().getRl());
							break;
						}
					}
				}
				tuxedoDao.insertQueueStats(stat);
				sendQueueAlerts(info, stat);
			}
			
			Log.debug("Completed TUX Monitor Job");
		}
		catch(RuntimeException e){
			Log.error("TUX job failed",e);
			e.printStackTrace();
		}
		// The sweep sits after the try block, so it runs even when monitoring failed. Keys are
		// gathered in toRemove and removed afterwards, because removing inside the keySet loop
		// would throw ConcurrentModificationException.
		Set<String> toRemove = new HashSet<String>();
		for (String s : alertStatuses.keySet()) {
			try{
				AlertHandler handler = alertStatuses.get(s);
				if(!handler.isSuccess()){
					Long diff = System.currentTimeMillis() - handler.getTime();
					// The interval is read as minutes. With interval "5", a pending handler is
					// queued once more than 300,000 ms have passed since its time. Until then it
					// waits, and a success recorded in a later run replaces it.
					if(diff > 1000 * 60 * Long.parseLong(handler.getAlertDefinition().getInterval())){
						String qid = AlertQueueManager.getInstance().create(handler.getAlertQueue());
						notAcknowledgedAlerts.put(s, qid);
						toRemove.add(s);
					}
				}
				else{
					toRemove.add(s);
					// If a recovered service's alert was already queued, that alert is passed to
					// markAlerts with false and forgotten.
					if( notAcknowledgedAlerts.containsKey(s)){
						String qid=notAcknowledgedAlerts.get(s);
						AlertQueueManager.getInstance().markAlerts(qid,false);
						notAcknowledgedAlerts.remove(s);
					}
				}
			}
			catch(NumberFormatException e){
				Log.printStacktrace(e);
			}
		}
		for (String s : toRemove) {
			alertStatuses.remove(s);
		}
	}
	
	
	/**
	 * Updates the static domainHandlers in place and returns it. For each domain on the current
	 * server, the handler with the same rl rereads its processes, or a new handler is created. A
	 * failed read is logged and the handler is kept. Handlers whose rl appears in no returned
	 * domain, on any server, are dropped.
	 */
	private List<TuxedoDomainHandler> toTuxedoDomainHandler(List<TuxedoDomain> domains) {
		for(TuxedoDomain domain : domains){
			if( domain.getServerName() != null && domain.getServerName().equals(ServerRuntimeService.getCurrentServerName())){
				boolean identified = false;
				for(TuxedoDomainHandler handler : domainHandlers){
					if( handler.getDomain().getRl().equals(domain.getRl()) ){
						identified = true;
						try{
							handler.readProcesses();
						}
						catch(Exception e){
							Log.printStacktrace(e);
						}
					}
				}
				if( !identified){
					TuxedoDomainHandler handler = new TuxedoDomainHandler(domain);
					try{
						handler.readProcesses();
					}
					catch(Exception e){
						Log.printStacktrace(e);
					}
					domainHandlers.add(handler);
				}
			}
		}
		List<TuxedoDomainHandler> tobeDeleted = new ArrayList<TuxedoDomainHandler>();
		for(TuxedoDomainHandler handler : domainHandlers){
			boolean toDelete = true;
			for(TuxedoDomain domain : domains){
				if( domain.getRl().equals(handler.getDomain().getRl()) ){
					toDelete = false;
				}
			}
			if(toDelete){
				tobeDeleted.add(handler);
			}
		}
		domainHandlers.removeAll(tobeDeleted);
		return domainHandlers;
	}
	
	/**
	 * Checks each entry against each active TUXEDO_SERVICE_ALERT definition whose server is "All"
	 * or the entry's log server, and whose service is "All Services" or the entry's service.
	 */
	private void sendServiceAlerts(List<TuxEntry> list) {
		if (list.size() == 0) {
			return;
		}
		
		List<AlertDefinition> defs = AlertDefinitionService.getInstance().getActiveBySubsystem("TUXEDO_SERVICE_ALERT");
		
		Log.debug("Number of service alerts: " + defs.size());
		for (AlertDefinition def : defs) {
			for (TuxEntry e : list) {
				if (alertedServices.contains(e.getService())) {
					continue;
				}
				
				if (!(def.getServer().equals("All") || def.getServer().equals(e.getLogServer()))) {
					continue;
				}
				if (!(def.getAttribute("service").equals("All Services") || def.getAttribute("service").equals(e.getService()))) {
					continue;
				}
				// The threshold is strict. With check value 2000, a duration of 2500 matches,
				// while 2000 records a success handler that replaces any pending one for the
				// service.
				int chkVal=Integer.parseInt(def.getCheckVal());
				if (e.getDuration() > chkVal) {
					Log.debug("Tux Service alert matched, alert " + def.getName());
					// A paused definition neither alerts nor marks the service. Otherwise the
					// service is marked for this run first, so its later entries are skipped even
					// when the put below does not happen.
					if (!AlertQueueManager.getInstance().shouldPause(def)) {
						alertedServices.add(e.getService());
						if(alertStatuses.containsKey(e.getService() ) ){
							AlertHandler handler =alertStatuses.get(e.getService());
							// A success recorded earlier in this run, by an entry at or under the
							// threshold, blocks the pending alert. Success handlers are cleared in
							// the end sweep.
							if(handler.isSuccess()){
								continue;
							}
							
						}
						alertStatuses.put(e.getService(), new AlertHandler(new AlertQueue(def, getServiceAlert(def, e)), def));
					}
				} else {
					alertStatuses.put(e.getService(), new AlertHandler(true));
				}
			}
		}
	}
	
	private String getServiceAlert(AlertDefinition def, TuxEntry e) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder sb = new StringBuilder();
		sb.append("Tuxedo Service ").append(e.getService()).append(" took higher than the set threashold.\n");
		sb.append("Executed on Tuxedo Server: ").append(e.getLogServer()).append("\n");
		sb.append("Executed at: ").append(df.format(e.getStarted())).append("\n\n");
		sb.append("Alert Name: ").append(def.getName()).append("\n");
		sb.append("Alert Description: ").append(def.getDesc()).append("\n");
		return sb.toString();
	}
	
	/**
	 * Queue alerts are created at once, with no pending handler or interval. A poll with zero
	 * total messages never alerts, and a match needs more messages than the check value, e.g. 51
	 * against 50.
	 */
	private void sendQueueAlerts(QueueMonitorInfo info, TuxQueuePollingStat e) {
		if (e.getMessages() == 0) {
			return;
		}
		
		List<AlertDefinition> defs = AlertDefinitionService.getInstance().getActiveBySubsystem("TUXEDO_QUEUE_ALERT");
		
		Log.debug("Number of queue alerts: " + defs.size());
		for (AlertDefinition def : defs) {
			if (!(def.getServer().equals("All") || def.getServer().equals(info.getServer()))) {
				continue;
			}

			int chkVal=Integer.parseInt(def.getCheckVal());
			if (e.getMessages() > chkVal) {
				Log.debug("Tux queue alert matched, alert " + def.getName());
				if (!AlertQueueManager.getInstance().shouldPause(def)) {
					AlertQueueManager.getInstance().create(new AlertQueue(def, getQueueAlert(info, e, def)));
				}
			}
		}
	}
	
	private String getQueueAlert(QueueMonitorInfo info, TuxQueuePollingStat e, AlertDefinition def) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder sb = new StringBuilder();
		// The text shows the check value string as stored and the poll time truncated to the
		// minute.
		sb.append("Messages in Tuxedo Queues exceeded ").append(def.getCheckVal()).append("\n");
		sb.append("Current Messages in Queues ").append(e.getMessages()).append("\n");
		sb.append("On Tuxedo Server: ").append(info.getServer()).append("\n");
		sb.append("Detected at: ").append(df.format(e.getPolled())).append("\n\n");
		sb.append("Alert Name: ").append(def.getName()).append("\n");
		sb.append("Alert Description: ").append(def.getDesc()).append("\n");
		return sb.toString();
	}
}
