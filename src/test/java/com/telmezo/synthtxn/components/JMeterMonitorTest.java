/*
 * The synthetic JMeter monitor: its script is run through the launcher the program loads from
 * the home's bin/jakarta-jmeter/bin/ApacheJMeter.jar (the stand-in from stubs/, packed here) by a
 * "jmeter" in that folder that writes the XML results of a run with one good and one failing
 * sample (no real JMeter runs here). The run is stored in synth_txn as failed with the failing
 * sample's label and message and the samples' total time, and each sample in synth_sub_txn; a
 * monitor name shorter than a temporary file's prefix does not stop it.
 */
package com.telmezo.synthtxn.components;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.synthtxn.MonitorManager;
import com.telmezo.synthtxn.domain.MonitorConfig;
import com.telmezo.utils.ServiceLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class JMeterMonitorTest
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
		File bin = new File(ApplicareProperties.APPLICARE_HOME, "bin/jakarta-jmeter/bin");
		bin.mkdirs();
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(bin, "ApacheJMeter.jar")));
		for (String name : new String[] { "org/apache/jmeter/NewDriver.class", "org/apache/jmeter/NewDriver$TestRun.class" })
		{
			jar.putNextEntry(new JarEntry(name));
			InputStream in = JMeterMonitorTest.class.getClassLoader().getResourceAsStream(name);
			IOUtils.copy(in, jar);
			in.close();
		}
		jar.close();
		File jmeter = new File(bin, "jmeter");
		Files.write(jmeter.toPath(), ("#!/bin/sh\n"
				+ "while [ $# -gt 0 ]; do if [ \"$1\" = -l ]; then log=\"$2\"; fi; shift; done\n"
				+ "cat > \"$log\" <<'EOF'\n"
				+ "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<testResults version=\"1.2\">\n"
				+ "<httpSample t=\"120\" lt=\"100\" ts=\"1700000000000\" s=\"true\" lb=\"home\" rc=\"200\" rm=\"OK\"/>\n"
				+ "<httpSample t=\"80\" lt=\"70\" ts=\"1700000000200\" s=\"false\" lb=\"checkout\" rc=\"500\" rm=\"Internal Server Error\"/>\n"
				+ "</testResults>\nEOF\n").getBytes("UTF-8"));
		jmeter.setExecutable(true);
	}

	@Test
	public void scriptResultsAreStored() throws Exception
	{
		MonitorConfig config = new MonitorConfig();
		config.setId(UUID.randomUUID().toString().replace("-", ""));
		config.setUserId("synthuser");
		config.setName("co");
		config.setType("JMeter Script");
		config.setSchedule("5 Minutes");
		config.setSettings("<jmeterTestPlan version=\"1.2\"/>");
		MonitorComponent monitor = MonitorManager.getInstance().getComponent(config);
		monitor.setStart(System.currentTimeMillis());
		monitor.run();
		long end = System.currentTimeMillis() + 30000;
		while (jdbc.queryForInt("select count(*) from synth_txn where cid = ?", config.getId()) == 0 && System.currentTimeMillis() < end)
		{
			Thread.sleep(200);
		}
		Map<String, Object> run = jdbc.queryForMap("select id, success, message, duration, trace_available from synth_txn where cid = ?", config.getId());
		assertEquals("N", run.get("success"));
		assertEquals("checkout : Internal Server Error", run.get("message"));
		assertEquals(200, ((Number) run.get("duration")).intValue());
		assertEquals("Y", run.get("trace_available"));
		List<Map<String, Object>> subs = jdbc.queryForList("select sub_name, duration, success from synth_sub_txn where id = ? order by sub_name desc", run.get("id"));
		assertEquals(2, subs.size());
		assertEquals("home", subs.get(0).get("sub_name"));
		assertEquals("Y", subs.get(0).get("success"));
		assertEquals(120, ((Number) subs.get(0).get("duration")).intValue());
		assertEquals("N", subs.get(1).get("success"));
	}
}
