/*
 * Quartz job that reloads aspects, pushes them to remote servers and refreshes
 * SocketDataCollectorManager's cached aspect settings, then deletes itself from the shared
 * scheduler so that it runs only once.
 */
package com.telmezo.profiling;

import com.telmezo.startup.StartApplicare;
import com.telmezo.utils.Log;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class IntelliTraceConfigurationCheckJob implements Job {

	/**
	 * Static because Quartz builds a new job object for each run, so only a class-level lock keeps
	 * overlapping runs one at a time.
	 */
	private static Object lock = new Object();

	public static boolean configurationCheckJobFinished = true;

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		Log.debug("Running IntelliTraceConfigurationCheckJob job");
		synchronized (lock) {
			try {
				// Cleared while the reload runs; if any step throws, the reset below is skipped
				// and the flag stays false.
				configurationCheckJobFinished = false;
				ApplicareAspectManager aspectManager = ApplicareAspectManager.getInstance();

				aspectManager.reloadAspects();
				aspectManager.deployToRemoteServers();
				SocketDataCollectorManager.initializeAspectSettings();

				configurationCheckJobFinished = true;

				StartApplicare.scheduler.deleteJob("IntelliTraceConfigurationCheckJob", "JG");
			} catch (Exception e) {
				e.printStackTrace();
				Log.error("Failed to execute IntelliTraceConfigurationCheckJob job", e);
			}
		}
	}
}
