/*
 * The export tool (Export): it asks a server (a fake one on loopback) for its configuration with
 * the system user and password and saves the answer to applicare-config.xml in the working
 * directory.
 */
package com.telmezo.config.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class ExportTest
{
	@Test
	public void userAndPasswordGoInTheBodyNotInTheUrl() throws Exception
	{
		// The handler runs on the server's own thread while the test thread reads the list, so a
		// copy-on-write list lets both use it without extra locking.
		final List<String> got = new CopyOnWriteArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/applicare/dashboard", new HttpHandler()
		{
			public void handle(HttpExchange ex) throws IOException
			{
				got.add(ex.getRequestURI().getRawQuery() + " | " + IOUtils.toString(ex.getRequestBody(), "UTF-8"));
				byte[] bytes = "<data>\n</data>\n".getBytes("UTF-8");
				ex.sendResponseHeaders(200, bytes.length);
				ex.getResponseBody().write(bytes);
				ex.close();
			}
		});
		server.start();
		File saved = new File("applicare-config.xml");
		try
		{
			// Arguments are, in order, the command, host, port, user and password.
			Export.main(new String[] { "export", "127.0.0.1", String.valueOf(server.getAddress().getPort()), "exportuser", "exportpass" });
			// Exactly one request is expected, and its query holds only q and items.
			assertEquals(Arrays.asList("q=settingsExport&items=btm,rmt,syn,knoms | user=exportuser&password=exportpass"), got);
			assertEquals("<data>\n</data>\n", FileUtils.readFileToString(saved, "UTF-8"));
		}
		finally
		{
			server.stop(0);
			// The saved file is deleted in finally so a later run never reads an old copy.
			saved.delete();
		}
	}
}
