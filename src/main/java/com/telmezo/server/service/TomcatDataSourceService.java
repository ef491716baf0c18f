/*
 * DataSourceService of a Tomcat host: the JNDI data sources Tomcat registers as
 * Catalina:type=DataSource MBeans in this JVM's platform MBean server, with their pool figures
 * (maxTotal or maxActive, numActive, numIdle; waiters where the pool counts them).
 */
package com.telmezo.server.service;

import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.server.service.bean.DataSourceInfo;
import com.telmezo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;

public class TomcatDataSourceService implements DataSourceService {

	private static final String DATA_SOURCE_PATTERN = TomcatMBeanService.TOMCAT_DOMAIN + ":type=DataSource,*";

	public ArrayList<String> getDataSourceNames() {
		ArrayList<String> names = new ArrayList<String>();
		for (ObjectName on : ServiceFactory.getMBeanService().getMBeansObjectNames(DATA_SOURCE_PATTERN)) {
			names.add(getName(on));
		}
		return names;
	}

	public ObjectName getDataSourceName(String dataSourceNameString) {
		for (ObjectName on : ServiceFactory.getMBeanService().getMBeansObjectNames(DATA_SOURCE_PATTERN)) {
			if (getName(on).equals(dataSourceNameString)) {
				return on;
			}
		}
		return null;
	}

	public int getWaitersCount(ObjectName name) {
		return getInt(name, "numWaiters", "WaitCount");
	}

	public List<DataSourceInfo> getDataSourceInfo() {
		List<DataSourceInfo> list = new ArrayList<DataSourceInfo>();
		for (ObjectName on : ServiceFactory.getMBeanService().getMBeansObjectNames(DATA_SOURCE_PATTERN)) {
			DataSourceInfo info = new DataSourceInfo();
			info.setName(getName(on));
			info.setMaxConnections(getInt(on, "maxTotal", "maxActive"));
			info.setActiveConnections(getInt(on, "numActive", "active"));
			info.setIdleConnections(getInt(on, "numIdle", "idle"));
			list.add(info);
		}
		return list;
	}

	/**
	 * @return the data source's JNDI name without quotes, for example jdbc/app
	 */
	private String getName(ObjectName on) {
		String name = on.getKeyProperty("name");
		if (name == null) {
			return on.getCanonicalName();
		}
		return name.replace("\"", "");
	}

	/**
	 * @return the first of the attributes the pool has, 0 when it has none of them
	 */
	private int getInt(ObjectName on, String... attributes) {
		for (String attribute : attributes) {
			Object value = ServiceFactory.getMBeanService().getAttribute(on, attribute);
			if (value instanceof Number) {
				return ((Number) value).intValue();
			}
		}
		Log.debug("None of the pool attributes found on " + on);
		return 0;
	}
}
