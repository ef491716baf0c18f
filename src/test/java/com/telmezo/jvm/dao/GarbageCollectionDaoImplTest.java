/*
 * The stored GC log of an agent session (gc_info): a new chunk is appended to the log of its own
 * server, and a session with no row reads as no log.
 */
package com.telmezo.jvm.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telmezo.TestHome;

import org.junit.BeforeClass;
import org.junit.Test;

public class GarbageCollectionDaoImplTest
{
	@BeforeClass
	public static void home() throws Exception
	{
		TestHome.init();
	}

	@Test
	public void chunksGoToTheirOwnServersLog()
	{
		long session = System.currentTimeMillis();
		GarbageCollectionDaoImpl dao = new GarbageCollectionDaoImpl();
		dao.insertGarbageValues("a1", "gcone", session, "oracle");
		dao.insertGarbageValues("b1", "gctwo", session, "oracle");
		dao.insertGarbageValues("a2", "gcone", session, "oracle");
		assertEquals("a1\na2", dao.getLastGCInfo("gcone", session));
		assertEquals("b1", dao.getLastGCInfo("gctwo", session));
		assertNull(dao.getLastGCInfo("gcnone", session));
	}
}
