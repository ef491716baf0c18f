/*
 * Persistence contract for XML resource definitions, the metric rows attached to each resource,
 * and timestamped metric values, including streaming chart data and pruning old values.
 */
package com.telmezo.hq.dao;

import com.telmezo.hq.domain.Resource;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;

public interface ResourceDao 
{
	public void insert(String id, String xml);
	public List<Resource> getResources();
	public List<Resource> getResourceNames();
	public void delete(String id);
	public String getMetricId(String id, String metric, String unit);
	public void insertMetricValue(String id, double value);
	public void getChartData(String id, String metric, Date start, Date end, OutputStream out);
	public void deleteMetricValues(Date date);
}
