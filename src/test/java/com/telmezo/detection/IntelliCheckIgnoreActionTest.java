/*
 * The IntelliCheck ignore list: IntelliCheckIgnoreAction stores each ignored property as an
 * Inactive row with its activation time, and the daily IntelliCheckIgnoreActiveJob turns the rows
 * whose time has come Active again; the IntelliCheck date range starts at the earliest stored run,
 * and the runs listed are the flagged ones only.
 */
package com.telmezo.detection;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.FakeHttp;
import com.telmezo.detection.utils.IntelliCheckDBUtils;
import com.telmezo.utils.MySQLUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.SimpleTrigger;
import org.quartz.spi.TriggerFiredBundle;

public class IntelliCheckIgnoreActionTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		System.setProperty("server.name", "advisorTestServer");
		TestHome.init();
	}

	/**
	 * Returns status_flage for the row whose mbean_prop matches. The test expects null when no row
	 * exists.
	 */
	private static String status(String property)
	{
		return new MySQLUtils().getSingleString("select status_flage from intellicheck_schedule where mbean_prop=?",
				new ArrayList(java.util.Collections.singletonList(property)));
	}

	@Test
	public void ignoredPropertiesComeBackWhenTheirTimeHasCome() throws Exception
	{
		IntelliCheckIgnoreForm form = new IntelliCheckIgnoreForm();
		// The status and target arrays are parallel, so the i-th status applies to the i-th
		// target.
		form.setIgnoreStatus(new String[] { "Ignore for 30 Days", "noignore", "Ignore for ever" });
		// Each target is comma-separated, and only its last part is what the status helper looks
		// up in mbean_prop.
		form.setIgFinal(new String[] { "ThreadPool,http-1,maxThreads", "ThreadPool,http-1,currentThreadsBusy", "JDBC,pool,leaks" });
		new IntelliCheckIgnoreAction().execute(null, form,
				FakeHttp.request(FakeHttp.params(), new HashMap<String, Object>()), FakeHttp.response(new ByteArrayOutputStream()));
		assertEquals("Inactive", status("maxThreads"));
		// "noignore" stores no row at all.
		assertEquals(null, status("currentThreadsBusy"));
		assertEquals("Inactive", status("leaks"));

		// The Quartz job detail carries an "IntelliCheck" entry in its data map. The context is
		// built by hand from a fired bundle so the job runs without a scheduler.
		JobDetail job = new JobDetail("ignore", "test", IntelliCheckIgnoreActiveJob.class);
		job.getJobDataMap().put("IntelliCheck", "IntelliCheck");
		SimpleTrigger trigger = new SimpleTrigger("ignore", "test");
		new IntelliCheckIgnoreActiveJob().execute(new JobExecutionContext(null,
				new TriggerFiredBundle(job, trigger, null, false, null, null, null, null), new IntelliCheckIgnoreActiveJob()));
		// The property ignored for 30 days has not reached its activation time, so it stays
		// Inactive.
		assertEquals("Inactive", status("maxThreads"));
		// After one run of the job, the "leaks" row is expected Active.
		assertEquals("Active", status("leaks"));
	}

	@Test
	public void rangeStartsAtTheEarliestStoredRun() throws Exception
	{
		MySQLUtils db = new MySQLUtils();
		// Two runs flagged '2', with one date earlier than the other.
		db.runExecuteUpdate("insert into domain_info (dt, flag) values (?, '2'), (?, '2')", Arrays.asList("2020-01-05 10:00:00", "2020-03-07 10:00:00"));
		db.runExecuteUpdate("insert into intelli_check (dt, server_name_id) values (?, 'rangeServer')", Arrays.asList("2020-01-05 10:00:00"));
		db.runExecuteUpdate("insert into checks (dt, server_name_id) values (?, 'rangeServer')", Arrays.asList("2020-03-07 10:00:00"));
		// The earlier run, stored only in intelli_check, sets the start, formatted month/day/year.
		// The later run, stored only in checks, does not move it.
		assertEquals("01/05/2020", new IntelliCheckDBUtils().getMinDateForIntelliCheckDetector("rangeServer", new Vector()));
	}

	@Test
	public void runsListOnlyTheFlaggedRuns() throws Exception
	{
		MySQLUtils db = new MySQLUtils();
		// Only the run flagged '2' is listed; the run flagged '0' is left out, giving one entry.
		db.runExecuteUpdate("insert into domain_info (dt, flag) values (?, '2'), (?, '0')", Arrays.asList("2021-02-01 10:00:00", "2021-02-02 10:00:00"));
		db.runExecuteUpdate("insert into intelli_check (dt, server_name_id) values (?, 'runsServer'), (?, 'runsServer')", Arrays.asList("2021-02-01 10:00:00", "2021-02-02 10:00:00"));
		assertEquals(1, new IntelliCheckDBUtils().getIntelliCheckDetectorRunsVector("runsServer", new Vector()).size());
	}
}
