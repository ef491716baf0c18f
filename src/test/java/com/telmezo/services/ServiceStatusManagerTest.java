/*
 * The service status list: jobs report each run through ServiceStatusManager; the stored status
 * of a job on a server is the latest one, with the failure message, as the list reads it back.
 */
package com.telmezo.services;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.services.dao.ServiceStatusDaoImpl;
import com.telmezo.services.domain.ServiceStatusDisplay;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServiceStatusManagerTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		if (System.getProperty("server.name") == null)
		{
			System.setProperty("server.name", "profilingTestServer");
		}
		TestHome.init();
	}

	private static ServiceStatusDisplay find(String jobId)
	{
		for (ServiceStatusDisplay d : new ServiceStatusDaoImpl().findAll())
		{
			if (d.getJobId().equals(jobId))
			{
				return d;
			}
		}
		return null;
	}

	@Test
	public void keepsTheLatestRunOfEachJob() throws Exception
	{
		ServiceStatusManager.getInstance().executed("Test Monitor");
		ServiceStatusManager.getInstance().failed("Test Monitor", "agent unreachable");

		ServiceStatusDisplay d = find("Test Monitor");
		assertEquals("FAILED", d.getStatus());
		assertEquals("agent unreachable", d.getMessage());

		ServiceStatusManager.getInstance().executed("Test Monitor");
		assertEquals("SUCCESS", find("Test Monitor").getStatus());
	}
}
