/*
 * Admin start (StartApplicare with applicare.admin=true, then IntellitracePackageListener): the
 * server runtime is the admin's, the shared Quartz scheduler is made from the home's quartz
 * settings and started, nothing of the DDL is left pending, the monitoring managers schedule their
 * jobs on it, and stopping the context shuts the scheduler down.
 */
package com.telmezo.startup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.database.DatabaseUpdateManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartApplicareTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	@Test
	public void adminStartsAndStops() throws Exception
	{
		ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletContext.class }, new InvocationHandler()
				{
					public Object invoke(Object p, Method m, Object[] a)
					{
						if (m.getName().equals("getInitParameter") && "applicare.admin".equals(a[0])) return "true";
						if (m.getName().equals("getContextPath")) return "/applicare";
						return null;
					}
				});
		StartApplicare start = new StartApplicare();
		start.contextInitialized(new ServletContextEvent(context));

		assertTrue(ServerRuntimeService.getInstance().isAdmin());
		assertFalse(DatabaseUpdateManager.isWaitingToExecute());
		assertNotNull(StartApplicare.scheduler);
		assertTrue(StartApplicare.scheduler.isStarted());
		assertTrue(StartApplicare.scheduler.getSchedulerName().equals("ApplicareScheduler"));

		int jobs = countJobs();
		new IntellitracePackageListener().contextInitialized(new ServletContextEvent(context));
		assertTrue(countJobs() > jobs);

		start.contextDestroyed(new ServletContextEvent(context));
		assertTrue(StartApplicare.scheduler.isShutdown());
		// later tests in this JVM get a fresh scheduler from the managers that need one
		StartApplicare.scheduler = null;
	}

	private static int countJobs() throws Exception
	{
		int n = 0;
		for (String group : StartApplicare.scheduler.getJobGroupNames())
		{
			n += StartApplicare.scheduler.getJobNames(group).length;
		}
		return n;
	}
}
