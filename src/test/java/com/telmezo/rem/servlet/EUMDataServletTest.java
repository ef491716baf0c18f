/*
 * EUM dashboard data through EUMDataServlet: the page views of the last hour are listed with
 * their times, country and browser (q=realtimeData) and counted (q=realtimePagedDataCount); a
 * country's page load time is the average over its page views (q=countryMap); a
 * custom IP location saved with its ends given in either order is listed in dotted form with its
 * country's name, and deleted. The region tables name the emirates, El Salvador's departments and Mexico's states.
 */
package com.telmezo.rem.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.FakeHttp;
import com.telmezo.rem.dao.EUMDaoImpl;
import com.telmezo.rem.domain.EUMEntry;
import com.telmezo.rem.util.CountryMapHelper;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class EUMDataServletTest
{
	/**
	 * The servlet is created and initialised once for the class, and every request in every test
	 * goes through that same instance.
	 */
	private static EUMDataServlet servlet;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		// Another test class in the same JVM may have started the runtime already, so it is only
		// initialised when no instance exists yet.
		if (ServerRuntimeService.getInstance() == null)
		{
			ServerRuntimeService.init(true);
		}
		servlet = new EUMDataServlet();
		servlet.init(null);
	}

	/**
	 * Parameters come as name and value in turn, for example "q", "countryMap". The request
	 * carries an empty attribute map, and the response body is read back from the byte buffer as a
	 * String.
	 */
	private static String call(String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		servlet.service(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void recentPageViewsAreListedAndCounted() throws Exception
	{
		EUMEntry e = new EUMEntry();
		e.setClientId(0);
		e.setUrl("data.example/orders");
		// The view is recorded one minute ago, so it lies inside the last hour that the realtime
		// queries cover.
		e.setRecorded(new Date(System.currentTimeMillis() - 60000));
		e.setTotalTime(700);
		e.setBackendTime(300);
		e.setRenderingTime(200);
		e.setServer("datasrv");
		e.setIp("10.9.8.7");
		e.setCountryCode("DE");
		e.setBrowser("Firefox");
		e.setBrowserVersion("121");
		e.setCode(200);
		new EUMDaoImpl().insert(e);

		String xml = call("q", "realtimeData", "dt", "60n", "count", "50", "city", "", "ip", "", "url", "data.example");
		// Nti is expected in whole seconds. For example, a recorded time of 1700000000123 ms gives
		// 1700000000 × 1000 = 1700000000000. The country code DE is listed by its name, GERMANY.
		assertTrue(xml, xml.contains("<i u=\"data.example/orders\" Nti=\"" + e.getRecorded().getTime() / 1000 * 1000 + "\" ip=\"10.9.8.7\" cc=\"GERMANY\""));
		// Browser name and version are joined by one space, so "Firefox" and "121" give "Firefox
		// 121".
		assertTrue(xml, xml.contains("bw=\"Firefox 121\" sv=\"datasrv\" ti=\"\" ta=\"false\" Ntt=\"700\" Nbt=\"300\" Nrt=\"200\" Ncd=\"200\""));
		// The ip filter "10.9" still finds the view with ip 10.9.8.7. The full URL keeps the
		// country test's views, which share the 10.9 prefix, out of the count of 1.
		assertEquals("1", call("q", "realtimePagedDataCount", "dt", "60n", "city", "", "ip", "10.9", "url", "data.example/orders"));
	}

	@Test
	public void countryTimesAreAveragedOverItsPageViews() throws Exception
	{
		// Three views of one country with totals 100, 200 and 600 give a page count of 3 and an
		// average of (100 + 200 + 600) / 3 = 300 ms.
		for (int total : new int[] {100, 200, 600})
		{
			EUMEntry e = new EUMEntry();
			e.setClientId(0);
			e.setUrl("country.example/page" + total);
			e.setRecorded(new Date(System.currentTimeMillis() - 60000));
			e.setTotalTime(total);
			e.setServer("datasrv");
			e.setIp("10.9.8.6");
			e.setCountryCode("NO");
			e.setBrowser("Firefox");
			e.setCode(200);
			new EUMDaoImpl().insert(e);
		}
		String xml = call("q", "countryMap", "dt", "2w");
		// The tooltip text sits in an XML attribute, so each "<br>" appears escaped as
		// "&lt;br&gt;".
		assertTrue(xml, xml.contains("c=\"NORWAY\" t=\"NORWAY&lt;br&gt;Page Count: 3&lt;br&gt;Avg. Page Load Time: 300 ms"));
	}

	@Test
	public void customIpLocationIsSavedListedAndDeleted() throws Exception
	{
		assertEquals("Successfully saved IP location.", call("q", "SaveIPLocation", "fromIP", "10.1.255.255", "toIP", "10.1.0.0",
				"country", "DE", "state", "BE", "city", "Berlin"));
		String list = call("q", "GetIPLocations");
		// Group 1 captures the generated id, which the delete call below needs.
		Matcher m = Pattern.compile("<item id=\"(\\d+)\" fromIP=\"10.1.0.0\" toIP=\"10.1.255.255\" country=\"GERMANY\" state=\"BE\" city=\"Berlin\" />")
				.matcher(list);
		assertTrue(list, m.find());
		// The id is sent followed by "::" in the ids parameter.
		assertEquals("Successfully deleted IP location.", call("q", "DeleteIPLocation", "ids", m.group(1) + "::"));
		assertTrue(!call("q", "GetIPLocations").contains("Berlin"));
	}

	@Test
	public void regionsAreTheEmiratesElSalvadorsDepartmentsAndMexicosStates() throws Exception
	{
		assertEquals("AE_DU", CountryMapHelper.getStateMap("AE").get("Dubai"));
		// Each map is keyed by region name, and its value is the country code, an underscore and
		// the region code. The sizes 7, 14 and 33 are the full entry counts of each table.
		assertEquals(7, CountryMapHelper.getStateMap("AE").size());
		assertEquals("SV_SS", CountryMapHelper.getStateMap("SV").get("San Salvador"));
		assertEquals(14, CountryMapHelper.getStateMap("SV").size());
		assertEquals("MX_CL", CountryMapHelper.getStateMap("MX").get("Colima"));
		assertEquals(33, CountryMapHelper.getStateMap("MX").size());
	}
}
