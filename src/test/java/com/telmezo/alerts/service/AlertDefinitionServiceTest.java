/*
 * A user's default (template) alert definitions as the console's alertSaveDefaultDef,
 * alertGetDefaultDefs and alertDeleteDefaultDef commands use them: save new, replace, list per
 * user, delete, and the failures.
 */
package com.telmezo.alerts.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;

import java.util.Map;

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
		assertEquals("success", service.saveDefaultDefinition("u1", -1, "<data name=\"CPU\"/>"));
		assertEquals("success", service.saveDefaultDefinition("u2", -1, "<data name=\"Heap\"/>"));
		Map<Integer, String> defs = service.getDefaultDefinitions("u1");
		assertEquals(1, defs.size());
		int id = defs.keySet().iterator().next();

		assertEquals("success", service.saveDefaultDefinition("u1", id, "<data name=\"CPU 2\"/>"));
		assertEquals("<data name=\"CPU 2\"/>", service.getDefaultDefinitions("u1").get(id));

		assertEquals("success", service.deleteDefaultDefinition(String.valueOf(id)));
		assertTrue(service.getDefaultDefinitions("u1").isEmpty());
		assertEquals("failed", service.deleteDefaultDefinition(String.valueOf(id)));
		assertEquals("failed", service.deleteDefaultDefinition("x"));
		assertEquals("failed", service.saveDefaultDefinition("u1", id, "<data/>"));
		assertEquals(1, service.getDefaultDefinitions("u2").size());
	}
}
