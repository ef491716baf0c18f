/*
 * The history servlet (/history on the admin) reading what agents stored: q=all gives the agent
 * type line and one 8-field line per monitor_data sample of the server in the range, other q's the
 * 6-field form; rows of other servers or outside the range stay out. A sensor's real-time value
 * is the named server's, asked of its agent.
 */
package com.telmezo.jvm.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.FakeAgent;
import com.telmezo.FakeHttp;
import com.telmezo.jvm.dao.SessionInfoDaoImpl;
import com.telmezo.monitor.dao.MonitorDataDaoImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Timestamp;
import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * One HistoryServlet is shared by every test here: rows() stores its data and builds it once, and
 * the tests then call it through get() or directly.
 */
public class HistoryServletTest
{
	/**
	 * Set by rows() before any test runs; get() and the calendar test call service() on this same
	 * instance, so anything the servlet keeps between requests carries over from one test to the
	 * next.
	 */
	private static HistoryServlet servlet = null;

	/**
	 * Stores two sessions and four monitor_data samples, all timed from one instant. With d=2h the
	 * range runs from now-2h to now. Of the histsrv samples, the ones at now-30min and now-15min
	 * fall inside and the one at now-3h falls outside. The othersrv sample at now-15min is inside
	 * the range but belongs to the wrong server. That leaves two sample lines for q=all.
	 */
	@BeforeClass
	public static void rows() throws Exception
	{
		TestHome.init();
		// Taken once so that every timestamp below is an exact offset from the same moment and the
		// 2h window cuts between the samples as planned.
		long now = System.currentTimeMillis();
		Timestamp session = new Timestamp(now - 3600000L);
		Timestamp other = new Timestamp(now - 3000000L);
		new SessionInfoDaoImpl().insert(session, "histsrv");
		new SessionInfoDaoImpl().insert(other, "othersrv");
		MonitorDataDaoImpl dao = new MonitorDataDaoImpl();
		// The first test expects this row's third, seventh and fifth arguments to appear as fields
		// 1, 2 and 3 of its output line: 2000000, 3.5 and 12.
		dao.insert(session, new Timestamp(now - 1800000L), 2000000L, 1000L, 12, 0, 3.5, 40.0, 2);
		dao.insert(session, new Timestamp(now - 900000L), 3000000L, 1000L, 14, 0, 4.5, 50.0, 0);
		// Three hours back, so a d=2h request must leave it out.
		dao.insert(session, new Timestamp(now - 3L * 3600000L), 4000000L, 1000L, 16, 0, 5.5, 60.0, 0);
		// Same time as the second histsrv sample but stored under othersrv's session, so it checks
		// that rows are filtered by server and not only by time.
		dao.insert(other, new Timestamp(now - 900000L), 5000000L, 1000L, 18, 0, 6.5, 70.0, 0);
		servlet = new HistoryServlet();
		// The proxied config answers getInitParameterNames with an empty enumeration, so code that
		// loops over init parameters finds none instead of a null. Every other config method
		// returns null.
		servlet.init((ServletConfig) Proxy.newProxyInstance(HistoryServletTest.class.getClassLoader(),
				new Class[] {ServletConfig.class}, new InvocationHandler()
				{
					public Object invoke(Object p, Method m, Object[] a)
					{
						return m.getName().equals("getInitParameterNames") ? java.util.Collections.enumeration(new HashMap().keySet()) : null;
					}
				}));
	}

	/**
	 * Takes parameters as alternating name and value strings and sends them with an empty
	 * attribute map. It returns the body split on newlines; String.split drops trailing empty
	 * strings, so a final newline adds no element.
	 */
	private static String[] get(String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		servlet.service(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out).split("\n");
	}

	@Test
	public void allGivesTheServersSamplesOfTheRange() throws Exception
	{
		String[] lines = get("q", "all", "serverName", "histsrv", "d", "2h");
		// The agent type line plus the two histsrv samples inside the range.
		assertEquals(3, lines.length);
		// lines[1] is the older sample at now-30min, so the servlet is expected to list samples
		// oldest first.
		String[] first = lines[1].split(",");
		assertEquals(8, first.length);
		assertEquals("2000000", first[1]);
		assertEquals("3.5", first[2]);
		assertEquals("12", first[3]);
		// The second sample line is the now-15min row, whose second field was stored as 3000000.
		assertEquals("3000000", lines[2].split(",")[1]);
	}

	/**
	 * The note holds quotes, an ampersand and angle brackets. Parsing the eventsCalGet answer as
	 * XML would fail if they were written raw, and getAttribute returns the unescaped text, so
	 * equality proves the round trip.
	 */
	@Test
	public void calendarNoteWithQuotesStaysReadable() throws Exception
	{
		get("q", "eventsCalSetNote", "y", "2020", "m", "4", "d", "12", "n", "deploy \"v2\" & <restart>");
		// Calls service() directly instead of get() because the XML parser needs the raw bytes,
		// not lines.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		servlet.service(FakeHttp.request(FakeHttp.params("q", "eventsCalGet", "y", "2020", "m", "4"), new HashMap<String, Object>()), res);
		// The first i element is taken as the day that carries the note set above.
		Element day = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(out.toByteArray())).getElementsByTagName("i").item(0);
		assertEquals("deploy \"v2\" & <restart>", day.getAttribute("nt"));
	}

	@Test
	public void realTimeSensorValueIsTheNamedServers() throws Exception
	{
		FakeAgent agent = FakeAgent.added("sensoragent");
		// The canned reply has two lines, so the row the servlet passes on ends up at lines[1] of
		// the answer.
		agent.replies.put("mbeanSensorsRealTimeData", "7\n7~1700000000000~84\n");
		try
		{
			String[] lines = get("q", "sensorsRealTimeData", "serverName", "sensoragent", "id", "7", "mbeanType", "Threading", "mbeanPro", "ThreadCount",
					"mbeanName", "java.lang:type=Threading");
			assertEquals("7~1700000000000~84", lines[1]);
			// The last request the fake agent recorded must carry both the query name and the
			// property asked for, which shows the value was asked of that server's agent.
			String asked = agent.requests.get(agent.requests.size() - 1);
			assertTrue(asked, asked.contains("q=mbeanSensorsRealTimeData") && asked.contains("mbeanPro=ThreadCount"));
		}
		finally
		{
			// Runs even when an assertion fails, so the added server and its listener do not leak
			// into later tests in the same JVM.
			ServerRuntimeService.getInstance().removeServer("sensoragent");
			agent.stop();
		}
	}
}
