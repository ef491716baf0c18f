/*
 * The plugin metrics job: for each stored resource it reads the resource's monitors through its
 * plugin (here the MySQL stand-in plugin of home/bin/pdk/plugins against the test database) and
 * stores each value under the resource's metric id; a monitor the plugin does not know stores
 * nothing.
 */
package com.telmezo.hq.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.hq.HQManager2;
import com.telmezo.hq.dao.ResourceDaoImpl;
import com.telmezo.startup.StartApplicare;

import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Db subclasses BaseSpringJDBCDao only to reach its inherited jdbcTemplate, so the test can read
 * the job's tables directly.
 */
public class MetricCollectorJobTest
{
	static class Db extends BaseSpringJDBCDao
	{
		int count(String sql)
		{
			return jdbcTemplate.queryForInt(sql);
		}

		double value(String metric)
		{
			// Joins metric_values to resource_metric on their shared id, so a value is found by
			// monitor name; Spring's queryForObject throws when the name matches no row or
			// several, so a missing or duplicated value fails the test.
			return (Double) jdbcTemplate.queryForObject("select v.metric_val from metric_values v, resource_metric m where v.id = m.id and m.metric = ?",
					new Object[] {metric}, Double.class);
		}
	}

	@BeforeClass
	public static void home() throws Exception
	{
		TestHome.init();
	}

	@Test
	public void storesEachKnownMonitorOfEachResource() throws Exception
	{
		// Three monitors, the last one unknown to the plugin; the resource's jdbcUrl is the
		// application's own database URL, so the plugin reads a live server.
		new ResourceDaoImpl().insert(null, "<resource plugin=\"mysql\" type=\"MySQL 5.x\" name=\"testdb\" jdbcUrl=\""
				+ ApplicareProperties.get("applicare.dburl") + "\" jdbcUser=\"applicare\" jdbcPassword=\"applicare\">"
				+ "<monitor name=\"Connections Current\"/><monitor name=\"Database Size\"/><monitor name=\"No Such Metric\"/></resource>");

		// A null Quartz context is passed, so this run uses nothing from the context.
		new MetricCollectorJob().execute(null);

		Db db = new Db();
		// Two rows, not three, because the unknown monitor stores nothing; the count covers the
		// whole table, so it assumes no earlier run left values there.
		assertEquals(2, db.count("select count(*) from metric_values"));
		assertTrue(db.value("Connections Current") >= 1);
		assertTrue(db.value("Database Size") > 0);
		// Either unit is accepted, so the check does not depend on which one the stored size was
		// given.
		assertEquals(1, db.count("select count(*) from resource_metric where metric = 'Database Size' and unit in ('KB', 'MB')"));
	}

	@Test
	public void hqManager2SchedulesTheJobEveryMinute() throws Exception
	{
		Properties props = new Properties();
		props.setProperty("org.quartz.scheduler.instanceName", "hqManager2Test");
		props.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
		props.setProperty("org.quartz.threadPool.threadCount", "1");
		props.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
		// The scheduler is a shared static field, so it is saved here and restored in finally;
		// this in-memory, one-thread scheduler is not started by the test, which only reads back
		// what startJob registered.
		Scheduler saved = StartApplicare.scheduler;
		StartApplicare.scheduler = new StdSchedulerFactory(props).getScheduler();
		try
		{
			HQManager2.getInstance().startJob();

			assertEquals(MetricCollectorJob.class, StartApplicare.scheduler.getJobDetail("Plugin_Metric", "Plugin").getJobClass());
			// Quartz cron fields are seconds, minutes, hours, day of month, month and day of week:
			// 0 in seconds with * elsewhere fires at second zero of every minute, and ? leaves day
			// of week unset.
			assertEquals("0 * * * * ?", ((CronTrigger) StartApplicare.scheduler.getTrigger("Plugin_Metric", "Plugin")).getCronExpression());
		}
		finally
		{
			StartApplicare.scheduler.shutdown();
			StartApplicare.scheduler = saved;
		}
	}
}
