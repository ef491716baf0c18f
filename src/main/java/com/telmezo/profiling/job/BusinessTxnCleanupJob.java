/*
 * Quartz job that purges aged monitoring data through a series of DAOs, each given a cutoff date.
 * Business transactions use the txn_delete_after setting in days. Most other stores share a 32-day
 * cutoff, while system call monitoring data keeps three days and alert queue data three months.
 * All steps run in order inside one try block. The first failure therefore skips every later
 * deletion and is only logged, never passed back to Quartz.
 */
package com.telmezo.profiling.job;

import com.telmezo.alerts.dao.AlertQueueDao;
import com.telmezo.alerts.dao.AlertQueueDaoImpl;
import com.telmezo.dashboard.dao.NetworkMonitorDao;
import com.telmezo.dashboard.dao.NetworkMonitorDaoImpl;
import com.telmezo.hq.dao.ResourceDao;
import com.telmezo.hq.dao.ResourceDaoImpl;
import com.telmezo.monitor.dao.MonitorDataDao;
import com.telmezo.monitor.dao.MonitorDataDaoImpl;
import com.telmezo.profiling.IntelliTraceHistroryService;
import com.telmezo.profiling.dao.TransactionDao;
import com.telmezo.profiling.dao.TransactionDaoImpl;
import com.telmezo.rem.dao.EUMDao;
import com.telmezo.rem.dao.EUMDaoImpl;
import com.telmezo.rem.dao.REMDao;
import com.telmezo.rem.dao.REMDaoImpl;
import com.telmezo.rem.dao.ServerMonitorDao;
import com.telmezo.rem.dao.ServerMonitorDaoImpl;
import com.telmezo.settings.ApplicareSettings;
import com.telmezo.synthtxn.dao.SyntheticTxnDao;
import com.telmezo.synthtxn.dao.SyntheticTxnDaoImpl;
import com.telmezo.tuxedo.dao.TuxedoDao;
import com.telmezo.tuxedo.dao.TuxedoDaoImpl;
import com.telmezo.utils.Log;

import java.util.Calendar;
import java.util.Date;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class BusinessTxnCleanupJob implements Job {

	/**
	 * The DAOs are static, so every job instance shares one set created when the class loads.
	 */
	private static TransactionDao transactionDao = new TransactionDaoImpl();
	private static SyntheticTxnDao syntheticTxnDao = new SyntheticTxnDaoImpl();
	private static ResourceDao resourceDao = new ResourceDaoImpl();
	private static REMDao remDao = new REMDaoImpl();
	
	private static TuxedoDao tuxedoDao = new TuxedoDaoImpl();
	private static MonitorDataDao monitorDataDao = new MonitorDataDaoImpl();
	private static NetworkMonitorDao networkMonitorDao = new NetworkMonitorDaoImpl();
	private static ServerMonitorDao serverMonitorDao = new ServerMonitorDaoImpl();
	private static EUMDao eumDao = new EUMDaoImpl();
	private static AlertQueueDao alertQueueDao = new AlertQueueDaoImpl();
	
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		try {
			// A missing setting defaults to "3". A non-numeric value makes parseInt throw, which
			// ends the run before anything is deleted.
			String deleteAfter = ApplicareSettings.getInstance().getSetting("txn_delete_after");
			if ( deleteAfter == null )
				deleteAfter = "3";
			int days = Integer.parseInt(deleteAfter);
			
			Calendar c = Calendar.getInstance();
			// With the setting "7", the cutoff is seven days before the current time.
			c.add(Calendar.DATE, -1 * days);
			Date date = c.getTime();
			
			Log.info("Deleting business transaction records older than : " + date);
			transactionDao.delete(date);
			Log.info("Delete complete");
			
			// A fresh Calendar is taken for each cutoff so that every offset starts from now and
			// does not add onto the previous one.
			c = Calendar.getInstance();
			c.add(Calendar.DATE, -32);
			
			Log.info("Delete synth txns older than : " + c.getTime());
			syntheticTxnDao.delete(c.getTime());
			Log.info("Delete synth txns completed");
			
			// The Calendar is not changed again within this group, so every call in this block
			// sees the same 32-day cutoff.
			resourceDao.deleteMetricValues(c.getTime());
			Log.info("Delete resource metrics completed");
			
			remDao.delete(c.getTime());
			Log.info("Delete real user monitoring data completed");
			
			tuxedoDao.delete(c.getTime());
			Log.info("Delete Tuxedo monitoring data completed");
			
			IntelliTraceHistroryService.getInstance().delete(c.getTime());
			Log.info("Delete IntelliTrace history data completed");
			
			networkMonitorDao.delete(c.getTime());
			Log.info("Delete network monitoring data completed");
			
			serverMonitorDao.delete(c.getTime());
			Log.info("Delete uem server monitoring data completed");
			
			eumDao.delete(c.getTime());
			Log.info("Delete end user monitoring data completed");
			
			// Deleting data older than 3 days
			c = Calendar.getInstance();
			c.add(Calendar.DATE, -3);
			monitorDataDao.delete(c.getTime());
			Log.info("Delete system call monitoring data completed");
			
			c = Calendar.getInstance();
			// These are calendar months, so the retained span varies with month lengths rather
			// than being a fixed number of days.
			c.add(Calendar.MONTH, -3);
			alertQueueDao.delete(c.getTime());
			Log.info("Delete alert data completed");
		} catch (Throwable e) {
			Log.error("Error in data cleanup job", e);
		}
	}
}
