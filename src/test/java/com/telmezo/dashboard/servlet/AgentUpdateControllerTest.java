/*
 * Agent updates through AgentUpdateController: the admin streams the home's agent.jar, and an
 * agent told to update fetches it from the admin (a fake admin on loopback) into its home's
 * tmp/agent/updates, with the shared token in the request body.
 */
package com.telmezo.dashboard.servlet;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telmezo.TestHome;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.FakeAgent;
import com.telmezo.FakeHttp;
import com.telmezo.login.TokenManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;

public class AgentUpdateControllerTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	/**
	 * Decodes the captured response body as UTF-8.
	 */
	private String call(String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new AgentUpdateController().execute(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return new String(out.toByteArray(), "UTF-8");
	}

	/** A fake admin on loopback that answers reply and keeps each request as "query | form body". */
	private static HttpServer admin(final List<String> got, final String reply) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/applicare/dashboard", new HttpHandler()
		{
			public void handle(HttpExchange ex) throws IOException
			{
				got.add(ex.getRequestURI().getRawQuery() + " | " + IOUtils.toString(ex.getRequestBody(), "UTF-8"));
				byte[] bytes = reply.getBytes("UTF-8");
				ex.sendResponseHeaders(200, bytes.length);
				ex.getResponseBody().write(bytes);
				ex.close();
			}
		});
		server.start();
		return server;
	}

	@Test
	public void adminServesTheAgentJar() throws Exception
	{
		// A short marker text stands in for the jar's content so the streamed bytes can be
		// compared as a string.
		File jar = new File(System.getProperty("telmezo_home"), "agent.jar");
		Files.write(jar.toPath(), "agent-classes".getBytes("UTF-8"));
		try
		{
			assertEquals("agent-classes", call("q", "agentUpdateGet"));
		}
		finally
		{
			// the home is shared by every test in this JVM: others expect no agent.jar in it
			jar.delete();
		}
	}

	@Test
	public void agentFetchesTheJarFromTheAdmin() throws Exception
	{
		// The fake admin answers on /applicare/dashboard and picks its reply by the q parameter;
		// agentUpdateGet returns "new-agent".
		FakeAgent admin = new FakeAgent("/applicare/dashboard", "q");
		admin.replies.put("agentUpdateGet", "new-agent");
		// The agent reaches the admin through applicare.serverPort, so the port is pointed at the
		// fake admin. The old value is kept so finally can restore it for later tests.
		String port = ApplicareProperties.get("applicare.serverPort");
		ApplicareProperties.set("applicare.serverPort", String.valueOf(admin.getPort()));
		File updated = new File(ApplicareProperties.APPLICARE_HOME + "/tmp/agent/updates/agent.jar");
		try
		{
			// "completed!" can come back before the download ends, which is why the file is polled
			// afterwards.
			assertEquals("completed!", call("q", "agentUpdate"));
			// Polls up to 50 times at 100 ms, so about 5 s, until the file is 9 bytes long, the
			// UTF-8 length of "new-agent".
			for (int i = 0; i < 50 && updated.length() != 9; i++)
			{
				Thread.sleep(100);
			}
			assertEquals("new-agent", new String(Files.readAllBytes(updated.toPath()), "UTF-8"));
		}
		finally
		{
			ApplicareProperties.set("applicare.serverPort", port);
			admin.stop();
		}
	}

	@Test
	public void agentSendsTheTokenInTheBodyNotInTheUrl() throws Exception
	{
		List<String> got = new CopyOnWriteArrayList<String>();
		HttpServer admin = admin(got, "new-agent");
		String port = ApplicareProperties.get("applicare.serverPort");
		ApplicareProperties.set("applicare.serverPort", String.valueOf(admin.getAddress().getPort()));
		try
		{
			// run() is called on the test thread, so the request has already been made when it
			// returns and no waiting is needed.
			new UpdateAgentThread().run();
			// Exactly one request is expected; the query carries only q, and the token travels in
			// the form body.
			assertEquals(Arrays.asList("q=agentUpdateGet | token=" + TokenManager.SERVER_SECRET_TOKEN), got);
		}
		finally
		{
			ApplicareProperties.set("applicare.serverPort", port);
			admin.stop(0);
		}
	}

	@Test
	public void fastUpdateSendsTheTokenInTheBodyNotInTheUrl() throws Exception
	{
		List<String> got = new CopyOnWriteArrayList<String>();
		HttpServer admin = admin(got, "update");
		String port = ApplicareProperties.get("applicare.serverPort");
		ApplicareProperties.set("applicare.serverPort", String.valueOf(admin.getAddress().getPort()));
		try
		{
			new FastUpdateAgentThread().run();
			// The fast update takes its token from getServerSecretToken(null), so the expected
			// body is built the same way.
			assertEquals(Arrays.asList("q=agentFastUpdateGet | token=" + TokenManager.getServerSecretToken(null)), got);
		}
		finally
		{
			ApplicareProperties.set("applicare.serverPort", port);
			admin.stop(0);
		}
	}
}
