/*
 * GC log collection: the agent's q=getGCLogInfo answers a header (server, session, JVM start, JVM
 * type, Java version, file found) and the lines added to "<server>.gc" since the last call, then
 * empties the file; the admin turns such a chunk into the young and full "pause:time" lines that
 * GCLogcollectorJob stores (GCLogWriter.getString).
 */
package com.telmezo.dashboard.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.FakeHttp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class GCLogControllerTest
{
	private static File log;

	@BeforeClass
	public static void agent() throws Exception
	{
		if (System.getProperty("server.name") == null)
		{
			System.setProperty("server.name", "profilingTestServer");
		}
		TestHome.init();
		ServerRuntimeService.init(false);
		log = new File(ServerRuntimeService.getApplicareServerName() + ".gc");
	}

	@AfterClass
	public static void clean()
	{
		log.delete();
		// the other tests of this JVM work as the admin
		ServerRuntimeService.init(true);
	}

	private static String getGCLogInfo() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new GCLogController().execute(FakeHttp.request(FakeHttp.params("q", "getGCLogInfo"), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void agentHandsOnNewLinesAndAdminParsesThem() throws Exception
	{
		FileWriter w = new FileWriter(log);
		w.write("[0.139s][info][gc] GC(0) Pause Young (Normal) (G1 Evacuation Pause) 23M->3M(64M) 8.234ms\n"
				+ "[0.368s][info][gc] GC(1) Pause Full (System.gc()) 34M->19M(56M) 3.035ms\n");
		w.close();

		String reply = getGCLogInfo();
		String server = ServerRuntimeService.getApplicareServerName();
		assertTrue(reply, reply.startsWith(server + ":" + ServerRuntimeService.sessionId_in_long + ":"
				+ ManagementFactory.getRuntimeMXBean().getStartTime() + ":ORACLE:" + System.getProperty("java.version") + ":true@@@\n"));
		assertEquals(0, log.length());

		String chunk = reply.split("@@@")[1].trim();
		String[] lines = new GCLogWriter(server, chunk, 42).getString().split("\n");
		assertEquals(server + ",42", lines[0]);
		assertEquals("0.008234:0.139,", lines[1]);
		assertEquals("0.003035:0.368,", lines[2]);

		// nothing new since the last call
		assertTrue(getGCLogInfo().endsWith("@@@\n"));
	}
}
