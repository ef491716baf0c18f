/*
 * Quartz job that detects when class instrumentation has stopped progressing. Each run compares
 * the sizes of Transformer's transformed and untransformed sets with those recorded on the
 * previous run. After five runs without growth it sets
 * InstrumentationController.isTransformationCompleted and deletes its own job from the shared
 * scheduler.
 */
package com.telmezo.intellitrace.job;

import com.telmezo.aop.agent.Transformer;
import com.telmezo.dashboard.servlet.InstrumentationController;
import com.telmezo.startup.StartApplicare;
import com.telmezo.utils.Log;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class InstrumentationPackagesWriterJob implements Job{
	
	/**
	 * State is static because Quartz builds a new job instance for each run; the lock keeps
	 * overlapping runs from interleaving their updates.
	 */
	private static Object lock = new Object();
	private static long tempUnTransformedClasses = 0;
	private static long tempTransformedClasses = 0;
	private static int count = 0;
	private static int deleteJobCount = 0;


	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		Log.debug("Running InstrumentationPackagesWriter job");
		synchronized (lock) {
			try {
				// The first two runs only record sizes. deleteJobCount is never reset, so the five
				// stalled runs need not be consecutive.
				if (count > 1 && 
					Transformer.transformedClasses.size() <= tempTransformedClasses &&
					Transformer.unTransformedClasses.size() <= tempUnTransformedClasses) {
						deleteJobCount++;
						if (deleteJobCount >= 5) {
							InstrumentationController.isTransformationCompleted = true;
							// Deleting the job
							StartApplicare.scheduler.deleteJob("InstrumentationPackagesWriterJob","JG");
							Log.debug("Transformation completed.");
						}
						return;
				} else {
					tempTransformedClasses = Transformer.transformedClasses.size();
					tempUnTransformedClasses = Transformer.unTransformedClasses.size();
					
				}
				count++;
			} catch (Exception e) {
				Log.error("Failed to execute notifier job", e);
			}
		}
	}
}
