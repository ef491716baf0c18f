/*
 * The black box: the agent (RunBlackBoxService) stores a snapshot of this JVM's MBeans, and the
 * admin's BlackBoxController lists its session and time, its MBean types and names, and the
 * attribute values of one MBean.
 */
package com.telmezo.blackbox.service;

import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.blackbox.controller.BlackBoxController;
import com.telmezo.FakeHttp;
import com.telmezo.knoms.FakeThreadPool;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class RunBlackBoxServiceTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		System.setProperty("server.name", "advisorTestServer");
		TestHome.init();
		FakeThreadPool.register("http-bb-1", 3, 64);
	}

	private static String controller(String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new BlackBoxController().execute(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void snapshotIsStoredAndBrowsedByTypeNameAndAttribute() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new RunBlackBoxService().service(FakeHttp.request(FakeHttp.params("server", "bbServer", "adminServerURL", "http://127.0.0.1:8080"),
				new HashMap<String, Object>()), res);
		String page = FakeHttp.body(res, out);
		assertTrue(page, page.contains("Blackbox has successfully created the Blackbox."));

		String dates = controller("q", "blackBoxGetSessionsDates", "d", "1h", "serverName", "bbServer");
		Matcher m = Pattern.compile("<i Dts=\"(\\d+)\" ><i Dtt=\"(\\d+)\" />").matcher(dates);
		assertTrue(dates, m.find());
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String session = format.format(new Date(Long.parseLong(m.group(1))));
		String date = format.format(new Date(Long.parseLong(m.group(2))));

		String tree = controller("q", "blackBoxGetNamesTypes", "serverName", "bbServer", "sessionId", session, "date", date);
		assertTrue(tree, tree.contains("<node name=\"ThreadPool\" type=\"t\"><node name=\"&quot;http-bb-1&quot;\" tName=\"ThreadPool\" type=\"b\"/>"));
		assertTrue(tree, tree.contains("<node name=\"Memory\" type=\"t\">"));

		String props = controller("q", "blackBoxGetAttributes", "serverName", "bbServer", "sessionId", session, "date", date,
				"name", "\"http-bb-1\"", "type", "ThreadPool");
		assertTrue(props, props.contains("<props name=\"maxThreads\" value=\"64\"/>"));
	}
}
