/*
 * The ping monitor: targets added through PingController (q=pingAddServer) are listed; PingJob
 * pings each active target of this server (an interval of 0 meaning every minute) with the
 * system's ping, checks its TCP port and stores the result in icmp_minute: 127.0.0.1 with a
 * listening port succeeds with no loss and a round-trip time read from Linux ping's rtt line,
 * shown in the chart data (q=pingCharts); a closed port fails. Each row keeps the target's ttl.
 */
package com.telmezo.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.FakeHttp;
import com.telmezo.utils.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class PingJobTest
{
	private static final int SERVER_ID = 4711;
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
	}

	private static String call(String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new PingController().execute(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	private static void target(String name, String ip) throws Exception
	{
		call("q", "pingAddServer", "name", name, "ip", ip, "active", "true", "activePort", "true", "interval", "0", "size", "32",
				"timeout", "2000", "ttl", "64", "idServer", String.valueOf(SERVER_ID));
	}

	@Test
	public void localHostAndPortArePingedAndStored() throws Exception
	{
		ServerSocket open = new ServerSocket(0);
		ServerSocket closed = new ServerSocket(0);
		int closedPort = closed.getLocalPort();
		closed.close();
		String up = "127.0.0.1:" + open.getLocalPort();
		String down = "127.0.0.1:" + closedPort;
		target("up", up);
		target("down", down);
		String targets = call("q", "pingGetServers", "id", String.valueOf(SERVER_ID));
		assertTrue(targets, targets.contains(" name = \"up\" ip = \"" + up + "\" alert = \"0.0\" interval = \"0\""));
		Integer before = PingManager.getInstance().getIdServer();
		PingManager.getInstance().setIdServer(SERVER_ID);
		try
		{
			new PingJob().execute(null);
			long end = System.currentTimeMillis() + 20000;
			while (jdbc.queryForInt("select count(*) from icmp_minute where rl_server = ?", SERVER_ID) < 2
					&& System.currentTimeMillis() < end)
			{
				Thread.sleep(200);
			}
		}
		finally
		{
			PingManager.getInstance().setIdServer(before);
			open.close();
		}
		List<Map<String, Object>> rows = jdbc.queryForList("select ip_adress, rtt, loss, success, ttl from icmp_minute where rl_server = ?", SERVER_ID);
		assertEquals(2, rows.size());
		for (Map<String, Object> row : rows)
		{
			assertEquals(row.toString(), 64, ((Number) row.get("ttl")).intValue());
			if (row.get("ip_adress").equals(up))
			{
				assertTrue(row.toString(), (Boolean) row.get("success"));
				assertEquals(0D, ((Number) row.get("loss")).doubleValue(), 0.001);
				assertTrue(row.toString(), ((Number) row.get("rtt")).doubleValue() > 0);
			}
			else
			{
				assertEquals(down, row.get("ip_adress"));
				assertFalse(row.toString(), (Boolean) row.get("success"));
			}
		}
		String chart = call("q", "pingCharts", "id", String.valueOf(SERVER_ID), "ip", up, "time", "60n");
		assertTrue(chart, chart.startsWith("<pings>\n<ping  label = ") && chart.contains(" loss = \"0.0\" sucess = \"1.0\" />"));
	}
}
