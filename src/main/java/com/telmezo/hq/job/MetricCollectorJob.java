/*
 * Polls every monitored resource for its configured metrics through the HQManager singleton and
 * stores each numeric reading. On each run it walks the resources from the DAO and sets the Oracle
 * driver class on Oracle plugin configs. For each monitor name it then fetches a FormattedNumber,
 * resolves a metric id from resource id, metric and tag, and inserts the parsed value.
 */
package com.telmezo.hq.job;

import com.telmezo.hq.HQManager;
import com.telmezo.hq.dao.ResourceDao;
import com.telmezo.hq.dao.ResourceDaoImpl;
import com.telmezo.hq.domain.Resource;

import java.util.List;

import org.hyperic.util.config.ConfigResponse;
import org.hyperic.util.units.FormattedNumber;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Metric Collection using the Hyperic Agents.
 */
public class MetricCollectorJob implements Job {

	/**
	 * Static, so every job instance Quartz creates for a run shares this one DAO.
	 */
	private static ResourceDao resourceDao = new ResourceDaoImpl();

	@Override
	public void execute(JobExecutionContext ctx)
			throws JobExecutionException {

		List<Resource> list = resourceDao.getResources();

		for (Resource resource : list) {

			ConfigResponse config = resource.getConfig();

			if (config.getValue("plugin").equals("oracle"))
				config.setValue("jdbcDriver", "oracle.jdbc.driver.OracleDriver");

			List<String> metrics = resource.getMonitors();
			for (String metric : metrics) {
				FormattedNumber formatted = HQManager.getInstance()
						.getValue(config.getValue("plugin"),
								config.getValue("type"), metric, config);

				if (formatted == null || formatted.getValue() == null)
					continue;
				try {
					// Readings that do not parse as a double are dropped without logging, and the
					// loop moves on to the next metric.
					double val = Double.parseDouble(formatted.getValue());
					String metricId = resourceDao.getMetricId(resource.getId(),
							metric, formatted.getTag());
					resourceDao.insertMetricValue(metricId, val);
				} catch (NumberFormatException ne) {
					continue;
				}
			}

		}
	}

}
