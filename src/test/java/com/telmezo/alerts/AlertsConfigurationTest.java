/*
 * Per-alert e-mail recipients (AlertsConfiguration): an address added to an alert on the page is
 * stored as XStream XML in its definition and read back by fetch, the helper the availability
 * mails use; recipients saved for a server that has none yet; a blackout saved on the page for a
 * server blacks that server out.
 */
package com.telmezo.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.ActionContext;
import com.telmezo.TestHome;
import com.telmezo.alerts.dao.AlertDefinitionDaoImpl;
import com.telmezo.alerts.dao.BlackoutDefinitionDaoImpl;
import com.telmezo.alerts.definitions.BlackoutDefinition;
import com.telmezo.alerts.service.AlertDefinitionService;
import com.telmezo.config.service.ServerRuntimeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class AlertsConfigurationTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestHome.init();
		// Another test class in the same JVM may already have started the runtime service, so init
		// only runs when there is none.
		if (ServerRuntimeService.getInstance() == null) {
			ServerRuntimeService.init(true);
		}
		// Gives this thread an ActionContext backed by an empty map, so action code that reads the
		// context finds one.
		ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
	}

	@Test
	public void savedRecipientIsFetched() throws Exception {
		// This stores a definition named "Server Availability Alerts" for server cfgsrv, which the
		// page then addresses by server and name.
		AlertDefinitionService.getInstance().save("admin", "SERVER_AVAILABILITY_ALERT", "<data name=\"Server Availability Alerts\" desc=\"d\""
				+ " priority=\"High\" server=\"cfgsrv\" subsystem=\"SERVER_AVAILABILITY_ALERT\" property=\"CPU\" condition=\"greater than\" checkval=\"90\"/>");
		AlertsConfiguration page = new AlertsConfiguration();
		// stored under "server->name"
		page.setSelectedAlert("cfgsrv->Server Availability Alerts");
		page.setEmail("oncall@example.com");
		page.setSelectedEmails(new ArrayList<String>());
		page.setSelectedUsers(new ArrayList<String>());
		// The selected email and user lists are empty, so only the typed address is added.
		assertEquals(Action.SUCCESS, page.addAlertsConfigurationEmail());

		// fetch takes the alert name and the server separately and is expected to find the address
		// stored through the page.
		List<String> recipients = new AlertsConfiguration().fetch("Server Availability Alerts", "cfgsrv");
		assertTrue(String.valueOf(recipients), recipients.contains("oncall@example.com"));
	}

	@Test
	public void recipientsSavedForAServerWithNoneYet() throws Exception {
		AlertDefinitionService.getInstance().save("admin", "PLATFORM_ALERT", "<data name=\"CPU\" desc=\"d\""
				+ " priority=\"High\" server=\"rcptsrv\" subsystem=\"PLATFORM_ALERT\" property=\"CPU\" condition=\"greater than\" checkval=\"90\"/>");
		AlertsConfiguration page = new AlertsConfiguration();
		// rcptsrv has only the PLATFORM_ALERT definition saved just above and no recipients yet;
		// both an email address and a user name are chosen.
		page.setServers("rcptsrv");
		page.setSelectedEmails(new ArrayList<String>(Arrays.asList("ops@example.com")));
		page.setSelectedUsers(new ArrayList<String>(Arrays.asList("admin")));
		assertEquals(Action.SUCCESS, page.saveAlertsConfiguration());
		// The first definition found for rcptsrv is the one saved above; its XStream XML must list
		// both the address and the user.
		String xml = new AlertDefinitionDaoImpl().getAlertDefByServer("rcptsrv").get(0).getSendEmailIdsXML();
		assertTrue(xml, xml.contains("ops@example.com") && xml.contains("admin"));
	}

	@Test
	public void blackoutSavedOnThePageForAServer() throws Exception {
		AlertsConfiguration page = new AlertsConfiguration();
		page.setServers("pageblackoutsrv");
		page.setDescrition("maintenance");
		page.setFrequency("Everyday");
		// An Everyday window whose start lies far in the past and whose stop lies far in the
		// future covers the moment the test runs, so the server must count as blacked out now.
		page.setDp_start_at("2000-01-01 00:00:00");
		page.setDp_stop_at("2037-12-31 23:59:59");
		assertEquals(Action.SUCCESS, page.saveBlackout());
		BlackoutDefinitionDaoImpl dao = new BlackoutDefinitionDaoImpl();
		BlackoutDefinition def = new BlackoutDefinition();
		def.setServers("pageblackoutsrv");
		try {
			assertTrue(dao.isBlackout(def));
		} finally {
			// Every blackout with this description is deleted, even when the assertion fails, so
			// it cannot black out the server for later tests.
			for (BlackoutDefinition saved : dao.getAll()) {
				if ("maintenance".equals(saved.getDescription())) {
					dao.delete(saved.getId());
				}
			}
		}
		// Once the blackout is deleted, the same server must no longer count as blacked out.
		assertFalse(dao.isBlackout(def));
	}
}
