/*
 * Evaluates alert definitions on each run and, in one minute of each hour, auto-resolves old
 * unresolved alerts. Under a static lock, it calls AlertHelper.runCheck with no monitor config for
 * every active definition whose subsystem is outside a fixed exclusion list. Next, for each
 * monitor config, it checks that config's failure and SLA failure definitions, passing the config
 * along. Finally, when the wall-clock minute is 58, it marks unresolved alerts older than a
 * configured number of days.
 */
package com.telmezo.alerts.job;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.alerts.dao.AlertDefinitionDao;
import com.telmezo.alerts.dao.AlertDefinitionDaoImpl;
import com.telmezo.alerts.dao.AlertQueueDao;
import com.telmezo.alerts.dao.AlertQueueDaoImpl;
import com.telmezo.alerts.definitions.AlertDefinition;
import com.telmezo.alerts.domain.AlertQueue;
import com.telmezo.alerts.service.AlertDefinitionService;
import com.telmezo.alerts.service.AlertHelper;
import com.telmezo.settings.ApplicareSettings;
import com.telmezo.synthtxn.dao.MonitorConfigDao;
import com.telmezo.synthtxn.dao.MonitorConfigDaoImpl;
import com.telmezo.synthtxn.domain.MonitorConfig;
import com.telmezo.utils.Log;

import java.util.Calendar;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class AlertMonitorJob implements Job
{
	private static Object lock = new Object();

	private static AlertQueueDao alertQueueDao = new AlertQueueDaoImpl();

	public void execute(JobExecutionContext context) throws JobExecutionException
	{
		Log.debug("Running monitor job");
		synchronized (lock)
		{
			try
			{
				List<AlertDefinition> alerts = AlertDefinitionService.getInstance().getAll();

				Log.info("Number of alert defs " + alerts.size());

				MonitorConfigDao monitorConfigDao = new MonitorConfigDaoImpl();
				
				for (AlertDefinition def : alerts)
				{
					// Only ACTIVE definitions outside these subsystems are checked here without a
					// monitor config; the loop below looks definitions up by id, so it applies no
					// subsystem filter.
					if (def.getStatus().equals("ACTIVE") && !def.getSubSystem().equals("EXTERNAL_WEBSERVICE_SLOW_ALERT") && !def.getSubSystem().equals("INTELLICHECK_ALERT") 
							&& !def.getSubSystem().equals("SERVER_AVAILABILITY_ALERT") && !def.getSubSystem().equals("UEM_ALERT") &&
							!def.getSubSystem().equals("SYNTHETIC_SLA_ALERT") && !def.getSubSystem().equals("INTELLISENSE_SLOW_TXN_ALERT") && 
							!def.getSubSystem().equals("UEM_SLOW_TXN_ALERT") && !def.getSubSystem().equals("BUSINESS_TXN_ALERT_SLA_MAX") &&
							!def.getSubSystem().equals("BUSINESS_TXN_ALERT_SLA_AVG"))
					{
						AlertHelper.runCheck(def, null);
					}
				}

				List<MonitorConfig> monitorConfigs = monitorConfigDao.getAll();

				AlertDefinitionDao alertDefinitionDao = new AlertDefinitionDaoImpl();

				if (monitorConfigs != null)
				{
					for (MonitorConfig monitorConfig : monitorConfigs)
					{
						// Each monitor config names up to two definitions by id, and each one is
						// checked with that config only if it exists and is ACTIVE.
						AlertDefinition alertById = alertDefinitionDao.getAlertById(monitorConfig.getFailureAlertId());
						if (alertById != null && alertById.getStatus().equals("ACTIVE"))
						{
							AlertHelper.runCheck(alertById, monitorConfig);
						}

						AlertDefinition slaAlertById = alertDefinitionDao.getAlertById(monitorConfig.getSlaFailureAlertId());
						if (slaAlertById != null && slaAlertById.getStatus().equals("ACTIVE"))
						{
							AlertHelper.runCheck(slaAlertById, monitorConfig);
						}
					}
				}

				// Auto fix the old alerts.. run the task every hour and resolve
				// the alerts which are older than X days
				Calendar instance = Calendar.getInstance();
				// With the default one-minute trigger, exactly one run per hour falls in minute
				// 58; a longer interval in NotificationManager can miss minute 58 in some hours.
				if (instance.get(Calendar.MINUTE) == 58)
				{
					int days = ApplicareSettings.getInstance().getInt(Utils.SUPERADMIN, "ALERTS_AUTO_FIX_DAYS", 5);

					Calendar c = Calendar.getInstance();

					// Example: with the default of 5 days, the cutoff is the current time minus 5
					// days, and only alerts created before it are marked.
					c.add(Calendar.DAY_OF_MONTH, -days);

					List<AlertQueue> list;
					do
					{
						// Unresolved alerts are fetched 100 at a time; the loop repeats while a
						// page comes back full, so a page of exactly 100 causes one more query.
						list = alertQueueDao.getUnresolved(Utils.SUPERADMIN, c.getTime(), 100);

						for (AlertQueue a : list)
						{
							if(a.getCreated().getTime() < c.getTimeInMillis())
							{
								alertQueueDao.markAlert(a.getId(), true);
							}
						}
					}
					while (list != null && list.size() >= 100);
				}
			} catch (Exception e)
			{
				Log.error("Failed to execute notifier job", e);
			}
		}

	}
}
