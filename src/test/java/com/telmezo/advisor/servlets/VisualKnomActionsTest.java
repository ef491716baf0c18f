/*
 * The visual knom editing actions: CreateKnomXMLStringAJAX turns one chosen condition into the
 * readable condition text and the knom XML string, and CreateVisualKnomXMLAJAX writes that knom
 * into user_lib/xmlknoms/localknoms and lists it as deployed for the advisor.
 */
package com.telmezo.advisor.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.FakeHttp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

public class VisualKnomActionsTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		System.setProperty("server.name", "advisorTestServer");
		TestHome.init();
	}

	@Test
	public void conditionBecomesADeployedKnomFile() throws Exception
	{
		// The answer holds two parts split by the marker "xml-condition-xml-string": first the
		// readable condition text, then the knom XML that is fed back in the next step.
		String[] parts = condition("currentThreadsBusy", "java.lang.Integer", ">", "150").split("xml-condition-xml-string");
		assertTrue(parts[0], parts[0].contains("ThreadPool.currentThreadsBusy"));
		String knomXML = parts[1];
		// Attributes in the generated XML are single-quoted, so the assertions match that quoting.
		assertTrue(knomXML, knomXML.contains("bean_type='ThreadPool'") && knomXML.contains("operand2Value='150'"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		// The recommendation XML string is left empty; deploystatus true together with applicable
		// Advisor is what lists the knom as deployed for the advisor.
		new CreateVisualKnomXMLAJAX().execute(null, null, FakeHttp.request(FakeHttp.params("topic", "Busy pool", "description", "Pool nearly full",
				"recommendation", "Raise maxThreads", "recommendationxmlstring", "", "deploystatus", "true", "applicable", "Advisor",
				"knomXMLString", knomXML), new HashMap<String, Object>()), res);
		assertEquals("Your knom has been created and deployed successfully.", FakeHttp.body(res, out).trim());

		// These paths lie under the fresh home copy that TestHome.init made.
		File xmlknoms = new File(System.getProperty("telmezo_home"), "user_lib/xmlknoms");
		// The deployed list names each knom file in a filename attribute; the first match is taken
		// as the new file.
		Matcher m = Pattern.compile("filename='([^']+)'").matcher(FileUtils.readFileToString(new File(xmlknoms, "advisor_deployed_knoms_xml.xml")));
		assertTrue(m.find());
		String knom = FileUtils.readFileToString(new File(xmlknoms, "localknoms/" + m.group(1)));
		// The written knom is expected to wrap the MBean type in CRLF line breaks.
		assertTrue(knom, knom.contains("<mbean-type>\r\nThreadPool\r\n</mbean-type>") && knom.contains("Raise maxThreads"));
	}

	@Test
	public void conditionValueWithApostropheAndAmpersandStaysInTheKnom() throws Exception
	{
		String knomXML = condition("name", "java.lang.String", "equal", "O'Neil & co").split("xml-condition-xml-string")[1];
		// The apostrophe and the ampersand must come back as &apos; and &amp;; otherwise the
		// single-quoted attribute would end early or the XML would be malformed.
		assertTrue(knomXML, knomXML.contains("operand2Value='O&apos;Neil &amp; co'"));
	}

	/** One ThreadPool condition through CreateKnomXMLStringAJAX; the answer's body. */
	private static String condition(String property, String type, String operator, String value) throws Exception
	{
		// Only the first operand is filled; the relation, the second operand and the percent
		// values are empty, so the request describes a single condition.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new CreateKnomXMLStringAJAX().execute(null, null, FakeHttp.request(FakeHttp.params("btype1", "ThreadPool", "prop_name_op1", property,
				"prop_name_op1_type", type, "operator", operator, "property_value", value, "relation", "",
				"btype2", "", "prop_name_op2", "", "prop_name_op2_type", "", "knomXMLString", "",
				"property_name1_percent_value", "", "property_name2_percent_value", ""), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}
}
