/*
 * The synthetic transaction monitors of a user through MonitorController: a monitor is saved,
 * listed with its group, changed, paused (then missing from the latest results) and started
 * again, and deleted; another user neither reads nor deletes it.
 */
package com.telmezo.dashboard.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.FakeHttp;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class MonitorControllerTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	/**
	 * Sends the request as the user "tester".
	 */
	private String call(String... params) throws Exception
	{
		return callAs("tester", params);
	}

	/**
	 * The session's userid decides whose monitors the controller reads, changes and deletes.
	 */
	private String callAs(String user, String... params) throws Exception
	{
		Map<String, Object> session = new HashMap<String, Object>();
		session.put("userid", user);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new MonitorController().execute(FakeHttp.request(FakeHttp.params(params), session), res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void monitorIsSavedListedPausedAndDeleted() throws Exception
	{
		String id = call("q", "monitorSave", "name", "home page", "type", "HTTP", "schedule", "5 Minutes", "settings",
				"http://127.0.0.1:1/", "group", "web", "slaMax", "2000");
		// A new monitor gets a 32-character generated id, which is returned as the whole body.
		assertEquals(32, id.length());

		String list = call("q", "monitorGetConfigs");
		assertTrue(list, list.contains("<i id=\"" + id + "\" name=\"home page\" type=\"HTTP\" schedule=\"5 Minutes\" settings=\"http://127.0.0.1:1/\" group=\"web\" slaMax=\"2000\" state=\"STARTED\""));
		assertEquals("<data><i name=\"web\"/></data>", call("q", "monitorGetGroups"));

		// Saving with an existing id updates that monitor and returns the same id. The empty
		// settings leave the stored URL in place, as the next check shows.
		assertEquals(id, call("q", "monitorSave", "id", id, "name", "home page", "type", "HTTP", "schedule", "1 Minutes", "settings", "",
				"group", "web", "slaMax", "500"));
		String one = call("q", "monitorGetConfig", "id", id);
		assertTrue(one, one.contains("schedule=\"1 Minutes\" settings=\"http://127.0.0.1:1/\" group=\"web\" slaMax=\"500\""));

		// a monitor that has not run yet is listed as queued (2)
		assertTrue(call("q", "monitorGetResults").contains("name=\"home page\" group=\"web\" result=\"2\""));
		// Ids for pause are sent with a ':' after each one.
		assertEquals("success", call("q", "monitorPause", "ids", id + ":"));
		assertTrue(call("q", "monitorGetConfig", "id", id).contains("state=\"PAUSED\""));
		// A paused monitor is left out of the results completely, so the list is empty.
		assertEquals("<data></data>", call("q", "monitorGetResults"));
		call("q", "monitorStart", "ids", id);
		assertTrue(call("q", "monitorGetConfig", "id", id).contains("state=\"STARTED\""));

		assertEquals("success", call("q", "monitorDelete", "ids", id));
		assertFalse(call("q", "monitorGetConfigs").contains(id));
	}

	@Test
	public void anotherUserNeitherReadsNorDeletesTheMonitor() throws Exception
	{
		String id = callAs("owner", "q", "monitorSave", "name", "shop", "type", "HTTP", "schedule", "5 Minutes", "settings",
				"http://127.0.0.1:1/", "group", "web", "slaMax", "2000");
		// The other user gets an empty data element for the owner's id, and that user's delete
		// leaves the monitor in place, as the owner's list shows.
		assertEquals("<data></data>", call("q", "monitorGetConfig", "id", id));
		call("q", "monitorDelete", "ids", id);
		assertTrue(callAs("owner", "q", "monitorGetConfigs").contains("<i id=\"" + id + "\" name=\"shop\""));
		// Removes the owner's monitor so it does not stay behind for other tests.
		callAs("owner", "q", "monitorDelete", "ids", id);
	}
}
