/*
 * An agent for the admin's jobs to talk to: a small HTTP server on 127.0.0.1 that answers the
 * connection checks of the admin's dashboard (testPing, testConnect, dataServerOS) and hands every
 * other /applicare_agent/<path> request to the agent servlet the agent's web-agent.xml maps there,
 * in this JVM. start() registers it at the admin (ServerRuntimeService.addServer) and returns its
 * server name; stop() removes it again (the developer licence allows one server).
 */
package com.telmezo.advisor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telmezo.advisor.service.RunAdvisorService;
import com.telmezo.blackbox.service.BlackboxSchedulerService;
import com.telmezo.blackbox.service.RunBlackBoxService;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.dashboard.FakeHttp;
import com.telmezo.detection.service.RunDetectorService;
import com.telmezo.knoms.servlet.KnomController;
import com.telmezo.knoms.servlet.MBeanServiceController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public final class FakeAgent
{
	public static final String NAME = "fakeAgent";

	private static HttpServer server;

	public static synchronized String start() throws Exception
	{
		if (server != null)
		{
			return NAME;
		}
		final Map<String, HttpServlet> servlets = new HashMap<String, HttpServlet>();
		servlets.put("RunAdvisorService", new RunAdvisorService());
		servlets.put("RunDetectorService", new RunDetectorService());
		servlets.put("RunBlackBoxService", new RunBlackBoxService());
		servlets.put("BlackboxSchedulerService", new BlackboxSchedulerService());
		servlets.put("mbeanServiceController", new MBeanServiceController());
		servlets.put("knoms.ser", new KnomController());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/applicare_agent/", new HttpHandler()
		{
			public void handle(HttpExchange exchange)
			{
				try
				{
					String path = exchange.getRequestURI().getPath().substring("/applicare_agent/".length());
					Map<String, String> params = new HashMap<String, String>();
					parse(exchange.getRequestURI().getRawQuery(), params);
					parse(IOUtils.toString(exchange.getRequestBody(), "UTF-8"), params);
					String body;
					if (path.equals("dashboard"))
					{
						String q = params.get("q");
						body = "testPing".equals(q) ? "ping" : "testConnect".equals(q) ? NAME : "dataServerOS".equals(q) ? "Linux" : "";
					}
					else
					{
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						HttpServletResponse res = FakeHttp.response(out);
						servlets.get(path).service(FakeHttp.request(params, new HashMap<String, Object>()), res);
						body = FakeHttp.body(res, out);
					}
					byte[] bytes = body.getBytes("UTF-8");
					exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
					OutputStream os = exchange.getResponseBody();
					os.write(bytes);
					os.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					exchange.close();
				}
			}
		});
		server.start();
		ServerInfo s = new ServerInfo();
		s.setName(NAME);
		s.setProtocol("http");
		s.setAddress("127.0.0.1");
		s.setPort(server.getAddress().getPort());
		if (ServerRuntimeService.getInstance() == null)
		{
			ServerRuntimeService.init(true);
		}
		ServerRuntimeService.getInstance().getAllServers();
		ServerRuntimeService.getInstance().addServer(s);
		return NAME;
	}

	public static synchronized void stop()
	{
		if (server == null)
		{
			return;
		}
		ServerRuntimeService.getInstance().removeServer(NAME);
		server.stop(0);
		server = null;
	}

	private static void parse(String text, Map<String, String> params) throws Exception
	{
		if (text == null || text.length() == 0)
		{
			return;
		}
		for (String pair : text.split("&"))
		{
			int eq = pair.indexOf('=');
			params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}
}
