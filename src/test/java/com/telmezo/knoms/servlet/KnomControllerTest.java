/*
 * The knom editor behind /knoms.ser (KnomController): MBean types, properties and names of this
 * JVM, a knom tried on the MBeans it names (and an Individual knom on one MBean of the JVM's own),
 * and knoms saved, listed, undeployed and deleted; with server=<name> the request goes to that
 * server's agent.
 */
package com.telmezo.knoms.servlet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.FakeAgent;
import com.telmezo.FakeHttp;
import com.telmezo.knoms.FakeThreadPool;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * All tests share one controller and the two fake connector pools that setUp registers in this
 * JVM.
 */
public class KnomControllerTest
{
	/**
	 * A WL knom on ThreadPool MBeans that fires when currentThreadsBusy > 150 and maxThreads > 0,
	 * filling the ${...} placeholders from the MBean. For http-knom-1 (190 of 200) both conditions
	 * hold and the text becomes "190 of 200 threads busy: raise maxThreads". For http-knom-2, 10
	 * busy fails the first condition.
	 */
	private static final String KNOM = "<knom><meta-data title=\"Busy connector\" type=\"WL\" mbean=\"ThreadPool\" advisor=\"true\" detector=\"false\" deploy=\"true\" description=\"Connector pool nearly full\"/>"
			+ "<condition property=\"currentThreadsBusy\" operator=\"greater than\" type=\"int\" value=\"150\"/>"
			+ "<condition cond=\"and\" property=\"maxThreads\" operator=\"greater than\" type=\"int\" value=\"0\"/>"
			+ "<perform value=\"${currentThreadsBusy} of ${maxThreads} threads busy: raise maxThreads\"/></knom>";

	private static KnomController controller = new KnomController();

	@BeforeClass
	public static void setUp() throws Exception
	{
		// Set before TestHome.init so that initialisation sees this server name.
		System.setProperty("server.name", "advisorTestServer");
		TestHome.init();
		// Two pools on either side of the 150 threshold, so the runTest test can show that only
		// one of them is recommended.
		FakeThreadPool.register("http-knom-1", 190, 200);
		FakeThreadPool.register("http-knom-2", 10, 200);
	}

	/**
	 * Sends name and value pairs to the shared controller and returns the whole body as one
	 * string.
	 */
	private static String call(String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		controller.service(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void listsTheTypesPropertiesAndNamesOfTheMBeans() throws Exception
	{
		// The trailing newline makes the check match the whole line, not just a prefix of a longer
		// type name.
		assertTrue(call("q", "dataMBeanTypes").contains("ThreadPool\n"));
		// Properties come back one per line as name,type.
		assertTrue(call("q", "dataMBeanProperties", "type", "ThreadPool").contains("currentThreadsBusy,int\n"));
		String names = call("q", "dataMBeanNames", "type", "ThreadPool");
		// Names keep the quotes from the ObjectName key.
		assertTrue(names, names.contains("\"http-knom-1\"") && names.contains("\"http-knom-2\""));
	}

	@Test
	public void aServersRequestGoesToItsAgent() throws Exception
	{
		try
		{
			// register() supplies the server name to pass. The finally block unregisters it so
			// later requests without a server are not affected.
			String types = call("q", "dataMBeanTypes", "server", FakeAgent.register());
			assertTrue(types, types.contains("ThreadPool\n"));
		}
		finally
		{
			FakeAgent.unregister();
		}
	}

	@Test
	public void testRunRecommendsOnlyForTheMBeanThatMeetsTheCondition() throws Exception
	{
		String text = call("q", "runTest", "xml", KNOM);
		// The answer must begin with the count of MBeans tested.
		assertTrue(text, text.matches("(?s)Tested MBean count : \\d+.*"));
		assertTrue(text, text.contains(" - 190 of 200 threads busy: raise maxThreads"));
		// http-knom-2 fails currentThreadsBusy > 150, so no line for it may appear.
		assertFalse(text, text.contains(" - 10 of"));
	}

	@Test
	public void individualKnomOnAnIntAttributeRuns() throws Exception
	{
		// For an Individual knom the property names one attribute as type::ObjectName::attribute,
		// and the same string serves as the ${...} placeholder in the perform text.
		String property = "Threading::java.lang:type=Threading::ThreadCount";
		String text = call("q", "runTest", "xml", "<knom><meta-data title=\"Threads\" type=\"Individual\" mbean=\"Threading\" advisor=\"true\" detector=\"false\" deploy=\"true\" description=\"d\"/>"
				+ "<condition property=\"" + property + "\" operator=\"greater than\" type=\"int\" value=\"0\"/><perform value=\"${" + property + "} threads running\"/></knom>");
		// Any number of threads satisfies "greater than 0", so only the shape of the line is
		// checked.
		assertTrue(text, text.matches("(?s).* - \\d+ threads running.*"));
	}

	@Test
	public void savedKnomIsListedUndeployedAndDeleted() throws Exception
	{
		// Saved with serverName SNMP; the listing below is expected to show it as
		// agentType="SNMP".
		assertTrue(call("q", "runSave", "xml", KNOM.replace("Busy connector", "Saved knom"), "serverName", "SNMP").contains("success"));
		String items = call("q", "manageGetXmls");
		// Captures the rl the save assigned, so the update calls can name this knom whatever ids
		// earlier tests left behind.
		Matcher m = Pattern.compile("<item rl=\"(\\d+)\" deploy=\"true\" advisor=\"true\" detector=\"false\" title=\"Saved knom\" agentType=\"SNMP\" description=\"Connector pool nearly full\"/>").matcher(items);
		assertTrue(items, m.find());
		String rl = m.group(1);
		// The id list ends with a comma; the answer is the updated listing, where this item must
		// now show deploy="false".
		assertTrue(call("q", "manageUpdate", "rls", rl + ",", "op", "undeploy").contains("<item rl=\"" + rl + "\" deploy=\"false\""));
		// After delete the listing must no longer hold an item with this rl.
		assertFalse(call("q", "manageUpdate", "rls", rl, "op", "delete").contains("<item rl=\"" + rl + "\""));
	}

	@Test
	public void idsWithASpaceAfterTheCommaAreAllUpdated() throws Exception
	{
		call("q", "runSave", "xml", KNOM.replace("Busy connector", "Spaced one"), "serverName", "SNMP");
		call("q", "runSave", "xml", KNOM.replace("Busy connector", "Spaced two"), "serverName", "SNMP");
		String items = call("q", "manageGetXmls");
		Matcher one = Pattern.compile("<item rl=\"(\\d+)\"[^>]*title=\"Spaced one\"").matcher(items);
		Matcher two = Pattern.compile("<item rl=\"(\\d+)\"[^>]*title=\"Spaced two\"").matcher(items);
		assertTrue(items, one.find() && two.find());
		// The ids are joined by ", ". Checking the second id, the one after the space, shows the
		// space does not stop it from being read and updated.
		items = call("q", "manageUpdate", "rls", one.group(1) + ", " + two.group(1), "op", "undeploy");
		assertTrue(items, items.contains("<item rl=\"" + two.group(1) + "\" deploy=\"false\""));
	}
}
