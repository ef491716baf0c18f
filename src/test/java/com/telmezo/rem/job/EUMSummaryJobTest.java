/*
 * The EUM roll-up: raw eum_entry rows of earlier minutes become one eum_summary_minute row per
 * minute, URL, server, browser and country, with average times and the page count; a second run
 * adds nothing for minutes already summed up.
 */
package com.telmezo.rem.job;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.rem.dao.EUMDaoImpl;
import com.telmezo.rem.domain.EUMEntry;
import com.telmezo.utils.ServiceLocator;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class EUMSummaryJobTest
{
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		if (ServerRuntimeService.getInstance() == null)
		{
			ServerRuntimeService.init(true);
		}
		jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
	}

	private static void entry(EUMDaoImpl dao, Date recorded, int total)
	{
		EUMEntry e = new EUMEntry();
		e.setClientId(3);
		e.setUrl("rollup.example/home");
		e.setRecorded(recorded);
		e.setTotalTime(total);
		e.setBackendTime(total / 2);
		e.setRenderingTime(10);
		e.setServer("rollupsrv");
		e.setBrowser("Firefox");
		e.setCountryCode("DE");
		dao.insert(e);
	}

	@Test
	public void earlierMinutesAreSummedUpOnce() throws Exception
	{
		for (String table : new String[] { "eum_summary_minute", "eum_summary_hour", "eum_summary_day", "eum_entry" })
		{
			jdbc.update("delete from " + table);
		}
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.MINUTE, -5);
		Date fiveAgo = c.getTime();
		EUMDaoImpl dao = new EUMDaoImpl();
		entry(dao, new Date(fiveAgo.getTime() + 5000), 100);
		entry(dao, new Date(fiveAgo.getTime() + 20000), 300);
		entry(dao, new Date(fiveAgo.getTime() + 125000), 50);

		new EUMSummaryJob().execute(null);

		Map<String, Object> row = jdbc.queryForMap("select PAGES, TOTAL_TIME, BACKEND_TIME, URL, SERVER, BROWSER, COUNTRY_CODE"
				+ " from eum_summary_minute where RECORDED = ?", new Object[] { fiveAgo });
		assertEquals(2, ((Number) row.get("PAGES")).intValue());
		assertEquals(200, ((Number) row.get("TOTAL_TIME")).intValue());
		assertEquals(100, ((Number) row.get("BACKEND_TIME")).intValue());
		assertEquals("rollup.example/home", row.get("URL"));
		assertEquals("DE", row.get("COUNTRY_CODE"));
		// the minutes between the entries are rolled up too (with no rows), the last one as well
		assertEquals(3, jdbc.queryForInt("select sum(PAGES) from eum_summary_minute"));

		new EUMSummaryJob().execute(null);
		assertEquals(2, jdbc.queryForInt("select count(*) from eum_summary_minute"));
	}
}
