/*
 * Calls replenishBizTrans on one static EventsCalendarHelper shared by all runs. Unlike the other
 * jobs, it catches no exceptions, so they propagate to Quartz.
 */
package com.telmezo.profiling.job;

import com.telmezo.dashboard.util.EventsCalendarHelper;
import com.telmezo.utils.Log;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class EventsCalendarJob implements Job {
	private static EventsCalendarHelper eventsCalHelper = new EventsCalendarHelper();
	public void execute(JobExecutionContext context)
		throws JobExecutionException {
		Log.debug("Running EventsCalendarJob");
		eventsCalHelper.replenishBizTrans();
	}

}
