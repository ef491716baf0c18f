/*
 * The error writer job of every webapp (HttpErrorContextWriterJob): HTTP, web-service and JNDI
 * errors recorded by the agent-side managers are written once to http_errors, jndi_errors and
 * intellitrace_errors, and each manager's buffer is emptied so a later run does not write them again.
 */
package com.telmezo.http.monitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.aop.shared.HttpContextManager;
import com.telmezo.aop.shared.HttpErrorContext;
import com.telmezo.aop.shared.JNDIManager;
import com.telmezo.aop.shared.WebServiceErrorContext;
import com.telmezo.aop.shared.WebServiceManager;
import com.telmezo.utils.MySQLUtils;

import java.util.ArrayList;

import javax.naming.NameNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

public class HttpErrorContextWriterJobTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		// Set only when absent, so a server name already chosen for this JVM is kept for
		// TestHome.init.
		if (System.getProperty("server.name") == null)
		{
			System.setProperty("server.name", "profilingTestServer");
		}
		TestHome.init();
	}

	private static String single(String sql)
	{
		// Returns the query's single value as text with no bind parameters, so count(*) is
		// compared as the string "1".
		return new MySQLUtils().getSingleString(sql, new ArrayList());
	}

	@Test
	public void writesEachRecordedErrorOnce() throws Exception
	{
		HttpErrorContext http = new HttpErrorContext();
		http.setUri("/shop/pay");
		http.setIp("10.2.2.2");
		http.setException("java.lang.IllegalStateException: card declined");
		http.setTimeInMillis(System.currentTimeMillis());
		// errorCache is a public static collection, filled here directly in place of the
		// agent-side code.
		HttpContextManager.errorCache.add(http);

		WebServiceErrorContext ws = new WebServiceErrorContext("charge", "wsServer", "http://payments/charge", System.currentTimeMillis());
		ws.setException("java.net.ConnectException: refused");
		WebServiceManager.errorCache.add(ws);

		// Profiling is left on after this test, so later tests in the same JVM see it enabled.
		JNDIManager.enableJNDIProfilling(true);
		JNDIManager.endWithException("lookup", new NameNotFoundException("jdbc/missing"), "jdbc/missing");

		// Two runs, yet every count below must stay 1: the first run has to empty the buffers so
		// the second writes nothing again.
		new HttpErrorContextWriterJob().execute(null);
		new HttpErrorContextWriterJob().execute(null);

		assertEquals("1", single("select count(*) from http_errors where uri = '/shop/pay'"));
		// The web-service error lands in http_errors under its endpoint URL, not under its
		// operation name.
		assertEquals("1", single("select count(*) from http_errors where uri = 'http://payments/charge'"));
		// Each error also gets one intellitrace_errors row, typed H for the HTTP error here and L
		// for the failed lookup below.
		assertEquals("1", single("select count(*) from intellitrace_errors where error_type = 'H' and name = '/shop/pay' and ip = '10.2.2.2'"));
		assertEquals("1", single("select count(*) from jndi_errors where queue_name = 'jdbc/missing'"));
		assertEquals("1", single("select count(*) from intellitrace_errors where error_type = 'L' and name = 'jdbc/missing'"));
	}

	@Test
	public void realTimeErrorListsStayBounded() throws Exception
	{
		JNDIManager.enableJNDIProfilling(true);
		Request req = new Request();
		// 5002 rounds push each real-time list past the 5001 entries the assertions allow.
		for (int i = 0; i < 5002; i++)
		{
			JNDIManager.endWithException("lookup", new NameNotFoundException("jdbc/gone"), "jdbc/gone");
			// The Request passed here is not a servlet request; it only offers getRequestURI, and
			// the second argument is null.
			HttpContextManager.getArtContext(req, null);
			HttpContextManager.endWithError("service", new IllegalStateException("out of stock"));
		}
		// Only the write buffers are cleared, so a later writer run does not store these 5002
		// errors; the real-time lists are left full for the checks.
		JNDIManager.jdniExceptionCache.clear();
		HttpContextManager.errorCache.clear();

		assertTrue(JNDIManager.getRealErrorCollection().size() <= 5001);
		assertTrue(HttpContextManager.getRealErrorCollection().size() <= 5001);
	}

	/**
	 * A public static nested class whose only member returns a fixed URI.
	 */
	public static class Request
	{
		public String getRequestURI()
		{
			return "/shop/cart";
		}
	}
}
