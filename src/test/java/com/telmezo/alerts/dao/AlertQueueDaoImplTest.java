/*
 * The alert queue as the jobs and the UI read it: the definition's digest flag on pending alerts
 * (and plain reads of alert_queue, which has no digest column), the search count, the earlier
 * alert a cleared INTELLICHECK alert closes, and blackouts overlapping a report window.
 */
package com.telmezo.alerts.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.alerts.AlertQueueManager;
import com.telmezo.alerts.definitions.AlertDefinition;
import com.telmezo.alerts.definitions.BlackoutDefinition;
import com.telmezo.alerts.definitions.PlatformDefinition;
import com.telmezo.alerts.domain.AlertQueue;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

public class AlertQueueDaoImplTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// TestHome.init runs once, before any test of this class touches a DAO or the alert queue
		// manager.
		TestHome.init();
	}

	/**
	 * Builds a PlatformDefinition from one XML element of attributes, gives it an owner and the
	 * digest flag, and saves it before returning, since the alerts queue() creates refer to a
	 * saved definition.
	 */
	private static AlertDefinition definition(String name, String server, String subsystem, boolean digest) {
		AlertDefinition def = new PlatformDefinition("<data name=\"" + name + "\" desc=\"d\" priority=\"High\" server=\""
				+ server + "\" subsystem=\"" + subsystem + "\" property=\"CPU\" condition=\"greater than\" checkval=\"90\"/>");
		def.setUserId("admin");
		def.setDigest(digest);
		new AlertDefinitionDaoImpl().save(def);
		return def;
	}

	/**
	 * Creates the alert through AlertQueueManager and stores the id that create returns on the
	 * object, so tests can match it against rows read back later.
	 */
	private static AlertQueue queue(AlertDefinition def, String subject, Date when) {
		AlertQueue alert = new AlertQueue(def, "body of " + subject);
		alert.setSubject(subject);
		alert.setCreated(when);
		alert.setId(AlertQueueManager.getInstance().create(alert));
		return alert;
	}

	/**
	 * The digest flag set on the definition shows on the alert only through getPending;
	 * getAlertById reads alert_queue alone, so the same alert reads back with isDigest false.
	 */
	@Test
	public void pendingAlertsCarryTheDefinitionDigestFlag() {
		AlertDefinition def = definition("digest-def", "qsrv1", "PLATFORM_ALERT", true);
		AlertQueue alert = queue(def, "CPU high", new Date());
		// getPending returns the pending alerts of every test, so the loop picks this test's alert
		// by id, and found proves it was in the list at all.
		boolean found = false;
		for (AlertQueue pending : AlertQueueManager.getInstance().getPending()) {
			if (pending.getId().equals(alert.getId())) {
				assertTrue(pending.isDigest());
				found = true;
			}
		}
		assertTrue(found);
		AlertQueue read = new AlertQueueDaoImpl().getAlertById(alert.getId());
		assertNotNull(read);
		assertFalse(read.isDigest());
	}

	@Test
	public void searchCountsAlertsByNameOrMessageAndServer() {
		AlertDefinition def = definition("Disk watch", "qsrv2", "PLATFORM_ALERT", false);
		queue(def, "Disk almost full on /var", new Date());
		// A window of one minute either side of now, so the alert created just before falls inside
		// it.
		Date from = new Date(System.currentTimeMillis() - 60000);
		Date to = new Date(System.currentTimeMillis() + 60000);
		AlertQueueManager manager = AlertQueueManager.getInstance();
		// A null server list applies no server filter; "almost full" appears only in the subject
		// and message, while "Disk watch" appears only in the definition name, so each of the two
		// search paths is counted separately.
		assertEquals(1, manager.searchRows(from, to, null, "almost full"));
		// A list holding qsrv2 and one server without alerts still finds the alert; the next line
		// shows that a list without qsrv2 finds nothing.
		assertEquals(1, manager.searchRows(from, to, Arrays.asList("qsrv2", "other"), "Disk watch"));
		assertEquals(0, manager.searchRows(from, to, Arrays.asList("other"), "almost full"));
		assertEquals(0, manager.searchRows(from, to, null, "no such text"));
	}

	@Test
	public void clearedIntelliCheckAlertFindsTheAlertItCloses() {
		// Two INTELLICHECK_ALERT alerts of one definition and server, the first two minutes older;
		// the second one's subject ends in "cleared".
		AlertDefinition def = definition("Stuck", "qsrv3", "INTELLICHECK_ALERT", false);
		AlertQueue first = queue(def, "Stuck Threads", new Date(System.currentTimeMillis() - 120000));
		AlertQueue cleared = queue(def, "Stuck Threads cleared", new Date());
		AlertQueueDaoImpl dao = new AlertQueueDaoImpl();
		// The lookup gets the cleared alert as read back from the database and returns the earlier
		// alert, which that alert closes; for the first alert there is no earlier one, so it
		// returns null.
		AlertQueue found = dao.getAlertQueueByServerAndDefIdSubSys(dao.getAlertById(cleared.getId()));
		assertEquals(first.getId(), found.getId());
		assertNull(dao.getAlertQueueByServerAndDefIdSubSys(dao.getAlertById(first.getId())));
	}

	@Test
	public void blackoutsOverlappingAWindow() {
		BlackoutDefinition blackout = new BlackoutDefinition();
		blackout.setDescription("weekend");
		blackout.setFrequency("Once");
		blackout.setStart_date("2030-01-05 00:00:00");
		blackout.setEnd_date("2030-01-06 23:00:00");
		// With no server or alert chosen and app1 as the application, the saved row is expected to
		// read back with type Application.
		blackout.setServers("Select Server");
		blackout.setApps("app1");
		blackout.setSelectedAlert("Select Alert");
		BlackoutDefinitionDao dao = new BlackoutDefinitionDaoImpl();
		dao.insert(blackout);
		// The blackout runs from 2030-01-05 00:00 to 2030-01-06 23:00: this window overlaps its
		// last 13 hours, the next one overlaps its first hour, and the window from 2030-01-07
		// starts after it ends.
		assertEquals(1, dao.getAll(Timestamp.valueOf("2030-01-06 10:00:00"), Timestamp.valueOf("2030-01-08 00:00:00")).size());
		BlackoutDefinition read = dao.getAll(Timestamp.valueOf("2030-01-01 00:00:00"), Timestamp.valueOf("2030-01-05 01:00:00")).get(0);
		assertEquals("Application", read.getType());
		assertEquals("weekend", read.getDescription());
		assertTrue(dao.getAll(Timestamp.valueOf("2030-01-07 00:00:00"), Timestamp.valueOf("2030-01-08 00:00:00")).isEmpty());
	}
}
