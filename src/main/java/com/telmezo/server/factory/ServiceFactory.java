package com.telmezo.server.factory;

import com.telmezo.server.service.ApplicationsService;
import com.telmezo.server.service.DataSourceService;
import com.telmezo.server.service.MBeanService;

public class ServiceFactory {

	public static MBeanService getMBeanService() {
		return null;
	}

	public static ApplicationsService getApplicationsService() {
		return null;
	}

	public static MBeanService getRemoteMBeanService() {
		return null;
	}

	public static String getAgentType() {
		return null;
	}

	public static DataSourceService getDataSourceService() {
		return null;
	}
}
