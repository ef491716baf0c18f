/*
 * MBeans, sensors and thread dumps through MBeanController: this JVM's MBean tree, attributes
 * without values, heap dump support and data source pools; a sensor's value read live on the
 * agent, and the admin's dashboard sensors read from their agent (a fake agent on loopback); a
 * sensor paused with its twin persisted row; a thread dump taken, listed by server, read and
 * deleted.
 */
package com.telmezo.dashboard.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.FakeAgent;
import com.telmezo.FakeHttp;
import com.telmezo.utils.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class MBeanControllerTest
{
	/**
	 * Runs once before any test of the class, so the controllers and ServiceLocator's data source
	 * are ready.
	 */
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	/**
	 * Sends one request to a new MBeanController with an empty session and returns the response
	 * body as text.
	 */
	private String call(String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new MBeanController().execute(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void mbeansOfThisJvm() throws Exception
	{
		// Memory is a platform MBean that every JVM registers, so this node is present whatever
		// else is in the tree.
		assertTrue(call("q", "mbeanGetTypesAndNames").contains("<node name=\"java.lang:type=Memory\" tName=\"Memory\" type=\"b\"/>"));
		assertEquals("true", call("q", "mbeanisExistsMBeanTypesAndValue", "type", "Memory", "bean", "java.lang:type=Memory"));
		// excludeValue=true lists each attribute with its type and monitor flag but without its
		// value.
		String attrs = call("q", "mbeanGetAttributesAndVals", "id", "java.lang:type=Memory", "excludeValue", "true");
		assertTrue(attrs, attrs.contains("<node name=\"ObjectPendingFinalizationCount\" type=\"int\" canMonitor=\"true\" />"));
		assertEquals("true", call("q", "mbeanHeapDumpAvailable"));
		// The expected reply is an empty data element, so no data source pool is reported in this
		// setup.
		assertEquals("<data>\n</data>", call("q", "mbeanDSStats"));
	}

	@Test
	public void sensorValueIsReadInRealTime() throws Exception
	{
		// The first line echoes the requested id. The second line has the form id~time~value, and
		// value[2] is the live thread count, which is above zero in a running JVM.
		String[] lines = call("q", "mbeanSensorsRealTimeData", "id", "7", "mbeanType", "Threading", "mbeanPro", "ThreadCount", "mbeanName",
				"java.lang:type=Threading").split("\n");
		assertEquals("7", lines[0]);
		String[] value = lines[1].split("~");
		assertEquals("7", value[0]);
		assertTrue(Integer.parseInt(value[2]) > 0);
	}

	@Test
	public void dashboardSensorsAreReadFromTheirAgents() throws Exception
	{
		// Dashboard sensors are read through the admin runtime, so the service is set up as admin
		// if it is missing or not admin.
		if (ServerRuntimeService.getInstance() == null || !ServerRuntimeService.getInstance().isAdmin())
		{
			ServerRuntimeService.init(true);
		}
		// The agent answers each named query with the text stored for it. testConnect returns
		// "sensorsrv", the name the sensors are saved under.
		FakeAgent agent = new FakeAgent();
		agent.replies.put("testPing", "ping");
		agent.replies.put("testConnect", "sensorsrv");
		agent.replies.put("profConfGetServerIP", "127.0.0.1");
		agent.replies.put("dataServerOS", "Linux");
		ServerInfo s = new ServerInfo();
		s.setAddress("127.0.0.1");
		s.setPort(agent.getPort());
		s.setProtocol("http");
		s.setApps("");
		ServerRuntimeService.getInstance().addServer(s);
		try
		{
			// The two attributes in "ThreadCount::PeakThreadCount::" give two
			// mbean_prop_identifier rows on the Threads dashboard, read back below in rl order.
			call("q", "mbeanSaveSensorsDashboard", "dashboard", "Threads", "name", "java.lang:type=Threading", "type", "Threading", "serverName",
					"sensorsrv", "attrs", "ThreadCount::PeakThreadCount::", "sensorName", "threads", "loadIntervals", "1", "isPrivate", "false",
					"isNew", "false");
			List<Integer> ids = new JdbcTemplate(ServiceLocator.getInstance().getDataSource()).queryForList(
					"select rl from mbean_prop_identifier where dashboard_name = ? order by rl", new Object[] { "Threads" }, Integer.class);
			assertEquals(2, ids.size());
			// A canned reading is given only for the first id, in the form "id", newline,
			// "id~time~value".
			agent.replies.put("mbeanSensorsRealTimeData", ids.get(0) + "\n" + ids.get(0) + "~1700000000000~42\n");

			String xml = call("q", "mbeanSensorsRealTimeDataNew", "id", ids.get(0) + "#" + ids.get(1) + "#");
			// The reply is a <t> timestamp followed by one "id,value" line per sensor, in request
			// order. The first sensor reads 42.0, and the second, which has no reading, gets -1.
			assertTrue(xml, xml.matches("(?s)<items>\n<t>\\d+</t><c>" + ids.get(0) + ",42.0\n" + ids.get(1) + ",-1\n</c></items>"));
			// The recorded requests show that the attribute asked of the agent was ThreadCount.
			assertTrue(agent.requests.toString(), agent.requests.toString().contains("mbeanPro=ThreadCount"));
		}
		finally
		{
			// Stopping the agent and removing sensorsrv leaves no registered server behind for
			// later tests.
			agent.stop();
			ServerRuntimeService.getInstance().removeServer("sensorsrv");
		}
	}

	@Test
	public void pausingASensorPausesItsTwinPersistedRow() throws Exception
	{
		JdbcTemplate jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
		// Identifier row 941 and persisted row 942 share mbean_prop_rl 943, the MBean name and the
		// server. Persisted row 941 shares only the rl number and points at a different property.
		jdbc.update("insert into mbean_prop_identifier(rl, mbean_prop_rl, mbean_name, server_name_id) values(941, 943, 'java.lang:type=Threading', 'pausesrv')");
		jdbc.update("insert into mbean_prop_persisted(rl, mbean_prop_rl, mbean_name, server_name_id) values(942, 943, 'java.lang:type=Threading', 'pausesrv')");
		jdbc.update("insert into mbean_prop_persisted(rl, mbean_prop_rl, mbean_name, server_name_id) values(941, 944, 'java.lang:type=Memory', 'pausesrv')");

		// Pausing identifier 941 marks its twin, persisted row 942, as Y. Persisted row 941, which
		// matches by rl alone, stays N.
		assertEquals("1", call("q", "mbeanUpdatePaused", "ids", "941", "paused", "true"));
		assertEquals("Y", jdbc.queryForObject("select paused from mbean_prop_persisted where rl = 942", String.class));
		assertEquals("N", jdbc.queryForObject("select paused from mbean_prop_persisted where rl = 941", String.class));
	}

	@Test
	public void threadDumpIsTakenListedReadAndDeleted() throws Exception
	{
		assertEquals("success", call("q", "mbeanThreadDump"));
		String server = ServerRuntimeService.getApplicareServerName();
		String list = call("q", "mbeanGetDumps");
		// Dumps are grouped under one node per server. The first dump node under this server
		// carries the numeric id that the later calls use.
		Matcher m = Pattern.compile("<n l=\"" + Pattern.quote(server) + "\">\\s*<n l=\"[^\"]+\" id=\"(\\d+)\"").matcher(list);
		assertTrue(list, m.find());
		String id = m.group(1);

		String dump = call("q", "mbeanGetDump", "id", id);
		assertTrue(dump.startsWith("<data><management-info>"));
		// The dump of this JVM includes its thread named main.
		assertTrue(dump.contains("name=\"main\""));

		assertEquals("success", call("q", "mbeanDeleteDump", "id", id));
		assertFalse(call("q", "mbeanGetDumps").contains("id=\"" + id + "\""));
	}
}
