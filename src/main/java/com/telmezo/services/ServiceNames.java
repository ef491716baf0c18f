/*
 * Names the background services and lists, per agent type, the ones a server is expected to run,
 * with each one's admin-only flag and expected interval in minutes. ServiceStatusDisplayManager
 * uses this list and interval to judge whether each service is running.
 */
package com.telmezo.services;

import java.util.ArrayList;
import java.util.List;

public class ServiceNames {

	public static final String JMX_ALERT_NOTIFICATIONS = "JMX Alerts Notification Service";
    public static final String SNMP_ALERT_NOTIFICATIONS = "SNMP Alerts Notification Service";
    public static final String SNMP_ALERT_SERVICE = "SNMP Alerts Service";
	public static final String INTELLICHECK_DASHBOARD_MONITOR = "IntelliCheck Monitor";
	public static final String WL_TUNE_MONITOR = "Applicare Monitor";
	public static final String APPLICARE_MONITOR_MDB = "Applicare Monitor MDB";
	public static final String WEBLOGIC_LOG_MONITOR = "Weblogic Log File Monitor";

	/**
	 * Every agent type gets the two monitors. Only an exact, case-sensitive "Weblogic" also gets
	 * the log file monitor, and a null agentType adds nothing.
	 */
	public static List<ServiceInfo> getServices(String agentType) {
		List<ServiceInfo> services = new ArrayList<ServiceInfo>();
        services.add(new ServiceInfo(INTELLICHECK_DASHBOARD_MONITOR, true, 5));
        services.add(new ServiceInfo(WL_TUNE_MONITOR, false, 5));
        if ("Weblogic".equals(agentType)) {
            services.add(new ServiceInfo(WEBLOGIC_LOG_MONITOR, false, 0));
        }
		return services;
	}
	
	public static class ServiceInfo {
		public ServiceInfo(String jobId, boolean isAdminOnly, int delayMinutes) {
			this.jobId = jobId;
			this.isAdminOnly = isAdminOnly;
			this.delayMinutes = delayMinutes;
		}
		public String jobId;
		public boolean isAdminOnly;	
		/**
		 * Interval in minutes after which a missing execution counts as not running; 0 turns that
		 * time check off.
		 */
		public int delayMinutes;
	}
}
