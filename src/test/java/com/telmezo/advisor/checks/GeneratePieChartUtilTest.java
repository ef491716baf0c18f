/*
 * The advisor and detector charts: GeneratePieChartUtil saves the pie and bar charts as session
 * PNGs that /servlet/DisplayChart (JFreeChart's DisplayChart) serves, and a failing count of the
 * stored detector rows no longer ends the server's JVM, and non-MBean check results get a slice of
 * their own.
 */
package com.telmezo.advisor.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.FakeHttp;
import com.telmezo.advisor.dynamic.beans.ListOFRunsAndServerServerNameAndRecommendationArray;
import com.telmezo.advisor.dynamic.beans.RecommendationDetail;
import com.telmezo.advisor.dynamic.beans.ServerNameAndRecommendationArray;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.servlet.DisplayChart;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Test classes share the home and database that TestHome.init prepares once per JVM, so rows and
 * chart files from other tests may already be present.
 */
public class GeneratePieChartUtilTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		// The property is set before init, so it is already in place when init first loads the
		// program's classes.
		System.setProperty("server.name", "advisorTestServer");
		TestHome.init();
	}

	@Test
	public void chartsAreServedByDisplayChartFromTheSession() throws Exception
	{
		// This one map backs the fake session for both steps: the chart util stores the rendered
		// chart through setAttribute, and DisplayChart later reads it from the same map because
		// the same map is passed to the second request.
		Map<String, Object> session = new HashMap<String, Object>();
		HttpServletRequest request = FakeHttp.request(FakeHttp.params(), session);
		GeneratePieChartUtil util = new GeneratePieChartUtil();
		HashMap counts = new HashMap();
		counts.put("ThreadPool", Integer.valueOf(2));
		counts.put("Memory", Integer.valueOf(1));
		// getProblemCount is expected to sum the map's values: 2 + 1 = 3.
		assertEquals(3, util.getProblemCount(counts));
		String pie = util.getDetectorDisplayPieChart(counts, request);
		String bar = util.getBarChart(40, 3, "Recommendations", request);
		// An empty count map is expected to give no chart URL at all, not one for an empty pie.
		assertNull(util.getDetectorDisplayPieChart(new HashMap(), request));

		for (String url : new String[] { pie, bar })
		{
			assertTrue(url, url.matches(".*/servlet/DisplayChart\\?filename=jfreechart-.*\\.png"));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			HttpServletResponse res = FakeHttp.response(out);
			// Everything after the first '=' is the file name, so
			// ".../DisplayChart?filename=jfreechart-7.png" yields "jfreechart-7.png".
			new DisplayChart().service(FakeHttp.request(FakeHttp.params("filename", url.substring(url.indexOf('=') + 1)), session), res);
			byte[] png = out.toByteArray();
			assertTrue(png.length > 100);
			// Bytes 1 to 3 of any PNG file spell "PNG" (byte 0 is 0x89), so this checks that
			// DisplayChart wrote a real image.
			assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));
		}
	}

	@Test
	public void failingDetectorCountIsLoggedAndTheMapStillReturned() throws Exception
	{
		// The only run name matches no stored result, and the server list is empty; the call must
		// return normally, without throwing or stopping the JVM, and hand back an empty map.
		HashMap map = new GeneratePieChartUtil().getDetectorMapChart("ThreadPool", "All MBeans", Collections.singletonList("no run"), "advisorTestServer",
				new Vector(), FakeHttp.request(FakeHttp.params(), new HashMap<String, Object>()));
		assertTrue(map.isEmpty());
	}

	@Test
	public void nonMBeanCheckResultsGetASliceOfTheirOwn() throws Exception
	{
		ServerNameAndRecommendationArray server = new ServerNameAndRecommendationArray();
		server.setServerName("advisorTestServer");
		server.setRecommendationDetail(new RecommendationDetail[] { new RecommendationDetail(), new RecommendationDetail() });
		ListOFRunsAndServerServerNameAndRecommendationArray run = new ListOFRunsAndServerServerNameAndRecommendationArray();
		run.setRun("run1");
		run.setServerNameAndRecommendationArray(new ServerNameAndRecommendationArray[] { server });
		HashMap results = new HashMap();
		results.put("NORMAL_RULE", new ArrayList());
		results.put("CR_RULE", new ArrayList());
		results.put("CUSTOMMBEAN_RULE", new ArrayList());
		// Only the non-MBean category holds data: one run, one server, two recommendation details.
		// A chart URL is still expected, so these results alone must make a slice.
		results.put("CUSTOM_NON_MBEN_CHECK", Collections.singletonList(run));
		String url = new GeneratePieChartUtil().getStandardPieChart(results, FakeHttp.request(FakeHttp.params(), new HashMap<String, Object>()));
		assertTrue(url, url.matches(".*/servlet/DisplayChart\\?filename=jfreechart-.*\\.png"));
	}
}
