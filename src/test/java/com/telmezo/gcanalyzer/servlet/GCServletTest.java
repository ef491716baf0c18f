/*
 * The GC servlet (/gc.ser) on an agent: it parses this server's "<server>.gc" log in the working
 * folder and answers seven lines: server and JVM start, young "pause:time" pairs, full pairs, the
 * times and values of heap used after each collection, allocation rates and the running total of
 * allocation. On a JRockit runtime it hands out a named log of its working folder, which the admin's
 * /GCParser.ser fetches and converts for a registered agent only.
 */
package com.telmezo.gcanalyzer.servlet;

import static org.junit.Assert.assertEquals;

import com.telmezo.FakeAgent;
import com.telmezo.TestHome;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.FakeHttp;
import com.telmezo.utils.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class GCServletTest
{
	private static File log;

	@BeforeClass
	public static void agent() throws Exception
	{
		if (System.getProperty("server.name") == null)
		{
			System.setProperty("server.name", "jvmtest");
		}
		TestHome.init();
		ServerRuntimeService.init(false);
		log = new File(ServerRuntimeService.getApplicareServerName() + ".gc");
		FileWriter w = new FileWriter(log);
		w.write("[1.000s][info][gc] GC(0) Pause Young (Normal) (G1 Evacuation Pause) 20M->4M(64M) 5.000ms\n"
				+ "[3.000s][info][gc] GC(1) Pause Young (Normal) (G1 Evacuation Pause) 24M->6M(64M) 7.000ms\n"
				+ "[5.000s][info][gc] GC(2) Pause Full (System.gc()) 16M->5M(64M) 40.000ms\n");
		w.close();
	}

	@AfterClass
	public static void clean()
	{
		log.delete();
		// the other tests of this JVM work as the admin
		ServerRuntimeService.init(true);
	}

	@Test
	public void sevenLinesFromTheServersLog() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new GCServlet().service(FakeHttp.request(FakeHttp.params(), new HashMap<String, Object>()), res);
		String[] lines = FakeHttp.body(res, out).split("\n");
		assertEquals(ServerRuntimeService.getApplicareServerName() + "," + ManagementFactory.getRuntimeMXBean().getStartTime(), lines[0]);
		assertEquals("0.005:1.0,0.007:3.0,", lines[1]);
		assertEquals("0.04:5.0,", lines[2]);
		assertEquals("1.0,3.0,5.0,", lines[3]);
		assertEquals("4.0,6.0,5.0,", lines[4]);
		assertEquals("20.0,10.0,5.0,", lines[5]);
		assertEquals("20.0,40.0,50.0,", lines[6]);
	}

	@Test
	public void jrockitLogIsServedFromTheWorkingFolderOnly() throws Exception
	{
		// a java launcher whose "java -version" names JRockit
		File javaHome = Files.createTempDirectory("jrockit").toFile();
		File java = new File(javaHome, "bin/java");
		java.getParentFile().mkdirs();
		Files.write(java.toPath(), "#!/bin/sh\necho 'Oracle JRockit(R)' >&2\n".getBytes("UTF-8"));
		java.setExecutable(true);
		File other = new File(Files.createTempDirectory("logs").toFile(), "jvmtestjr.gc");
		Files.write(other.toPath(), "other log".getBytes("UTF-8"));
		File own = new File(other.getName());
		Files.write(own.toPath(), "own log".getBytes("UTF-8"));
		String realHome = System.getProperty("java.home");
		System.setProperty("java.home", javaHome.getPath());
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			HttpServletResponse res = FakeHttp.response(out);
			new GCServlet().service(FakeHttp.request(FakeHttp.params("rgf", other.getPath()), new HashMap<String, Object>()), res);
			assertEquals("own log", FakeHttp.body(res, out));
		}
		finally
		{
			System.setProperty("java.home", realHome);
			own.delete();
		}
	}

	@Test
	public void adminConvertsTheLogOfARegisteredAgentOnly() throws Exception
	{
		FakeAgent agent = new FakeAgent("/applicare_agent/gc.ser", "rgf");
		agent.replies.put("agent1jr.gc", "[INFO ][memory ] [YC#1] 0.500-0.510: YC 1024KB->512KB (2048KB), 0.010 s\n");
		JdbcTemplate jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
		try
		{
			String[] params = { "la", "127.0.0.1", "lp", String.valueOf(agent.getPort()), "filename", "agent1jr.gc" };
			assertEquals("", new String(FakeHttp.call(new GCParserServlet(), params), "UTF-8"));
			assertEquals(0, agent.requests.size());

			jdbc.update("insert into server (name, address, port, protocol) values ('agent1', '127.0.0.1', ?, 'http')", agent.getPort());
			assertEquals("0.500: [GC 1024K->512K(2048K), 0.010 secs]\n", new String(FakeHttp.call(new GCParserServlet(), params), "UTF-8"));
		}
		finally
		{
			jdbc.update("delete from server where name = 'agent1' and port = ?", agent.getPort());
			agent.stop();
		}
	}
}
