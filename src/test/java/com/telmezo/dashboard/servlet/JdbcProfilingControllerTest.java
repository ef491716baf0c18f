/*
 * The tracked collections of this JVM through JdbcProfilingController (q=CollectionsPagedData):
 * a page that starts past the first holds limitVal rows from startVal on.
 */
package com.telmezo.dashboard.servlet;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.FakeHttp;
import com.telmezo.aop.shared.CollectionsContextManager;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class JdbcProfilingControllerTest
{
	/**
	 * The lists are held strongly here so the WeakReferences given to postSize are not cleared by
	 * garbage collection during the test.
	 */
	private static final List<Object> tracked = new ArrayList<Object>();

	@BeforeClass
	public static void setUp() throws Exception
	{
		if (System.getProperty("server.name") == null)
		{
			System.setProperty("server.name", "profilingTestServer");
		}
		TestHome.init();
	}

	private static int rows(String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new JdbcProfilingController().execute(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		// Counts rows by counting "<i " occurrences: with limit -1, split keeps trailing empty
		// pieces, so n occurrences always give n + 1 pieces.
		return FakeHttp.body(res, out).split("<i ", -1).length - 1;
	}

	@Test
	public void secondPageOfCollectionsHoldsTheRest() throws Exception
	{
		for (int i = 0; i < 3; i++)
		{
			Object list = new ArrayList<Object>();
			tracked.add(list);
			CollectionsContextManager.postSize(100 + i, "list" + i, 9100 + i, new WeakReference<Object>(list));
		}
		// The total includes collections other tests tracked, so the second page holds min(2, all
		// - 2) rows; with exactly 3 collections it holds 1.
		int all = CollectionsContextManager.getCollections().length;
		assertEquals(2, rows("q", "CollectionsPagedData", "startVal", "0", "limitVal", "2"));
		assertEquals(Math.min(2, all - 2), rows("q", "CollectionsPagedData", "startVal", "2", "limitVal", "2"));
	}
}
