/*
 * The collection size job (CollectionContextWriterJob): large collections the agent-side
 * CollectionsContextManager tracks are written to collections_info with the size they reached,
 * while their collection is still alive.
 */
package com.telmezo.collection.monitors;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.aop.shared.CollectionsContextManager;
import com.telmezo.utils.MySQLUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class CollectionContextWriterJobTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		if (System.getProperty("server.name") == null)
		{
			System.setProperty("server.name", "profilingTestServer");
		}
		TestHome.init();
	}

	@Test
	public void writesTrackedLiveCollections() throws Exception
	{
		List<String> orders = new ArrayList<String>();
		CollectionsContextManager.postSize(5000, "java.util.ArrayList", 4711, new WeakReference<Object>(orders));

		new CollectionContextWriterJob().execute(null);

		assertEquals("5000", new MySQLUtils().getSingleString(
				"select max(reached_size) from collections_info where reference_name like 'java.util.ArrayList%'", new ArrayList()));
		orders.clear();
	}
}
