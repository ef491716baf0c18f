/*
 * The GC timeline alert count (AlertHelper ALERT_GC): within the window, the collections of the
 * chosen kind that took longer than the threshold, counted only when none of them was shorter.
 */
package com.telmezo.jvm.dao;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.jvm.GCData;

import org.junit.BeforeClass;
import org.junit.Test;

public class GCTimelineDaoImplTest
{
	private static long start;

	private static void add(GCTimelineDao dao, String server, boolean young, long totalMs)
	{
		GCData data = new GCData();
		data.setGcCreated(System.currentTimeMillis());
		data.setGcTotalTime(totalMs);
		if (young)
			dao.insertYGCData(data, start, server);
		else
			dao.insertFGCData(data, start, server);
	}

	@BeforeClass
	public static void rows() throws Exception
	{
		TestHome.init();
		start = System.currentTimeMillis() - 1000;
		GCTimelineDao dao = new GCTimelineDaoImpl();
		add(dao, "slow", false, 900);
		add(dao, "slow", false, 700);
		add(dao, "slow", true, 20);
		add(dao, "mixed", false, 900);
		add(dao, "mixed", false, 100);
	}

	@Test
	public void countsCollectionsAboveTheThreshold()
	{
		GCTimelineDao dao = new GCTimelineDaoImpl();
		long from = start - 60000, to = System.currentTimeMillis() + 60000;
		assertEquals(Long.valueOf(2), dao.getGCByIntervalTime(from, to, "slow", 500f, "fGC"));
		assertEquals(Long.valueOf(0), dao.getGCByIntervalTime(from, to, "slow", 1000f, "fGC"));
		assertEquals(Long.valueOf(1), dao.getGCByIntervalTime(from, to, "slow", 10f, "yGC"));
		// one full collection below the threshold holds the alert back
		assertEquals(Long.valueOf(0), dao.getGCByIntervalTime(from, to, "mixed", 500f, "fGC"));
	}
}
