/*
 * Contract for reading data sources: their names, the ObjectName for a name string, the waiter
 * count for an ObjectName, and summary info objects.
 */
package com.telmezo.server.service;

import com.telmezo.server.service.bean.DataSourceInfo;

import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;

public interface DataSourceService {
	ArrayList<String> getDataSourceNames();
	ObjectName getDataSourceName(String dataSourceNameString);
	int getWaitersCount(ObjectName name);
	List<DataSourceInfo> getDataSourceInfo();
	
}
