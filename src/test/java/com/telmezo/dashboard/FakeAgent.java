/*
 * A tiny HTTP server on 127.0.0.1 standing in for an agent's /applicare_agent/dashboard (or
 * another site, such as the update site): it answers each q=... command (from the query or a form
 * body) with the text set for it, records the requests it got, and answers 404 to unknown ones.
 */
package com.telmezo.dashboard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FakeAgent
{
	public final Map<String, String> replies = new ConcurrentHashMap<String, String>();
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public FakeAgent() throws Exception
	{
		this("/applicare_agent/dashboard", "q");
	}

	/**
	 * A fake site answering at path by the value of the parameter key (the update site: /update.do, type).
	 */
	public FakeAgent(String path, final String key) throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, new HttpHandler()
		{
			public void handle(HttpExchange ex) throws java.io.IOException
			{
				String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;)
				{
					body.write(buf, 0, n);
				}
				String all = query + "&" + new String(body.toByteArray(), "UTF-8");
				String q = null;
				for (String pair : all.split("&"))
				{
					if (pair.startsWith(key + "="))
					{
						q = URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
					}
				}
				requests.add(all);
				String reply = q == null ? null : replies.get(q);
				byte[] bytes = reply == null ? new byte[0] : reply.getBytes("UTF-8");
				ex.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
				OutputStream out = ex.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}
}
