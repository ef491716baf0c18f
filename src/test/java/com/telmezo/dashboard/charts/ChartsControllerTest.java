/*
 * Dashboard charts through ChartsController: JMX pods saved and listed per dashboard in the
 * dashboard XML and deleted again; SNMP pods of a device added (no duplicates, at most 10 per
 * dashboard), listed as protobuf and removed.
 */
package com.telmezo.dashboard.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.FakeHttp;
import com.telmezo.dashboard.charts.dao.DashboardSnmpDaoImpl;
import com.telmezo.dashboard.charts.proto.DashBoardSnmpDeviceProto;
import com.telmezo.snmp.dao.SnmpDeviceDaoImpl;
import com.telmezo.snmp.proto.DeviceProto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChartsControllerTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	/**
	 * Runs one ChartsController request built from alternating name and value arguments, with an
	 * empty session. It returns raw bytes because chartsGetSnmpDevices answers in protobuf, not
	 * text.
	 */
	private byte[] call(String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new ChartsController().execute(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		// Text written through the response writer may stay in its buffer until it is flushed, so
		// without this flush the captured bytes could be empty.
		res.getWriter().flush();
		return out.toByteArray();
	}

	@Test
	public void jmxChartsAreGroupedByDashboardAndDeleted() throws Exception
	{
		assertEquals("success", new String(call("q", "chartsSave", "dashboard", "Memory", "mbean", "java.lang:type=Memory", "type", "Memory",
				"serverName", "srv1", "attribute0", "HeapMemoryUsage", "condition0", "used", "attribute1", "ObjectPendingFinalizationCount",
				"condition1", "")));
		String xml = new String(call("q", "chartsGetDashboardXML"));
		assertTrue(xml, xml.contains("<view id=\"Memory\" label=\"Memory\">"));
		assertTrue(xml, xml.contains("property=\"HeapMemoryUsage\""));
		assertTrue(xml, xml.contains("mbeanType=\"Memory\""));

		// The pod id is taken from the XML rather than assumed, because it is assigned when the
		// pod is saved. The pattern picks the pod whose property is HeapMemoryUsage.
		Matcher m = Pattern.compile("<pod id=\"(\\d+)\" name=\"java.lang:type=Memory\"[^>]*property=\"HeapMemoryUsage\"").matcher(xml);
		assertTrue(xml, m.find());
		// Ids are passed as id0, id1 and so on; only the matched pod goes, and the other attribute
		// from the same save remains.
		call("q", "chartsDelete", "id0", m.group(1));
		xml = new String(call("q", "chartsGetDashboardXML"));
		assertFalse(xml, xml.contains("property=\"HeapMemoryUsage\""));
		assertTrue(xml, xml.contains("property=\"ObjectPendingFinalizationCount\""));
	}

	@Test
	public void snmpPodsAreLimitedAndListed() throws Exception
	{
		SnmpDeviceDaoImpl devices = new SnmpDeviceDaoImpl();
		// The device must exist before pods can name it through the device parameter.
		devices.insert(DeviceProto.Device.newBuilder().setCategory("Linux").setName("chartsrouter").setIp("127.0.0.1").setPort(161)
				.setCommunity("public").setMibOrganization("").setMibName("").setSnmpVersion("V2").build());
		try
		{
			snmpPods();
		}
		finally
		{
			// other tests export and import every device and chart
			new DashboardSnmpDaoImpl().deleteByDeviceRl(devices.getDevice("chartsrouter").getRl());
			// getDevice has to run before the device is deleted, since its rl is needed to remove
			// the device's dashboard rows.
			devices.delete("chartsrouter");
		}
	}

	private void snmpPods() throws Exception
	{

		assertEquals("OK", new String(call("q", "chartsInsertSnmpDevice", "device", "chartsrouter", "dashboard", "Net", "oid", "{\"sysUpTime::1.3.6.1.2.1.1.3.0}")));
		// Adding the same device, dashboard and OID a second time is refused with EXISTS rather
		// than stored twice.
		assertEquals("EXISTS", new String(call("q", "chartsInsertSnmpDevice", "device", "chartsrouter", "dashboard", "Net", "oid", "{\"sysUpTime::1.3.6.1.2.1.1.3.0}")));
		// Adds nine more distinct OIDs (i = 1 to 9), which brings the Net dashboard to 10 pods
		// with sysUpTime. That is why the count is 10 and an eleventh insert answers EXCEEDED.
		for (int i = 1; i < 10; i++)
		{
			assertEquals("OK", new String(call("q", "chartsInsertSnmpDevice", "device", "chartsrouter", "dashboard", "Net", "oid", "{\"obj" + i + "::1.3.6.1." + i + "}")));
		}
		assertEquals("10", new String(call("q", "chartsGetSnmpDeviceCount", "dashboard", "Net")));
		assertEquals("EXCEEDED", new String(call("q", "chartsInsertSnmpDevice", "device", "chartsrouter", "dashboard", "Net", "oid", "{\"more::1.3.6.2}")));

		// The answer is a protobuf-encoded list, parsed straight from the captured bytes.
		DashBoardSnmpDeviceProto.DashBoardSnmpDeviceList list = DashBoardSnmpDeviceProto.DashBoardSnmpDeviceList
				.parseFrom(new ByteArrayInputStream(call("q", "chartsGetSnmpDevices")));
		DashBoardSnmpDeviceProto.DashBoardSnmpDevice first = null;
		int onNet = 0;
		// The list can hold pods of other dashboards, so only Net entries are counted, and first
		// keeps the earliest Net entry in list order.
		for (DashBoardSnmpDeviceProto.DashBoardSnmpDevice d : list.getDeviceList())
		{
			if ("Net".equals(d.getDashboard()))
			{
				onNet++;
				first = first == null ? d : first;
			}
		}
		assertEquals(10, onNet);
		assertEquals("chartsrouter", first.getName());
		assertEquals("public", first.getCommunity());

		String xml = new String(call("q", "chartsGetDashboardXML"));
		assertTrue(xml, xml.contains("<view id=\"Net\" label=\"Net\">"));
		assertTrue(xml, xml.contains("objectName=\"sysUpTime\""));

		// Removing one pod by its rl drops the Net count from 10 to 9.
		call("q", "chartsDeleteSnmpDevice", "rl", String.valueOf(first.getRl()));
		assertEquals("9", new String(call("q", "chartsGetSnmpDeviceCount", "dashboard", "Net")));
	}
}
