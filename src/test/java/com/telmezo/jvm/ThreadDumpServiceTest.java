/*
 * Thread dumps (MBeanController q=mbeanThreadDump and the dump commands): a dump of all live
 * threads is stored under this server, listed, read back as <thread-info> XML and deleted.
 */
package com.telmezo.jvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.dashboard.domain.ApplicareThreadDump;

import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ThreadDumpServiceTest
{
	@BeforeClass
	public static void home() throws Exception
	{
		// Set only when absent, so a server name already chosen for this JVM is kept.
		if (System.getProperty("server.name") == null)
		{
			System.setProperty("server.name", "jvmtest");
		}
		TestHome.init();
	}

	@Test
	public void dumpIsStoredListedReadAndDeleted() throws Exception
	{
		ThreadDumpService service = ThreadDumpService.getInstance();
		service.writeThreadDump();
		// The window runs from one minute before now to one minute after, so it covers the dump
		// just written.
		List<ApplicareThreadDump> dumps = service.getDumpsByServer(ServerRuntimeService.getApplicareServerName(),
				new Date[] {new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 60000)});
		// Exactly one dump is expected, so no other dump of this server may fall in that window.
		assertEquals(1, dumps.size());
		long id = dumps.get(0).getId();
		String xml = service.getDump(id);
		assertTrue(xml, xml.startsWith("<thread-info>"));
		// The dump holds the running test thread under its name and, below, this method's frame.
		assertTrue(xml, xml.contains("name=\"" + Thread.currentThread().getName() + "\""));
		assertTrue(xml, xml.contains("dumpIsStoredListedReadAndDeleted"));
		service.delete(id);
		// A deleted dump reads back as an empty string.
		assertEquals("", service.getDump(id));
	}
}
