/*
 * A Quartz job that reads one performance counter and writes the value into a shared map. execute
 * takes the counter name, the map and the client from the job's data map under "counter", "map"
 * and "client", then hands them to run.
 */
package com.telmezo.jvm.job;

import java.util.Map;

import org.nsclient4j.NSClient4j;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class NSClientInvoker implements Job {

	public void execute(final JobExecutionContext context) throws JobExecutionException {
		final JobDataMap dataMap = context.getJobDetail().getJobDataMap();
		final String counter = dataMap.getString("counter");
		@SuppressWarnings("unchecked")
		final Map<String, String> map = (Map) dataMap.get("map");
		final NSClient4j client = (NSClient4j) dataMap.get("client");
		run(counter, map, client);
	}

	/**
	 * Any exception, including one from a null map or client, is swallowed and the entry keeps its
	 * previous value, so readers see the old reading and no error.
	 */
	public void run(final String counter, final Map<String, String> map, final NSClient4j client) {
		try {
			map.put(counter, client.getPerfMonCounter(counter));

		} catch (final Exception e) {
		}
	}
}
