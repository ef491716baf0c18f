/*
 * The REM log monitor: for a log location of this server, REMMonitorJob takes the rotated log
 * files (numeric suffix) but the newest, stores each line as a rem_entry (3xx left out, 4xx
 * client error C, 5xx server error S, else Y; duration from microseconds, a trailing ":tag"
 * kept apart from the URL) and deletes the file.
 */
package com.telmezo.rem.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.rem.dao.REMDaoImpl;
import com.telmezo.rem.domain.LogLocation;
import com.telmezo.utils.ServiceLocator;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class REMMonitorJobTest
{
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
	}

	@Test
	public void rotatedLogsAreStoredAndRemoved() throws Exception
	{
		File dir = Files.createTempDirectory("remlogs").toFile();
		File rotated = new File(dir, "access_log.1700000000");
		File current = new File(dir, "access_log.1700003600");
		Files.write(rotated.toPath(), ("[10/Jan/2024:11:43:29 +0000] 10.0.0.5 200 512 250000 /shop/cart :mobile\n"
				+ "[10/Jan/2024:11:43:30 +0000] 10.0.0.6 404 0 1000 /shop/missing page\n"
				+ "[10/Jan/2024:11:43:31 +0000] 10.0.0.7 302 0 500 /shop/redirect\n"
				+ "[10/Jan/2024:11:43:32 +0000] 10.0.0.8 503 0 2000000 /shop/pay\n").getBytes("UTF-8"));
		Files.write(current.toPath(), "[10/Jan/2024:12:00:00 +0000] 10.0.0.9 200 1 1 /shop/\n".getBytes("UTF-8"));
		LogLocation location = new LogLocation();
		location.setName("web1");
		location.setPath(dir.getPath());
		location.setServer(ServerRuntimeService.getApplicareServerName());
		REMDaoImpl dao = new REMDaoImpl();
		dao.insertLogLocation(location);
		int logId = jdbc.queryForInt("select id from rem_log_location where path = ?", dir.getPath());

		new REMMonitorJob().execute(null);

		List<Map<String, Object>> rows = jdbc.queryForList("select u.url, e.status, e.code, e.duration, e.tag, e.rip from rem_entry e, rem_url u"
				+ " where e.uid = u.id and e.log_id = ? order by e.started", logId);
		assertEquals(3, rows.size());
		assertEquals("/shop/cart", rows.get(0).get("url"));
		assertEquals("Y", rows.get(0).get("status"));
		assertEquals(250, ((Number) rows.get(0).get("duration")).intValue());
		assertEquals("mobile", rows.get(0).get("tag"));
		assertEquals("/shop/missing page", rows.get(1).get("url"));
		assertEquals("C", rows.get(1).get("status"));
		assertEquals("S", rows.get(2).get("status"));
		assertEquals("10.0.0.8", rows.get(2).get("rip"));
		assertFalse(rotated.exists());
		assertTrue(current.exists());
		current.delete();
		dir.delete();
	}
}
