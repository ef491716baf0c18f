/*
 * Log analysis: a log file saved through LogAnalyzerController (q=logSave, its date pattern found
 * from its lines) is followed by a LogFollower into the search index (the Solr stand-in, served
 * here on a local port), one entry per dated line with its dateless continuation lines; a search
 * gives the entry back with its date, log id and sequence, and the next run indexes only lines
 * added since; q=logDelete marks the file deleted.
 */
package com.telmezo.dashboard.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telmezo.TestHome;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.FakeHttp;
import com.telmezo.loganalyzer.LogFollower;
import com.telmezo.loganalyzer.dao.LogAnalyzerDaoImpl;
import com.telmezo.loganalyzer.domain.LogEntry;
import com.telmezo.loganalyzer.domain.LogFile;
import com.telmezo.loganalyzer.solr.Result;
import com.telmezo.loganalyzer.solr.SolrService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

import solr.SolrIndex;

public class LogAnalyzerControllerTest
{
	/**
	 * Runs once before any test of the class, so the DAO, the controller and the
	 * ApplicareProperties paths used below all work against the prepared test home.
	 */
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	/**
	 * Sends one request to a new controller, with the given name/value pairs and an empty session,
	 * and returns the body that FakeHttp collects from the response and its buffer.
	 */
	private static String call(String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new LogAnalyzerController().execute(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	/**
	 * Binds to loopback with port 0, so the OS picks a free port that the test reads back from
	 * getAddress. Every path under /solr/ is answered from the given SolrIndex, and the caller
	 * must stop the server when done.
	 */
	private static HttpServer solr(final SolrIndex index) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/solr/", new HttpHandler()
		{
			public void handle(HttpExchange ex) throws java.io.IOException
			{
				String reply;
				try
				{
					// An update POST has its whole body read in 4 KB chunks until read returns -1.
					// The body is then decoded as UTF-8 and passed to the index.
					if (ex.getRequestURI().getPath().endsWith("/update"))
					{
						InputStream in = ex.getRequestBody();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) > 0)
						{
							body.write(buf, 0, n);
						}
						reply = index.update(new String(body.toByteArray(), "UTF-8"));
					}
					else
					{
						// q and start keep these defaults when the query string lacks them. The
						// split limit of 2 keeps any '=' inside a value. A request with no query
						// string makes getRawQuery return null, and that ends in the catch below.
						String q = "";
						int start = 0;
						for (String kv : ex.getRequestURI().getRawQuery().split("&"))
						{
							String[] p = kv.split("=", 2);
							if (p[0].equals("q")) q = URLDecoder.decode(p[1], "UTF-8");
							if (p[0].equals("start")) start = Integer.parseInt(p[1]);
						}
						reply = index.select(q, start);
					}
				}
				catch (Exception e)
				{
					// A failed update or select still gets status 200, with an <error/> body in
					// place of the index reply.
					reply = "<error/>";
				}
				// The Content-Length is the number of UTF-8 bytes, which can differ from the
				// number of characters in the reply.
				byte[] bytes = reply.getBytes("UTF-8");
				ex.sendResponseHeaders(200, bytes.length);
				OutputStream out = ex.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		return server;
	}

	@Test
	public void savedLogIsIndexedAndSearched() throws Exception
	{
		// The file has four lines but holds three entries, because the indented "at ..." line has
		// no date and belongs to the ERROR line before it.
		File log = File.createTempFile("server", ".log");
		log.deleteOnExit();
		Files.write(log.toPath(), ("2024-05-01 10:15:30 INFO started\n"
				+ "2024-05-01 10:15:31 ERROR request timeout\n"
				+ "    at com.example.Shop.checkout\n"
				+ "2024-05-01 10:15:32 INFO done\n").getBytes("UTF-8"));
		// A path that does not exist is refused with its own message, and nothing is saved for it.
		assertEquals("File or directory does not exist.", call("q", "logSave", "path", log.getPath() + ".none"));
		assertEquals("Successfully saved log file / directory location.", call("q", "logSave", "path", log.getPath()));
		LogFile saved = null;
		// Looks for the saved record by path among this server's logs. If nothing matches, saved
		// stays null and the next assertion throws a NullPointerException.
		for (LogFile f : new LogAnalyzerDaoImpl().getLogs(ServerRuntimeService.getApplicareServerName()))
		{
			if (f.getPath().equals(log.getPath()))
			{
				saved = f;
			}
		}
		assertEquals("FILE", saved.getType());
		assertTrue(call("q", "logSavedList").contains("<i id=\"" + saved.getId() + "\" name=\"" + log.getName() + "\""));

		HttpServer server = solr(new SolrIndex());
		try
		{
			SolrService service = new SolrService();
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/solr";
			service.setUpdateUrl(base + "/update");
			service.setSelectUrl(base + "/select");
			// LogFollower takes its SolrService from a static field. Reflection puts in a service
			// that points at the local server, and the finally block restores the previous value
			// so other tests are unaffected.
			Field shared = LogFollower.class.getDeclaredField("solrService");
			shared.setAccessible(true);
			Object before = shared.get(null);
			shared.set(null, service);
			try
			{
				LogFollower follower = new LogFollower(saved);
				follower.run();
				// Entries are numbered from 0 in file order: "started" is 0, the timeout entry is
				// 1 and "done" is 2. That gives sequence 1 here and three entries under the log
				// id.
				Result found = service.search("timeout", 0);
				assertEquals(1, found.getNumFound());
				LogEntry hit = found.getHits().iterator().next();
				assertEquals("2024-05-01 10:15:31 ERROR request timeout\n    at com.example.Shop.checkout", hit.getEntry());
				assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-01 10:15:31"), hit.getDate());
				assertEquals(saved.getId(), hit.getLogId());
				assertEquals(1, hit.getSequence());
				assertEquals(3, service.search("logid:" + saved.getId(), 0).getNumFound());
				// the offset is kept in the follower's tracking file of this log
				assertTrue(new File(ApplicareProperties.APPLICARE_HOME + "/aop/data/" + ServerRuntimeService.getApplicareServerName()
						+ "/logfile_" + saved.getId()).exists());

				// One dated line is appended and the same follower runs again. The count goes from
				// 3 to 4 and the new entry gets sequence 3, so the earlier lines were not indexed
				// a second time.
				Files.write(log.toPath(), "2024-05-01 10:16:00 WARN slow checkout\n".getBytes("UTF-8"), StandardOpenOption.APPEND);
				follower.run();
				assertEquals(4, service.search("logid:" + saved.getId(), 0).getNumFound());
				assertEquals(3, service.search("slow", 0).getHits().iterator().next().getSequence());
			}
			finally
			{
				shared.set(null, before);
			}
		}
		finally
		{
			// stop(0) closes the server without waiting for exchanges that are still open.
			server.stop(0);
		}

		// Ids are sent with a "::" separator after each id. After the delete, the saved list no
		// longer shows this id.
		call("q", "logDelete", "ids", saved.getId() + "::");
		assertTrue(call("q", "logSavedList").indexOf("id=\"" + saved.getId() + "\"") < 0);
	}
}
