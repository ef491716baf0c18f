/*
 * The agent's instrumentation settings through InstrumentationController: packages to include
 * and exclude and the diagnostic mode are written to the home's files and read back; incomplete
 * requests are refused.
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

public class InstrumentationControllerTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	/**
	 * Both the update and the read go through the same controller instance.
	 */
	private String call(InstrumentationController c, String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		c.execute(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void packagesAndModeAreSavedAndReadBack() throws Exception
	{
		InstrumentationController c = new InstrumentationController();
		// Package names are trimmed when saved, so " com.shop " is stored as "com.shop", and the
		// message notes that changes apply after a restart.
		assertEquals("Diagnostic mode, threshold limit and package details are updated successfully.\nChanges will take effect after server restart.",
				call(c, "q", "instrumentationDetailsUpdate", "diagnosticMode", "true", "threshHoldLimit", "5000", "xml",
						"<data><inclusions><inclusion name=\" com.shop \"/></inclusions><exclusions><exclusion name=\"org.junk\"/></exclusions></data>"));
		String xml = call(c, "q", "instrumentationDetailsGet");
		// The read-back lists exclusions before inclusions, whatever order the request gave them
		// in.
		assertTrue(xml, xml.contains("<exclusions><exclusion name=\"org.junk\" /></exclusions><inclusions><inclusion name=\"com.shop\" /></inclusions>"));
		assertTrue(xml, xml.contains("<diagnosticMode value=\"true\" /><threshHoldLimit value=\"5000\" />"));

		// A request without the xml parameter is refused with this message, even when the mode and
		// limit are valid.
		assertEquals("Parameter \"xml\" can't be empty", call(c, "q", "instrumentationDetailsUpdate", "diagnosticMode", "true", "threshHoldLimit", "5000"));
		// diagnosticMode accepts only the literal true or false; "yes" is refused even though xml
		// is present.
		assertEquals("diagnosticMode should be true or false",
				call(c, "q", "instrumentationDetailsUpdate", "diagnosticMode", "yes", "threshHoldLimit", "5000", "xml", "<data/>"));
	}
}
