/*
 * The stored IntelliTrace history page (q=jvmtiHistReport): the per-minute packets a server sent
 * are summed per name and type, with percentiles of the per-packet average time.
 */
package com.telmezo.dashboard.servlet;

import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.aop.proto.IntelliTraceData;
import com.telmezo.FakeHttp;
import com.telmezo.profiling.IntelliTraceHistroryService;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class JvmtiProfilingControllerTest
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

	/**
	 * Builds one packet covering the minute that ends at to, with a single entry of the given
	 * count and total time.
	 */
	private static IntelliTraceData.DataPacket packet(long to, int count, long time)
	{
		return IntelliTraceData.DataPacket.newBuilder().setFrom(to - 60000L).setTo(to)
				.addData(IntelliTraceData.Entry.newBuilder().setName("OrderService.place").setType("I").setCount(count).setTime(time)).build();
	}

	@Test
	public void historyReportSumsPacketsWithPercentiles() throws Exception
	{
		// Rounds down to a whole minute two minutes before now, so both packets lie in the recent
		// past within the requested period.
		long minute = (System.currentTimeMillis() / 60000L - 2) * 60000L;
		// The packets hold count 2 with time 20 and count 2 with time 60, so Nc = 4 and Nt = 80.
		// Their per-packet averages are 20/2 = 10 and 60/2 = 30, giving p95 and p75 of 30, p50 of
		// 20, and p25 and p5 of 10.
		IntelliTraceHistroryService.getInstance().insert(IntelliTraceData.DataPacketList.newBuilder().setServer("reportServer")
				.addList(packet(minute - 60000L, 2, 20)).addList(packet(minute, 2, 60)).build());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new JvmtiProfilingController().execute(FakeHttp.request(FakeHttp.params("q", "jvmtiHistReport", "d", "30n", "sname", "reportServer"),
				new HashMap<String, Object>()), res);
		String xml = FakeHttp.body(res, out);

		assertTrue(xml, xml.contains("<i s=\"OrderService.place\" t=\"I\" Nc=\"4\" Nt=\"80\" Np95=\"30.0\" Np75=\"30.0\" Np50=\"20.0\" Np25=\"10.0\" Np5=\"10.0\" />"));
	}
}
