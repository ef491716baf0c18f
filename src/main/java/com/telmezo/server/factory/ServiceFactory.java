/*
 * Hands out the Tomcat-backed services the agent uses: one MBean service, one applications service
 * and one data source service. Each is created once when the class loads and is shared by every
 * caller. The getters only return those instances, so all callers share the same objects.
 */
package com.telmezo.server.factory;

import com.telmezo.server.service.ApplicationsService;
import com.telmezo.server.service.DataSourceService;
import com.telmezo.server.service.MBeanService;
import com.telmezo.server.service.TomcatApplicationsService;
import com.telmezo.server.service.TomcatDataSourceService;
import com.telmezo.server.service.TomcatMBeanService;

public class ServiceFactory {

	/**
	 * The services of the host the agent runs in: Tomcat, whose MBeans are in this JVM's platform
	 * MBean server.
	 */
	private static final MBeanService mBeanService = new TomcatMBeanService();
	private static final ApplicationsService applicationsService = new TomcatApplicationsService();
	private static final DataSourceService dataSourceService = new TomcatDataSourceService();

	public static MBeanService getMBeanService() {
		return mBeanService;
	}

	public static ApplicationsService getApplicationsService() {
		return applicationsService;
	}

	/**
	 * Returns the same local MBean service as getMBeanService; no separate remote instance is
	 * created.
	 */
	public static MBeanService getRemoteMBeanService() {
		return mBeanService;
	}

	public static String getAgentType() {
		return "Tomcat";
	}

	public static DataSourceService getDataSourceService() {
		return dataSourceService;
	}
}
