/*
 * Report look-ups for the older report screens: connection pool names of a server, the saved
 * custom reports of a title (ids and names) and thread-pool samples between two dates.
 */
package com.telmezo.reports.dao;

import com.telmezo.reports.BeanClasses.ThreadPoolInfoBean;

import java.util.Collection;
import java.util.Vector;

public interface ReportDao {
	public Vector<String> getConnectionPoolNameVector(String serverName);

	public Vector<String> getReportID(String report_title);

	public Vector<String> getReportName(String report_title);

	public Vector<String> getReportNameForReportScheduler(String report_title);

	public Collection<ThreadPoolInfoBean> getThreadPoolReport(String customField1, String customField2, String customField3, String server_name, String dataSourceName,
			String yy_from, String mon_from, String dat_from, String yy_to, String mon_to, String dat_to, String groupby, String orderby);
}
