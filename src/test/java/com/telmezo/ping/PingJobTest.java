/*
 * The ping monitor: PingJob pings each active target of this server (an interval of 0 meaning
 * every minute) with the system's ping and checks its TCP port, and stores the result in
 * icmp_minute: 127.0.0.1 with a listening port succeeds with no loss and a round-trip time read
 * from Linux ping's rtt line; a closed port fails.
 */
package com.telmezo.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.utils.ServiceLocator;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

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

	private static void target(PingServerDao dao, String name, String ip)
	{
		PingServer s = new PingServer();
		s.setName(name);
		s.setIp(ip);
		s.setActive(true);
		s.setActivePort(true);
		s.setPingInterval(0);
		s.setSize(32);
		s.setTimeout(2000);
		s.setTtl(64);
		s.setAlert(0D);
		s.setIdServer(SERVER_ID);
		dao.createPingServer(s);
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
		PingServerDao dao = new PingServerDao();
		target(dao, "up", up);
		target(dao, "down", down);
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
		List<Map<String, Object>> rows = jdbc.queryForList("select ip_adress, rtt, loss, success from icmp_minute where rl_server = ?", SERVER_ID);
		assertEquals(2, rows.size());
		for (Map<String, Object> row : rows)
		{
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
	}
}
