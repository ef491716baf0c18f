/*
 * A tiny HTTP server on 127.0.0.1 standing in for an agent's /applicare_agent/dashboard (or
 * another site, such as the update site): it answers each q=... command (from the query or a form
 * body) with the text set for it, records the requests it got, and answers 404 to unknown ones.
 * serve() hands another /applicare_agent/<name> to an agent servlet in this JVM; register() starts
 * the one agent the admin's jobs talk to and adds it at the admin (added(): ServerRuntimeService.addServer);
 * unregister() removes it again (the developer licence allows one server).
 */
package com.telmezo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telmezo.advisor.service.RunAdvisorService;
import com.telmezo.blackbox.service.BlackboxSchedulerService;
import com.telmezo.blackbox.service.RunBlackBoxService;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.detection.service.RunDetectorService;
import com.telmezo.knoms.servlet.KnomController;
import com.telmezo.knoms.servlet.MBeanServiceController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public final class FakeAgent
{
	public static final String NAME = "fakeAgent";

	private static FakeAgent registered;

	public final Map<String, String> replies = new ConcurrentHashMap<String, String>();
	/** The answer to a command with no reply set; null answers 404. */
	private String otherReply = null;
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
			public void handle(HttpExchange ex) throws IOException
			{
				String all = read(ex);
				requests.add(all);
				String q = parse(all).get(key);
				String reply = q == null ? null : replies.containsKey(q) ? replies.get(q) : otherReply;
				send(ex, reply == null ? 404 : 200, reply == null ? "" : reply);
			}
		});
		server.start();
	}

	/**
	 * Hands the requests to /applicare_agent/name, with their query and form parameters, to the servlet.
	 */
	public void serve(String name, final HttpServlet servlet)
	{
		server.createContext("/applicare_agent/" + name, new HttpHandler()
		{
			public void handle(HttpExchange ex) throws IOException
			{
				try
				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					HttpServletResponse res = FakeHttp.response(out);
					servlet.service(FakeHttp.request(parse(read(ex)), new HashMap<String, Object>()), res);
					send(ex, 200, FakeHttp.body(res, out));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					ex.close();
				}
			}
		});
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	/**
	 * Starts the agent that answers the admin dashboard's connection checks and runs the advisor,
	 * detector, blackbox and knom servlets, and registers it at the admin.
	 * @return its server name
	 */
	public static synchronized String register() throws Exception
	{
		if (registered != null)
		{
			return NAME;
		}
		registered = added(NAME);
		registered.otherReply = "";
		registered.serve("RunAdvisorService", new RunAdvisorService());
		registered.serve("RunDetectorService", new RunDetectorService());
		registered.serve("RunBlackBoxService", new RunBlackBoxService());
		registered.serve("BlackboxSchedulerService", new BlackboxSchedulerService());
		registered.serve("mbeanServiceController", new MBeanServiceController());
		registered.serve("knoms.ser", new KnomController());
		return NAME;
	}

	/** Starts an agent that answers the admin's connection checks and adds it at the admin as name. */
	public static FakeAgent added(String name) throws Exception
	{
		FakeAgent agent = new FakeAgent();
		agent.replies.put("testPing", "ping");
		agent.replies.put("testConnect", name);
		agent.replies.put("dataServerOS", "Linux");
		ServerInfo s = new ServerInfo();
		s.setName(name);
		s.setProtocol("http");
		s.setAddress("127.0.0.1");
		s.setPort(agent.getPort());
		if (ServerRuntimeService.getInstance() == null)
		{
			ServerRuntimeService.init(true);
		}
		ServerRuntimeService.getInstance().getAllServers();
		ServerRuntimeService.getInstance().addServer(s);
		return agent;
	}

	public static synchronized void unregister()
	{
		if (registered == null)
		{
			return;
		}
		ServerRuntimeService.getInstance().removeServer(NAME);
		registered.stop();
		registered = null;
	}

	/** The query and the form body, joined by "&". */
	private static String read(HttpExchange ex) throws IOException
	{
		String query = ex.getRequestURI().getRawQuery();
		return (query == null ? "" : query) + "&" + IOUtils.toString(ex.getRequestBody(), "UTF-8");
	}

	private static Map<String, String> parse(String text) throws IOException
	{
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : text.split("&"))
		{
			int eq = pair.indexOf('=');
			if (pair.length() > 0)
			{
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException
	{
		byte[] bytes = body.getBytes("UTF-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
