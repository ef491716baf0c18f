/*
 * Which alerts a blackout covers: a server blackout matches whole server names only, a one-off
 * blackout covers its whole window even across days, an everyday window starts at its start
 * minute, and a weekly blackout recurs across month ends.
 */
package com.telmezo.alerts.dao;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.alerts.definitions.BlackoutDefinition;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

public class BlackoutDefinitionDaoImplTest {

	private static final long HOUR = 3600000L;

	@BeforeClass
	public static void setUp() throws Exception {
		TestHome.init();
	}

	/**
	 * Saves a Once blackout for blackoutServer over from..to and asks isBlackout about a
	 * definition that names only server. The finally block deletes every saved row with this
	 * call's description, so the blackout is removed even when isBlackout throws.
	 */
	private static boolean isBlackoutDuring(String blackoutServer, long from, long to, String server) {
		// Matches the yyyy-MM-dd HH:mm:ss text that the blackout's date setters are given.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		BlackoutDefinition blackout = new BlackoutDefinition();
		blackout.setDescription("window of " + blackoutServer);
		blackout.setFrequency("Once");
		blackout.setStart_date(format.format(new Date(from)));
		blackout.setEnd_date(format.format(new Date(to)));
		blackout.setServers(blackoutServer);
		blackout.setApps("Application name...");
		blackout.setSelectedAlert("Select Alert");
		BlackoutDefinitionDaoImpl dao = new BlackoutDefinitionDaoImpl();
		dao.insert(blackout);
		try {
			BlackoutDefinition def = new BlackoutDefinition();
			def.setServers(server);
			return dao.isBlackout(def);
		} finally {
			for (BlackoutDefinition saved : dao.getAll()) {
				if (blackout.getDescription().equals(saved.getDescription())) {
					dao.delete(saved.getId());
				}
			}
		}
	}

	@Test
	public void serverBlackoutLeavesAServerWhoseNameItContains() {
		long now = System.currentTimeMillis();
		// The window covers now, and "bkosrv1" is part of "bkosrv10", yet the blackout must not
		// cover it.
		assertFalse(isBlackoutDuring("bkosrv10", now - HOUR, now + HOUR, "bkosrv1"));
	}

	@Test
	public void onceBlackoutCoversItsWholeWindowAcrossDays() {
		long now = System.currentTimeMillis();
		// The window starts 23 hours back and ends 24 hours ahead, so it spans a date change; now
		// lies inside it on the same Once blackout.
		assertTrue(isBlackoutDuring("bkosrv2", now - 23 * HOUR, now + 24 * HOUR, "bkosrv2"));
	}

	@Test
	public void everydayWindowStartsAtItsStartMinute() {
		// The window runs from 09:50 to 17:30 each day; the probed time of 09:10 is forty minutes
		// before the start minute, so compare must answer false.
		BlackoutDefinitionDaoImpl.TimeTest start = new BlackoutDefinitionDaoImpl.TimeTest("2030-01-01 09:50:00");
		BlackoutDefinitionDaoImpl.TimeTest end = new BlackoutDefinitionDaoImpl.TimeTest("2030-01-01 17:30:00");
		assertFalse(new BlackoutDefinitionDaoImpl().compare(start, end, new BlackoutDefinitionDaoImpl.TimeTest("30-00-01 09:10:00")));
	}

	@Test
	public void weeklyBlackoutRecursAcrossAMonthEnd() {
		// 2030-02-04 is seven days after the 2030-01-28 start, in the next month and before the
		// 2030-03-01 end, so the recurrence must still match.
		BlackoutDefinitionDaoImpl.DateTest start = new BlackoutDefinitionDaoImpl.DateTest("2030-01-28 10:00:00");
		BlackoutDefinitionDaoImpl.DateTest end = new BlackoutDefinitionDaoImpl.DateTest("2030-03-01 12:00:00");
		assertTrue(new BlackoutDefinitionDaoImpl().compareDate(start, end, new BlackoutDefinitionDaoImpl.DateTest("2030-02-04")));
	}
}
