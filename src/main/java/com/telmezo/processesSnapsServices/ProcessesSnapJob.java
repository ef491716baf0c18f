/*
 * A Quartz job, run every minute, that checks whether a process snapshot is due and stores it if
 * so, does the same for a network-connection snapshot, then separately records JVMTI heap data.
 * The snapshot settings are re-read from the DAO on every run. The due time and the last interval
 * live in static fields, so the schedule carries over across the job instances Quartz creates for
 * each run. The steps have their own catch blocks, so a failed snapshot never stops the heap step.
 */
package com.telmezo.processesSnapsServices;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.jvmti.JVMTIDaoImpl;
import com.telmezo.jvmti.JVMTIHelper;
import com.telmezo.snapsServices.SnapServicesController;
import com.telmezo.utils.Log;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ProcessesSnapJob implements Job{
	
	private final static int MINUTES = 1000 * 60;
	private static Object lock = new Object();
	private static boolean isProcessesSnapEnabled=false;
	private static long snapsIntervel = System.currentTimeMillis();
	private static int intervals = 0;
	private static int intervals_Prev = 0;
	private static boolean first = true;
	private static long netSnapsDue = 0;
	private static long netSnapsIntervalPrev = 0;

	public void execute(JobExecutionContext context) throws JobExecutionException {
		Log.debug("Running ProcessesSanpServicesJob");
		
		// All runs share the static state below, and the lock keeps two runs from updating it at
		// the same time.
		synchronized (lock) {
			try {
				ProcessesSnapsDaoImpl insertProssesSnaps=new ProcessesSnapsDaoImpl();
				
				String serverName = ServerRuntimeService.getApplicareServerName();
				
				List<SnapShotDetail> processesSnapsSettings=new ArrayList<SnapShotDetail>();
				processesSnapsSettings=insertProssesSnaps.getProcessesSnapEnableStatusAndInterval(serverName);
				
				for(SnapShotDetail snaps:processesSnapsSettings){
					isProcessesSnapEnabled= snaps.isEnableStatus();
					// The last settings row wins, and an interval of 0 means 30 minutes. With no
					// rows, the previous run's values stay in place, which at startup means
					// disabled.
					intervals = (snaps.getSnapsInterval() == 0) ? 30 : snaps.getSnapsInterval();
				}
				
				// A changed interval makes a snapshot due at once. On the first run intervals_Prev
				// is 0 and differs from, say, 30, so one snapshot is taken now and the next one at
				// now + 30 × 60000 = 1,800,000 ms later.
				if(intervals_Prev != intervals){
					intervals_Prev = intervals;
					snapsIntervel = System.currentTimeMillis();
				}
				
				long intervalsinmillisec = intervals * MINUTES;
				
				if(isProcessesSnapEnabled){
					if(System.currentTimeMillis() >= snapsIntervel){
						snapsIntervel  = System.currentTimeMillis() + intervalsinmillisec;
						
						Date tstamp = new Timestamp(System.currentTimeMillis());
						String processInfoXml=ProcessesSnapServicesController.getInstance().getProcessesInfo();
						
						// Only on the first snapshot is the process info fetched a second time,
						// and that second reading is the one stored.
						if(first){
							first = false;
							processInfoXml=ProcessesSnapServicesController.getInstance().getProcessesInfo();
						}
						
						insertProssesSnaps.insertProcessesSnaps(serverName, processInfoXml, tstamp);
					}
				}
				
			} catch (Exception e) {
				Log.error("Failed to execute ProcessesSanpServices job", e);
			}
			
			// Network-connection snapshots follow this server's own setting and interval (0 means
			// 30 minutes) in the same way.
			try {
				SnapShotDetail netSnaps = SnapServicesController.getInstance().get_NetConnectionSnapEnable_Status_Interval(ServerRuntimeService.getApplicareServerName());
				if(netSnaps != null && netSnaps.isEnableStatus()){
					long netIntervals = (netSnaps.getSnapsInterval() == 0 ? 30 : netSnaps.getSnapsInterval()) * MINUTES;
					if(netIntervals != netSnapsIntervalPrev || System.currentTimeMillis() >= netSnapsDue){
						netSnapsIntervalPrev = netIntervals;
						netSnapsDue = System.currentTimeMillis() + netIntervals;
						SnapServicesController.getInstance().insert_exclusive_NetConnectionSnapData_OnServer(ServerRuntimeService.getApplicareServerName());
					}
				}
			} catch (Exception e) {
				Log.error("Failed to take network connection snapshot", e);
			}
			
			try {
				boolean enable=JVMTIHelper.getHeapConfigStatus();
				if (enable){
				JVMTIHelper jvmti=new JVMTIHelper();
				JVMTIDaoImpl jvmtiimpl=new JVMTIDaoImpl();
				Calendar cal=Calendar.getInstance();
				// Milliseconds are zeroed so the same whole-second time goes to both the heap
				// reading and its insert. A returned "error" string skips the insert.
				cal.set(Calendar.MILLISECOND, 0);
				Date dt=cal.getTime();
				String serverName = ServerRuntimeService.getApplicareServerName();
				String xml=jvmti.getHeapInfoOrg(cal.getTime().getTime(),serverName);
				if (!xml.equalsIgnoreCase("error"))
					jvmtiimpl.insertheapInfo(serverName,xml,dt);
				}
			} catch (Exception e) {
				Log.logMessage("Failed to load JVMTI info "+e.getMessage(), Log.ERROR);
			}
		}
	}
}
