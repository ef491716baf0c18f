/*
 * The browser and server-stat beacon at /eum/beacon: a ping is answered, a page view becomes an
 * eum_entry row (page URL cut to host and path, client IP from X-Forwarded-For), a call far above
 * the series' percentile is also kept in eum_entry_slow, and EUMManager takes it without fault
 * when no slow-transaction alert is defined, and a server-stat beacon becomes a server_monitor_entry row.
 */
package com.telmezo.rem.beacon.servlet;

import static org.junit.Assert.assertEquals;

import com.telmezo.FakeHttp;
import com.telmezo.TestHome;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.rem.EUMManager;
import com.telmezo.rem.domain.EUMEntry;
import com.telmezo.utils.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class BeaconServletTest
{
	/**
	 * One servlet and one JdbcTemplate, created once in setUp and shared by all tests.
	 */
	private static BeaconServlet servlet;
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		if (ServerRuntimeService.getInstance() == null)
		{
			ServerRuntimeService.init(true);
		}
		servlet = new BeaconServlet();
		// no GeoLiteCity.dat in the home: the servlet logs it and takes its fallback
		servlet.init(null);
		jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
	}

	/**
	 * Turns alternating name and value strings into request parameters, so kv needs an even length
	 * or kv[i + 1] throws. Returns the servlet's response body.
	 */
	private static String call(final Map<String, String> headers, String... kv) throws Exception
	{
		final Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
		{
			params.put(kv[i], kv[i + 1]);
		}
		// The proxy answers only four request methods and returns null for all others; any other
		// method with a primitive return type would throw NullPointerException when unboxed.
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(BeaconServletTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, new InvocationHandler()
				{
					public Object invoke(Object p, Method m, Object[] a)
					{
						if (m.getName().equals("getParameter")) return params.get(a[0]);
						if (m.getName().equals("getHeaderNames")) return Collections.enumeration(headers.keySet());
						if (m.getName().equals("getHeader")) return headers.get(a[0]);
						// The remote address is fixed, yet the stored IP comes from
						// X-Forwarded-For, as the assertion below shows.
						if (m.getName().equals("getRemoteAddr")) return "127.0.0.1";
						return null;
					}
				});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		servlet.service(req, res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void pingIsAnswered() throws Exception
	{
		// A ping parameter is answered with the body "ping".
		assertEquals("ping", call(Collections.<String, String>emptyMap(), "ping", "1"));
	}

	@Test
	public void pageViewIsStoredAndASlowCallKeptWithoutAlertDefinition() throws Exception
	{
		Map<String, String> xff = new HashMap<String, String>();
		xff.put("X-Forwarded-For", "10.1.2.3, 10.0.0.1");
		// 20 views with equal timings and distinct trace ids; none stands far above the series, so
		// none goes to eum_entry_slow.
		for (int i = 0; i < 20; i++)
		{
			// The URL carries a ;jsessionid path parameter and a query, and is stored as
			// shop.example/cart.
			call(xff, "u", "http://shop.example/cart;jsessionid=1?x=1", "clientId", "7", "t_done", "1200", "t_page", "300",
					"t_backend", "100", "server", "beaconsrv", "b_name", "Chrome", "b_ver", "120", "traceId", "t" + i);
		}
		assertEquals(20, jdbc.queryForInt("select count(*) from eum_entry e, eum_url u where e.page_id = u.id"
				+ " and u.url = 'shop.example/cart' and e.server = 'beaconsrv' and e.ip = '10.1.2.3' and e.total_time = 1200"
				+ " and e.rendering_time = 300 and e.browser = 'Chrome'"));
		assertEquals(0, jdbc.queryForInt("select count(*) from eum_entry_slow where server = 'beaconsrv'"));

		// straight to EUMManager, which must not fail when no UEM_SLOW_TXN_ALERT is defined
		EUMEntry slow = new EUMEntry();
		slow.setClientId(7);
		slow.setUrl("shop.example/cart");
		slow.setRecorded(new Date());
		// A backend time of 5000 ms, against 100 ms in each of the 20 stored views, is far above
		// the series; the slow description cites this 5000.00 ms.
		slow.setTotalTime(9000);
		slow.setBackendTime(5000);
		slow.setServer("beaconsrv");
		slow.setTraceId("slow1");
		slow.setCountryCode("US");
		EUMManager.getInstance().addEntry(slow);
		// 21 = the 20 beacon rows plus this entry, so addEntry stores the normal row as well as
		// the slow one.
		assertEquals(21, jdbc.queryForInt("select count(*) from eum_entry where server = 'beaconsrv'"));
		assertEquals(1, jdbc.queryForInt("select count(*) from eum_entry_slow where server = 'beaconsrv' and trace_id = 'slow1'"
				+ " and slow_desc like 'Marked slow since call time of 5000.00 ms%'"));
	}

	@Test
	public void serverStatIsStored() throws Exception
	{
		// A server-stat beacon: no page URL, but index, heap, threads, CPU and memory figures for
		// statsrv.
		call(Collections.<String, String>emptyMap(), "clientId", "7", "server", "statsrv", "index", "0", "heap", "512", "heapperc", "40",
				"threads", "33", "cpu", "12", "diskusedperc", "50", "memusedperc", "60", "memused", "2048", "swapused", "0");
		assertEquals(1, jdbc.queryForInt("select count(*) from server_monitor_entry where SERVER = 'statsrv' and HEAP = 512 and THREADS = 33"));
	}
}
