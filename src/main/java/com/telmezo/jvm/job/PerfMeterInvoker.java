/*
 * Each run replaces the stats held by the PerfMeterManager singleton with a fresh RSTATPROC_STATS
 * result from its connection.
 */
package com.telmezo.jvm.job;

import com.telmezo.utils.Log;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Fetches the current stats from rstatd through the PerfMeter connection.
 */
public class PerfMeterInvoker implements Job {

  public void execute(final JobExecutionContext context) throws JobExecutionException {
    final PerfMeterManager manager = PerfMeterManager.getInstance();
    try {
      // Only a RuntimeException is caught. In that case the manager is told through notifyError,
      // the message is logged at level 3 and the stored stats stay as they were.
      manager.setStatscommon(manager.getConnection().RSTATPROC_STATS());
    } catch (final RuntimeException e) {
      manager.notifyError();
      Log.logMessage("Failed to get stats from rstatd. " + e.getMessage(), Log.ERROR);
    }

  }
}
