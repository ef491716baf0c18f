/*
 * The HTTP client between admin and agents (URLUtil) against a local HTTP server: GET without
 * parameters, form POST with them, the trace header, bytes streamed to a file, and a refused
 * status thrown as RuntimeException.
 */
package com.telmezo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class URLUtilTest
{
	private static HttpServer server;
	private static String base;

	@BeforeClass
	public static void setUp() throws Exception
	{
		com.telmezo.TestHome.init();
		// Port 0 lets the system pick a free loopback port, which is read back when base is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler replies with the method, the query, the request body and any _ap_trace_id
		// header, separated by spaces, then é, so each assertion shows what URLUtil sent and that
		// the reply is decoded as UTF-8.
		server.createContext("/echo", new HttpHandler()
		{
			public void handle(HttpExchange ex) throws java.io.IOException
			{
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				int b;
				while ((b = in.read()) != -1) body.write(b);
				String trace = ex.getRequestHeaders().getFirst("_ap_trace_id");
				byte[] answer = (ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " " + body.toString("UTF-8")
						+ (trace == null ? "" : " " + trace) + " \u00e9").getBytes("UTF-8");
				// Any path ending in missing gets 404 with the same body; the refused-status test
				// relies on this.
				ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("missing") ? 404 : 200, answer.length);
				OutputStream out = ex.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
	}

	@AfterClass
	public static void tearDown()
	{
		server.stop(0);
	}

	@Test
	public void getsAndPostsPages() throws Exception
	{
		URLUtil url = URLUtil.getInstance();
		// With no parameters the call is a GET with an empty body, which gives the two spaces
		// between the query and é.
		assertEquals("GET q=a  \u00e9", url.getPage(base + "?q=a"));

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("q", "settingsGetServers");
		params.put("name", "a b&c");
		// Parameters make the call a form POST: a space becomes + and & becomes %26, while the
		// URL's own query stays q=x. The LinkedHashMap keeps the pairs in a fixed order.
		assertEquals("POST q=x q=settingsGetServers&name=a+b%26c \u00e9", url.getPage(base + "?q=x", 5000, params));
		// The fourth argument arrives as the _ap_trace_id header; the URL has no query, so
		// getQuery gives null.
		assertEquals("POST null q=settingsGetServers&name=a+b%26c 4f2a \u00e9", url.getPage(base, 5000, params, "4f2a"));
		assertEquals("GET null  \u00e9", new String(url.getInputStream(base, 5000, null), "UTF-8"));

		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// This overload writes the body into the given stream instead of returning it.
		url.getInputStream(base + "?f=update.jar", 5000, null, file);
		assertEquals("GET f=update.jar  \u00e9", file.toString("UTF-8"));
	}

	@Test
	public void refusedOrUnreachablePagesThrow() throws Exception
	{
		try
		{
			URLUtil.getInstance().getPage(base + "/missing");
			fail("404 returned as a page");
		}
		catch (RuntimeException expected)
		{
		}
		try
		{
			// The test expects no listener on loopback port 1, so the failed connection must
			// surface as a RuntimeException.
			URLUtil.getInstance().getPage("http://127.0.0.1:1/applicare_agent/dashboard?q=x", 2000, null);
			fail("closed port returned a page");
		}
		catch (RuntimeException expected)
		{
		}
	}
}
