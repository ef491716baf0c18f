/*
 * A Quartz job that calls ServerRuntimeService.getApplicareServerName while holding a static lock,
 * so overlapping runs across instances take turns; the result is discarded and failures are only
 * logged.
 */
package com.telmezo.jvmti;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.utils.Log;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class JVMTIHelperJob implements Job {

  private static Object lock = new Object();

  public void execute(JobExecutionContext context) throws JobExecutionException {
    Log.debug("Running JVMTIHelperJob");
    synchronized(lock) {
      try {
        ServerRuntimeService.getApplicareServerName();
      }
      catch(Exception e) {
        Log.error("Failed to execute JVMTIHelperJob job", e);
      }
    }
  }

}
