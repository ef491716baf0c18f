/*
 * IntellitraceManager schedules its two jobs in group JG on the shared scheduler; the
 * instrumentation packages job, run while the transformer's class sets stop growing, marks the
 * transformation completed after five idle runs and removes itself.
 */
package com.telmezo.intellitrace.job;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telmezo.dashboard.servlet.InstrumentationController;
import com.telmezo.startup.StartApplicare;

import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

public class IntellitraceManagerTest
{
	@Test
	public void schedulesJobsAndDetectsEndOfInstrumentation() throws Exception
	{
		Properties p = new Properties();
		p.setProperty("org.quartz.scheduler.instanceName", "IntellitraceManagerTest");
		p.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
		p.setProperty("org.quartz.threadPool.threadCount", "1");
		p.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
		// Not started: the jobs are only registered, this test runs the packages job itself.
		Scheduler scheduler = new StdSchedulerFactory(p).getScheduler();
		Scheduler previous = StartApplicare.scheduler;
		StartApplicare.scheduler = scheduler;
		boolean completedBefore = InstrumentationController.isTransformationCompleted;
		try
		{
			// the job keeps its run counts in static fields: another test's scheduler may have run it
			for (String counter : new String[] { "count", "deleteJobCount", "tempTransformedClasses", "tempUnTransformedClasses" })
			{
				Field f = InstrumentationPackagesWriterJob.class.getDeclaredField(counter);
				f.setAccessible(true);
				f.set(null, f.getType() == int.class ? (Object) 0 : (Object) 0L);
			}
			InstrumentationController.isTransformationCompleted = false;
			IntellitraceManager.getInstance().start();
			assertNotNull(scheduler.getJobDetail("InstrumentationPackagesWriterJob", "JG"));
			assertNotNull(scheduler.getJobDetail("UEMConfigurationUpdateJob", "JG"));

			InstrumentationPackagesWriterJob job = new InstrumentationPackagesWriterJob();
			for (int i = 0; i < 6; i++)
			{
				job.execute(null);
			}
			assertFalse(InstrumentationController.isTransformationCompleted);
			job.execute(null);
			assertTrue(InstrumentationController.isTransformationCompleted);
			assertNull(scheduler.getJobDetail("InstrumentationPackagesWriterJob", "JG"));
		}
		finally
		{
			StartApplicare.scheduler = previous;
			InstrumentationController.isTransformationCompleted = completedBefore;
			scheduler.shutdown();
		}
	}
}
