/*
 * The admin's collector jobs polling an agent over HTTP (the poll list comes from btx.props in
 * agent_home). A local HTTP server stands in for the agent webapp at /applicare_agent/dashboard:
 * q=btxn... goes to the agent-side BusinessTxnController over transactions recorded in
 * BusinessTxnContextManager; IntelliTrace and socket data are served as prepared protobuf answers.
 */
package com.telmezo.profiling.job;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.aop.proto.IntelliTraceData;
import com.telmezo.aop.proto.NetworkDef;
import com.telmezo.aop.shared.ApplicareAopManager;
import com.telmezo.aop.shared.BusinessTxnContextManager;
import com.telmezo.aop.shared.domain.BTDefinition;
import com.telmezo.FakeHttp;
import com.telmezo.dashboard.servlet.BusinessTxnController;
import com.telmezo.profiling.dao.BusinessTxnDaoImpl;
import com.telmezo.services.TransactionsDBService;
import com.telmezo.utils.MySQLUtils;
import com.google.protobuf.ByteString;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CollectorJobsTest
{
	/**
	 * Local HTTP server playing the agent; started in setUp and stopped in tearDown.
	 */
	private static HttpServer agent;

	/**
	 * Prepared response bodies keyed by the q parameter. It is a concurrent map because the tests
	 * fill it while the server's handler thread reads it.
	 */
	private static final Map<String, byte[]> answers = new ConcurrentHashMap<String, byte[]>();

	@BeforeClass
	public static void setUp() throws Exception
	{
		if (System.getProperty("server.name") == null)
		{
			System.setProperty("server.name", "profilingTestServer");
		}
		TestHome.init();
		// Port 0 lets the system choose a free port, which is then read back through getAddress to
		// build the poll URL.
		agent = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		agent.createContext("/applicare_agent/dashboard", new HttpHandler()
		{
			public void handle(HttpExchange ex)
			{
				try
				{
					Map<String, String> params = new HashMap<String, String>();
					for (String p : ex.getRequestURI().getQuery().split("&"))
					{
						// A split limit of 2 keeps any later "=" inside the value; a parameter
						// with no "=" maps to an empty string.
						String[] kv = p.split("=", 2);
						params.put(kv[0], kv.length > 1 ? kv[1] : "");
					}
					// Looks in the prepared answers first; btxn requests then replace that body
					// with a live controller answer.
					byte[] body = answers.get(params.get("q"));
					if (params.get("q").startsWith("btxn"))
					{
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						HttpServletResponse res = FakeHttp.response(out);
						// Runs the agent-side controller in this JVM, so it answers from the
						// transactions the test added to BusinessTxnContextManager.
						new BusinessTxnController().execute(FakeHttp.request(params, new HashMap<String, Object>()), res);
						body = out.toByteArray();
					}
					// No prepared answer for this q: replies 404, where -1 means no response body.
					if (body == null)
					{
						ex.sendResponseHeaders(404, -1);
						ex.close();
						return;
					}
					ex.sendResponseHeaders(200, body.length);
					OutputStream o = ex.getResponseBody();
					o.write(body);
					o.close();
				}
				catch (Exception e)
				{
					// Failures are printed and not rethrown from the handler.
					e.printStackTrace();
				}
			}
		});
		agent.start();
		// A fresh temporary agent home whose btx.props holds one entry, url_1, pointing at the
		// local server.
		File agentHome = Files.createTempDirectory("btx").toFile();
		Files.write(new File(agentHome, "btx.props").toPath(),
				("url_1=http://127.0.0.1:" + agent.getAddress().getPort() + "\n").getBytes());
		System.setProperty("agent_home", agentHome.getPath());
		// TransactionsDBService reads btx.props once per JVM; when another test made it first, its
		// poll list lacks this agent
		TransactionsDBService.getInstance().getServersToPoll().put("url_1", "http://127.0.0.1:" + agent.getAddress().getPort());
	}

	@AfterClass
	public static void tearDown()
	{
		// Removes the url_1 entry added in setUp, so later test classes sharing the service do not
		// poll a stopped server.
		TransactionsDBService.getInstance().getServersToPoll().remove("url_1");
		agent.stop(0);
	}

	private static String single(String sql)
	{
		// Returns the first column of a one-row query as a string.
		return new MySQLUtils().getSingleString(sql, new ArrayList());
	}

	/**
	 * Builds an agent-side transaction record; a non-null exception marks it failed, which the
	 * stored success flag N shows.
	 */
	private static BusinessTxnContextManager.Transaction txn(String name, long start, long duration, Throwable exception)
	{
		BusinessTxnContextManager.Transaction t = new BusinessTxnContextManager.Transaction();
		t.name = name;
		t.startTime = start;
		t.duration = duration;
		t.exception = exception;
		return t;
	}

	@Test
	public void businessTransactionsAreStoredWithSlaFlagsAndMinuteCounts() throws Exception
	{
		// An SLA maximum of 100 ms for all servers. The definition is saved and then loaded into
		// the agent's context manager, so the recorded transactions are judged against it.
		BTDefinition def = new BTDefinition();
		def.setName("checkout");
		def.setType(BTDefinition.TYPE_WEB);
		def.setSlaMax(100);
		def.setServerName("ALL");
		new BusinessTxnDaoImpl().insertUpdate(def);
		ApplicareAopManager.getInstance().getBusinessTxnContextManager().setDefinitions(new BusinessTxnDaoImpl().getAllDefinitions(0, "ALL"));

		// Five whole minutes back, so the minute is over; the transactions at +1 s and +2 s both
		// fall inside it.
		long minute = (System.currentTimeMillis() / 60000L - 5) * 60000L;
		BusinessTxnContextManager.enableBusinessTransactions();
		BusinessTxnContextManager.addToTransactionList(txn("checkout", minute + 1000, 40, null));
		BusinessTxnContextManager.addToTransactionList(txn("checkout", minute + 2000, 250, new IllegalStateException("card declined")));

		// The job polls url_1, and its btxn request reaches BusinessTxnController through the
		// handler.
		new BusinessTxnCollectorJob().execute(null);

		assertEquals("2", single("select count(*) from txn where name = 'checkout'"));
		assertEquals("N", single("select success from txn where name = 'checkout' and duration = 250"));
		// 250 ms exceeds the 100 ms maximum, so the flag is "1"; 40 ms stays within it, so its
		// flag is "0".
		assertEquals("1", single("select meeting_slamax from txn where name = 'checkout' and duration = 250"));
		assertEquals("0", single("select meeting_slamax from txn where name = 'checkout' and duration = 40"));
		// One success (40 ms) and one failure (250 ms), with a total duration of 40+250 = 290.
		assertEquals("1,1,290", single("select concat(total_success, ',', total_fail, ',', total_duration) from txn_count where name = 'checkout'"));

		// A later poll of the same minute adds to its counts instead of replacing them
		BusinessTxnContextManager.addToTransactionList(txn("checkout", minute + 3000, 60, null));
		new BusinessTxnCollectorJob().execute(null);
		// The added 60 ms success gives 1+1 = 2 successes, 1 failure still, and 290+60 = 350.
		assertEquals("2,1,350", single("select concat(total_success, ',', total_fail, ',', total_duration) from txn_count where name = 'checkout'"));
	}

	@Test
	public void intelliTraceHistoryIsStoredWithoutTheAdminsOwnCalls() throws Exception
	{
		// The current whole minute; the packet covers the minute before it.
		long to = (System.currentTimeMillis() / 60000L) * 60000L;
		// Two entries: a SQL call tagged with the shop database, and a web call to the admin's own
		// dashboard URL.
		IntelliTraceData.DataPacket packet = IntelliTraceData.DataPacket.newBuilder().setFrom(to - 60000L).setTo(to)
				.addData(IntelliTraceData.Entry.newBuilder().setName("select * from orders").setType("S").setCount(3).setTime(90).setDatabaseName("shop"))
				.addData(IntelliTraceData.Entry.newBuilder().setName("http://127.0.0.1:8080/applicare/dashboard").setType("W").setCount(1).setTime(5))
				.build();
		// Served for q=jvmtiHistData; the business packet below is served for q=jvmtibiHistData.
		answers.put("jvmtiHistData", IntelliTraceData.DataPacketList.newBuilder().setServer("itServer").addList(packet).build().toByteArray());
		IntelliTraceData.DataPacket bi = IntelliTraceData.DataPacket.newBuilder().setFrom(to - 60000L).setTo(to)
				.addData(IntelliTraceData.Entry.newBuilder().setName("checkout").setType("B").setCount(2).setTime(300)).build();
		answers.put("jvmtibiHistData", IntelliTraceData.DataPacketList.newBuilder().setServer("itServer").addList(bi).build().toByteArray());

		new IntelliTraceCollectorJob().execute(null);

		// A count of 1 shows the dashboard entry was dropped and only the SQL entry was stored.
		assertEquals("1", single("select count(*) from int_profiling_hist where server = 'itServer'"));
		assertEquals("select * from orders,S,3,90,shop", single("select concat(name, ',', key_type, ',', invocations, ',', total_time, ',', applicare_database_name) from int_profiling_hist where server = 'itServer'"));
		// The business entry is spread over master, detail and key tables, which are joined by
		// their ids.
		assertEquals("checkout,2,300", single("select concat(k.name, ',', d.invocations, ',', d.total_time) from bi_hist_master m, bi_hist_detail d, bi_hist_key k where m.id = d.mid and d.kid = k.id and m.server = 'itServer'"));
	}

	@Test
	public void socketDataIsStoredAsNetworkCalls() throws Exception
	{
		long now = System.currentTimeMillis();
		answers.put("networkSocketData", NetworkDef.NetworkList.newBuilder().setServer("netServer")
				.addTransactions(NetworkDef.NetworkProto.newBuilder().setFromSys("netServer").setToSys("10.0.0.9:5432")
						.setStartTime(now - 2000).setEndTime(now - 1000).setReadCount(12).setWriteCount(7)
						.setReadBytes(ByteString.copyFromUtf8("ok")).setWriteBytes(ByteString.copyFromUtf8("select 1")))
				.build().toByteArray());

		new SocketDataCollectorJob().execute(null);

		// The write bytes are cast to char so they can be compared as text; the read bytes are not
		// checked.
		assertEquals("10.0.0.9:5432,12,7,select 1", single("select concat(to_sys, ',', read_count, ',', write_count, ',', cast(write_bytes as char)) from network_call_data where from_sys = 'netServer'"));
	}
}
