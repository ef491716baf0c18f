/*
 * Black boxes taken from the admin: on demand (RunBlackboxRunAjax.do, which shows the agent's
 * answer) and by the scheduled BlackBoxJob (the agent's BlackboxSchedulerService); each stores
 * one more snapshot of the agent.
 */
package com.telmezo.blackbox.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.FakeAgent;
import com.telmezo.blackbox.BlackBoxJob;
import com.telmezo.FakeHttp;
import com.telmezo.utils.MySQLUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.SimpleTrigger;
import org.quartz.spi.TriggerFiredBundle;

public class RunBlackboxRunAjaxActionTest
{
	/**
	 * This holds the name FakeAgent.register returns. It is used both as the selected server and
	 * as the server_name_id counted in the blackbox table.
	 */
	private static String agent;

	@BeforeClass
	public static void setUp() throws Exception
	{
		System.setProperty("server.name", "advisorTestServer");
		TestHome.init();
		agent = FakeAgent.register();
	}

	@AfterClass
	public static void tearDown()
	{
		FakeAgent.unregister();
	}

	/**
	 * This counts the blackbox rows of the fake agent. The test compares the count before and
	 * after each way of taking a snapshot, which leaves rows stored by earlier runs out of the
	 * count.
	 */
	private static int blackBoxes()
	{
		return Integer.parseInt(new MySQLUtils().getSingleString("select count(*) from blackbox where server_name_id=?",
				new ArrayList(Collections.singletonList(agent))));
	}

	@Test
	public void blackBoxIsTakenOnDemandAndOnSchedule() throws Exception
	{
		int before = blackBoxes();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		// The mapping and the form are null; the action gets only the request, whose
		// selectedOption names the agent.
		new RunBlackboxRunAjaxAction().execute(null, null, FakeHttp.request(FakeHttp.params("selectedOption", agent), new HashMap<String, Object>()), res);
		String page = FakeHttp.body(res, out);
		// Both the agent's success message and the form pointing to BlackboxDisplayMain.jsp must
		// appear in the page the action writes.
		assertTrue(page, page.contains("Blackbox has successfully created the Blackbox.") && page.contains("ACTION='BlackboxDisplayMain.jsp'"));
		assertEquals(before + 1, blackBoxes());

		// The sleep keeps the scheduled snapshot at least a second after the on-demand one.
		Thread.sleep(1000);
		// The job finds its server in the JobDataMap. The context is built by hand with a null
		// scheduler, so the job runs once, synchronously, without Quartz scheduling it.
		JobDetail job = new JobDetail("job5" + agent, "groupe", BlackBoxJob.class);
		job.getJobDataMap().put("server", agent);
		new BlackBoxJob().execute(new JobExecutionContext(null,
				new TriggerFiredBundle(job, new SimpleTrigger("bb", "test"), null, false, null, null, null, null), new BlackBoxJob()));
		assertEquals(before + 2, blackBoxes());
	}
}
