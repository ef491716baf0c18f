/*
 * A user's default (template) alert definitions as the console's alertSaveDefaultDef,
 * alertGetDefaultDefs and alertDeleteDefaultDef commands use them: save new, replace, list per
 * user, delete, and the failures. An alert blackout saved and edited by the console's blackout
 * commands.
 */
package com.telmezo.alerts.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.FakeHttp;
import com.telmezo.TestHome;
import com.telmezo.alerts.dao.BlackoutDefinitionDaoImpl;
import com.telmezo.alerts.definitions.BlackoutDefinition;
import com.telmezo.dashboard.servlet.AlertController;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class AlertDefinitionServiceTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestHome.init();
	}

	@Test
	public void defaultDefinitionsPerUser() {
		AlertDefinitionService service = AlertDefinitionService.getInstance();
		// An id of -1 saves a new definition; u1 and u2 each get one, and getDefaultDefinitions
		// returns only the given user's, keyed by id.
		assertEquals("success", service.saveDefaultDefinition("u1", -1, "<data name=\"CPU\"/>"));
		assertEquals("success", service.saveDefaultDefinition("u2", -1, "<data name=\"Heap\"/>"));
		Map<Integer, String> defs = service.getDefaultDefinitions("u1");
		assertEquals(1, defs.size());
		int id = defs.keySet().iterator().next();

		// Saving with an existing id replaces that definition's XML under the same id.
		assertEquals("success", service.saveDefaultDefinition("u1", id, "<data name=\"CPU 2\"/>"));
		assertEquals("<data name=\"CPU 2\"/>", service.getDefaultDefinitions("u1").get(id));

		assertEquals("success", service.deleteDefaultDefinition(String.valueOf(id)));
		assertTrue(service.getDefaultDefinitions("u1").isEmpty());
		// Deleting a removed id fails, a non-numeric id fails, and saving with a removed id fails
		// rather than creating a new row; u2's definition is untouched by all of it.
		assertEquals("failed", service.deleteDefaultDefinition(String.valueOf(id)));
		assertEquals("failed", service.deleteDefaultDefinition("x"));
		assertEquals("failed", service.saveDefaultDefinition("u1", id, "<data/>"));
		assertEquals(1, service.getDefaultDefinitions("u2").size());
	}

	/**
	 * Runs AlertController with the given name/value pairs as request parameters and an empty map,
	 * and returns the response body as text.
	 */
	private static String call(String... params) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new AlertController().execute(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void alertBlackoutIsEditedAsAnAlertBlackout() throws Exception {
		long now = System.currentTimeMillis();
		// Start and end are sent as epoch milliseconds, one hour apart; the blackout is by alert,
		// naming server bosrv's CPU alert.
		assertEquals("Blackout created successfully.", call("q", "alertSaveCreatedBlackouts", "desc", "alert window", "freq", "Once",
				"start_date", String.valueOf(now), "end_date", String.valueOf(now + 3600000), "blackoutBy", "alert", "alertsName", "bosrv->CPU"));
		int id = 0;
		// The saved row is found by its description; if several rows match, the last one wins.
		for (BlackoutDefinition saved : new BlackoutDefinitionDaoImpl().getAll()) {
			if ("alert window".equals(saved.getDescription())) {
				id = saved.getId();
			}
		}
		String xml = call("q", "alertEditCreatedBlackouts", "id", String.valueOf(id));
		// The row is deleted before the assertion, so it is removed even when the assertion fails.
		new BlackoutDefinitionDaoImpl().delete(id);
		// The "->" of the alert name is escaped as "-&gt;" in the XML attribute, and the type
		// reads back as Alert.
		assertTrue(xml, xml.contains(" alerts_name=\"bosrv-&gt;CPU\" type=\"Alert\" "));
	}
}
