/*
 * The IntelliCheck monitors: the configured monitor (packet loss) reports a counter that grew by
 * more than packetloss.threshold between two runs, the finding is kept in intelli_check_message,
 * and the IntelliCheck message list (/intellicheck q=messagesGetByDate) shows it.
 */
package com.telmezo.intellicheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.FakeHttp;
import com.telmezo.intellicheck.monitors.BaseIntelliCheckMonitor;
import com.telmezo.intellicheck.servlet.IntelliCheckController;
import com.telmezo.utils.MySQLUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class PacketLossMonitorTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		// Overwritten unconditionally, unlike the tests that keep an existing server.name.
		System.setProperty("server.name", "advisorTestServer");
		TestHome.init();
	}

	private static int packetLossMessages()
	{
		// Counts only PACKET_LOSS rows whose attributes carry a ",Count=" entry.
		return Integer.parseInt(new MySQLUtils().getSingleString(
				"select count(*) from intelli_check_message where type='PACKET_LOSS' and attributes like '%,Count=%'", new ArrayList()));
	}

	@Test
	public void onlyAGrowthAboveTheThresholdIsReportedAndListed() throws Exception
	{
		List<BaseIntelliCheckMonitor> monitors = ConfiguredMonitors.getMonitors();
		// Exactly one monitor must be configured; the first execute runs before the baseline count
		// is taken.
		assertEquals(1, monitors.size());
		PacketLossMonitor monitor = (PacketLossMonitor) monitors.get(0);
		monitor.execute();
		int before = packetLossMessages();

		// Worked example: 100 to 110 is a growth of 10 and adds no message, while 110 to 121 is a
		// growth of 11 and adds one, so packetloss.threshold must be at least 10 and below 11.
		monitor.doDetection("test0", Collections.singletonMap("RxDropped", "100"), "RxDropped");
		monitor.doDetection("test0", Collections.singletonMap("RxDropped", "110"), "RxDropped");
		assertEquals(before, packetLossMessages());
		monitor.doDetection("test0", Collections.singletonMap("RxDropped", "121"), "RxDropped");
		assertEquals(before + 1, packetLossMessages());

		// the list reads messages created before the current second
		Thread.sleep(1100);
		IntelliCheckController controller = new IntelliCheckController();
		// Initialised with a null servlet config.
		controller.init(null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		// Asks for the messages of the last hour, at most 10 of them.
		controller.service(FakeHttp.request(FakeHttp.params("q", "messagesGetByDate", "d", "1h", "max", "10"), new HashMap<String, Object>()), res);
		String xml = FakeHttp.body(res, out);
		// The message written above must be listed with its last count, 121, directly before its
		// created attribute.
		assertTrue(xml, xml.startsWith("<items>") && xml.contains(",Count=121\" created="));
		// Deletes every PACKET_LOSS row, including any written before the test began.
		new MySQLUtils().runExecuteUpdate("delete from intelli_check_message where type='PACKET_LOSS'", new ArrayList());
	}
}
