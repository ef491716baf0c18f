/*
 * The agent's user-experience URL lists and thresholds through UEMURLExclusionInclusionControlller:
 * included and excluded URLs are written to the home's files and read back; the slow response
 * time and slow-transaction flag are stored in the settings table and read back.
 */
package com.telmezo.dashboard.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.FakeHttp;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class UEMURLExclusionInclusionControlllerTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		// Sets up the test home once for the class, because the controller writes URL lists into
		// the home's files and thresholds into the settings table.
		TestHome.init();
	}

	/**
	 * Runs one request through the controller with an empty session and returns the body it wrote.
	 * The varargs go to FakeHttp.params, and every caller passes them as alternating names and
	 * values. A fresh buffer per call keeps an earlier reply out of the result.
	 */
	private String call(UEMURLExclusionInclusionControlller c, String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		c.execute(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void urlListsAndThresholdsAreSavedAndReadBack() throws Exception
	{
		UEMURLExclusionInclusionControlller c = new UEMURLExclusionInclusionControlller();
		// Only the prefix of the update reply is checked, so text after the success message does
		// not fail the test. The xml parameter carries exactly one inclusion and one exclusion.
		assertTrue(call(c, "q", "eumURLExclusionInclusionDetailsUpdate", "xml",
				"<data><inclusions><inclusion url=\"/shop/*\"/></inclusions><exclusions><exclusion url=\"/static/*\"/></exclusions></data>")
				.startsWith("UEM URL inclusion & exclusion details are updated successfully."));
		// Reading the lists back through a second request shows they were persisted, not just
		// echoed. Contains is used because the rest of the reply's markup is not pinned here.
		String xml = call(c, "q", "eumURLExclusionInclusionDetailsGet");
		assertTrue(xml, xml.contains("<inclusion url=\"/shop/*\""));
		assertTrue(xml, xml.contains("<exclusion url=\"/static/*\""));

		assertEquals("UEM configuration changes are updated successfully.",
				call(c, "q", "eumURLExclusionInclusionDetailsConfiguration", "responseTime", "3000", "isSlowTransaction", "true"));
		// An exact match pins the reply format, including the space before each "/>".
		assertEquals("<data><responseTime value=\"3000\" /><isSlowTransaction value=\"true\" /></data>", call(c, "q", "eumURLExclusionInclusionDetailsDataGet"));
	}
}
