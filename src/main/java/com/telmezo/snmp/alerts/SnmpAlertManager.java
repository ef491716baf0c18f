/*
 * Holds the set of monitors and schedules two Quartz jobs. startUp builds one monitor per active
 * alert config and schedules SnmpAlertJob to poll them every minute. Monitors call sendAlert,
 * which stores the alert and schedules a one-shot NotificationJob if none is pending.
 * getJobStartTime spaces those notification runs at least the configured alert duration apart,
 * using the shared lastNotified time.
 */
package com.telmezo.snmp.alerts;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.snmp.dao.SnmpAlertConfigDao;
import com.telmezo.snmp.dao.SnmpAlertConfigDaoImpl;
import com.telmezo.snmp.dao.SnmpAlertDao;
import com.telmezo.snmp.dao.SnmpAlertDaoImpl;
import com.telmezo.snmp.dao.SnmpDeviceDao;
import com.telmezo.snmp.dao.SnmpDeviceDaoImpl;
import com.telmezo.snmp.proto.DeviceProto.Device;
import com.telmezo.snmp.proto.SnmpAlertConfigProto.SnmpAlertConfig;
import com.telmezo.snmp.proto.SnmpAlertProto.SnmpAlert;
import com.telmezo.utils.Log;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

public class SnmpAlertManager
{
    private static final String ALERT_JOB_GROUP = "SNMP Alert Monitor";
    private static final String JOB_GROUP = "SNMP Alert Notifications";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SnmpAlertManager instance;

    private SnmpAlertConfigDao snmpAlertConfigDao = new SnmpAlertConfigDaoImpl();
    private SnmpDeviceDao snmpDeviceDao = new SnmpDeviceDaoImpl();
    private SnmpAlertDao snmpAlertDao = new SnmpAlertDaoImpl();

    private Set<Monitor> monitors;
    /**
     * Start time of the most recently scheduled notification run; it is static, so it is shared
     * across the process.
     */
    private static Date lastNotified;

    private SnmpAlertManager()
    {

    }

    public static SnmpAlertManager getInstance()
    {
        if (instance == null)
        {
            instance = new SnmpAlertManager();
        }

        return instance;
    }

    /**
     * Initialize the Alert Manager
     */
    public void startUp()
    {
    	Log.logMessage("Starting SNMP Alert Manager", Log.DEBUG);
        // Makes startUp run once. monitors is assigned before configs are loaded, so a later call
        // returns here even if the first one stopped partway.
        if (monitors != null)
            return;

        monitors = new HashSet<Monitor>();

        List<SnmpAlertConfig> list = snmpAlertConfigDao.getAllActive();
        for (SnmpAlertConfig config : list)
        {
            Device device = snmpDeviceDao.getDevice(config.getDeviceRl());
            // Set membership uses Monitor.equals, so when configs share a device name, OID and
            // type, only the first monitor is kept.
            monitors.add(Monitor.getMonitor(device, config));
        }

        Scheduler scheduler = null;
        try
        {
            StdSchedulerFactory factory = new StdSchedulerFactory(ApplicareProperties.TELMEZO_QUARTZ_NAME);
            scheduler = factory.getScheduler();
            // Jobs only fire on a started scheduler, so it is started here if it is not yet
            // running.
            if (!scheduler.isStarted())
            {
                scheduler.start();
            }
        }
        catch (SchedulerException e)
        {
            throw new RuntimeException(e);
        }

        JobDetail detail = new JobDetail(ALERT_JOB_GROUP, ALERT_JOB_GROUP, SnmpAlertJob.class);

        Trigger trigger = null;

        try
        {
            // Fires at second 0 of every minute
            trigger = new CronTrigger(ALERT_JOB_GROUP, ALERT_JOB_GROUP, "0 * * * * ?");
            scheduler.scheduleJob(detail, trigger);
            Log.logMessage("SNMP Alerts Job scheduled...", Log.DEBUG);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return the monitors
     */
    public Set<Monitor> getMonitors()
    {
        return monitors;
    }

    public void sendAlert(SnmpAlert alert)
    {
        // The alert is stored before any scheduling, so it is kept even if scheduling fails below.
        snmpAlertDao.insert(alert);

        Scheduler scheduler = null;
        try
        {
            StdSchedulerFactory factory = new StdSchedulerFactory(ApplicareProperties.TELMEZO_QUARTZ_NAME);
            scheduler = factory.getScheduler();
            if (!scheduler.isStarted())
            {
                scheduler.start();
            }
        }
        catch (SchedulerException e)
        {
            throw new RuntimeException(e);
        }

        try
        {
            // A trigger under the notification name means a run is already pending; the alert is
            // then only stored and no new job is added, and the job data keeps the timestamp of
            // the alert that scheduled it.
            Trigger preTrigger = scheduler.getTrigger(JOB_GROUP, JOB_GROUP);
            if (preTrigger == null)
            {
                JobDetail detail = new JobDetail(JOB_GROUP, JOB_GROUP, NotificationJob.class);
                detail.getJobDataMap().put("timestamp", alert.getTimestamp());
                Trigger trigger = new SimpleTrigger(JOB_GROUP, JOB_GROUP, getJobStartTime());
                trigger.setName(JOB_GROUP);
                scheduler.scheduleJob(detail, trigger);
            }
        }
        catch (SchedulerException e)
        {
            // Scheduling errors are printed and not rethrown, so the calling monitor still records
            // the alert time.
            e.printStackTrace();
        }
    }

    private Date getJobStartTime()
    {
        long timegap = 0;
        // The property is in minutes, so 10 gives 600000 ms; 3 when it is not set, as for the
        // other alert notifications.
        timegap = Long.parseLong(ApplicareProperties.get("applicare.alertDuration", "3")) * 1000 * 60;
        Date startTime;
        // Example with a 10 minute gap: if the last run was set for 3 minutes ago, the new one
        // starts 7 minutes and 5 seconds from now; if it was set for 12 minutes ago, it starts in
        // 5 seconds.
        if (lastNotified != null && lastNotified.getTime() >= System.currentTimeMillis() - timegap)
        {
            startTime = new Date(lastNotified.getTime() + timegap + 5000);
        }
        else
        {
            startTime = new Date(System.currentTimeMillis() + 5000); // Next cycle (5 seconds from now)
        }

        // Recorded as the new reference, so the next scheduled run is spaced from this one.
        lastNotified = startTime;
        return startTime;
    }

}
