/*
 * Tuning charts: a session comparison chart is saved as a PNG for the user's session, its image
 * map written, and the image then served by JFreeChart's DisplayChart (/servlet/DisplayChart);
 * with no points the no-data placeholder is named instead.
 */
package com.telmezo.jfreetunecharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.FakeHttp;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jfree.chart.servlet.DisplayChart;
import org.junit.Test;

public class ChartUtilsTest
{
	@Test
	public void sessionChartIsServedByDisplayChart() throws Exception
	{
		// Headless mode lets AWT render the chart with no display.
		System.setProperty("java.awt.headless", "true");
		Map<String, Object> attributes = new HashMap<String, Object>();
		// The same attributes map is passed to the DisplayChart request below, so both requests
		// share the session holding the chart.
		HttpSession session = FakeHttp.request(FakeHttp.params(), attributes).getSession();
		ArrayList<XYAreaDateNumberChartBean> points = new ArrayList<XYAreaDateNumberChartBean>();
		long t = System.currentTimeMillis();
		points.add(new XYAreaDateNumberChartBean(new Timestamp(t - 60000), 120));
		points.add(new XYAreaDateNumberChartBean(new Timestamp(t), 180));
		StringWriter map = new StringWriter();
		String file = ChartUtils.generateXYAreaChartForEachSessionComparison(points, session, new PrintWriter(map), "Time", "Heap (MB)", "s1", 500, 300);
		// JFreeChart's DisplayChart serves names starting with "public" to anyone; other files
		// only to the session that registered them, which this check requires.
		assertTrue(file, file.endsWith(".png") && !file.startsWith("public_"));
		// The image map's id is the chart's file name.
		assertTrue(map.toString(), map.toString().contains("<map id=\"" + file + "\""));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new DisplayChart().service(FakeHttp.request(FakeHttp.params("filename", file), attributes), res);
		// A PNG file begins with one non-ASCII byte followed by the letters PNG, so bytes 1 to 3
		// are read.
		assertEquals("PNG", new String(out.toByteArray(), 1, 3, "ISO-8859-1"));

		// With no points the placeholder's name carries the requested size, 500x300, and its
		// public prefix lets any session fetch it.
		assertEquals("public_nodata_500x300.png", ChartUtils.generateXYAreaChartForEachSessionComparison(new ArrayList<Object>(), session,
				new PrintWriter(new StringWriter()), "Time", "Heap (MB)", "s1", 500, 300));
	}
}
