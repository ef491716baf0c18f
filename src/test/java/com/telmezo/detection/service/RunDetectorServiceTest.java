/*
 * The agent's detector pass (RunDetectorService): the deployed detector knoms of this agent type
 * run on this JVM's MBeans, each problem becomes a checks row and the pass a domain_info row; an
 * attribute of two runtime types is critical under both.
 */
package com.telmezo.detection.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.FakeHttp;
import com.telmezo.advisor.utils.serverdepend.AdvisorCustomCheckServerNativeUtils;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.detection.CheckCritical;
import com.telmezo.knoms.FakeThreadPool;
import com.telmezo.knoms.dao.KnomDaoImpl;
import com.telmezo.knoms.domain.RuleDef;
import com.telmezo.utils.MySQLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class RunDetectorServiceTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		System.setProperty("server.name", "advisorTestServer");
		TestHome.init();
		// This pool, at 95 busy threads, meets the deployed knom's threshold of 90; the next one,
		// at 1, does not.
		FakeThreadPool.register("http-detect-1", 95, 100);
		FakeThreadPool.register("http-detect-2", 1, 100);
		KnomDaoImpl dao = new KnomDaoImpl();
		// Deployed detector knom with a threshold of at least 90 on currentThreadsBusy. Its
		// perform text substitutes ${currentThreadsBusy}, which yields "Pool 95 busy".
		dao.insert(new RuleDef("<knom><meta-data title=\"Pool exhausted\" type=\"WL\" mbean=\"ThreadPool\" advisor=\"false\" detector=\"true\" deploy=\"true\" description=\"d\"/>"
				+ "<condition property=\"currentThreadsBusy\" operator=\"greater than or equal\" type=\"int\" value=\"90\"/>"
				+ "<perform value=\"Pool ${currentThreadsBusy} busy\"/></knom>"));
		// With a threshold of 0 this knom would match every pool, so finding no rows for it shows
		// that deploy="false" keeps it out.
		dao.insert(new RuleDef("<knom><meta-data title=\"Undeployed\" type=\"WL\" mbean=\"ThreadPool\" advisor=\"false\" detector=\"true\" deploy=\"false\" description=\"d\"/>"
				+ "<condition property=\"currentThreadsBusy\" operator=\"greater than or equal\" type=\"int\" value=\"0\"/>"
				+ "<perform value=\"never\"/></knom>"));
	}

	@Test
	public void detectorStoresOneProblemPerMBeanThatMeetsADeployedKnom() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new RunDetectorService().service(FakeHttp.request(FakeHttp.params("adminServerURL", "http://127.0.0.1:8080"),
				new HashMap<String, Object>()), res);
		String xml = FakeHttp.body(res, out);
		assertTrue(xml, xml.startsWith("<detectorSummeryBean>"));
		// Takes the problem count from the reply, requires it to be at least one, and later
		// compares it with the stored pass.
		Matcher m = Pattern.compile("<problemCount>(\\d+)</problemCount>").matcher(xml);
		assertTrue(xml, m.find() && Integer.parseInt(m.group(1)) >= 1);
		MySQLUtils msu = new MySQLUtils();
		// The pool name is stored in bname with quotes around it, on a checks row with checkflag
		// '0'.
		assertEquals("Pool 95 busy", msu.getSingleString("select recommendation from checks where checkflag='0' and topic='Pool exhausted' and bname='\"http-detect-1\"'", new ArrayList()));
		assertEquals("0", msu.getSingleString("select count(*) from checks where topic='Undeployed'", new ArrayList()));
		// The latest domain_info row with flag '0', ordered by rl, holds the same problem count as
		// the reply.
		assertEquals(m.group(1), msu.getSingleString("select problem_count from domain_info where flag='0' order by rl desc limit 1", new ArrayList()));
	}

	@Test
	public void javaKnomCodeIsFetchedWithTheAdminScheme() throws Exception
	{
		// an admin set to https: each connection for the Java knom's class path file and jar opens
		// with a TLS handshake record (first byte 22), none with a plain http request line
		final ServerSocket admin = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		// A copy-on-write list, because the accept thread adds to it while the test thread reads
		// it.
		final List<Integer> firstBytes = new CopyOnWriteArrayList<Integer>();
		new Thread()
		{
			public void run()
			{
				try
				{
					// The loop ends when admin.close() in the finally block makes accept throw.
					while (true)
					{
						Socket s = admin.accept();
						// Records only the first byte each client sends, then closes without
						// replying.
						firstBytes.add(s.getInputStream().read());
						s.close();
					}
				}
				catch (IOException e)
				{
					// the test closed the socket
				}
			}
		}.start();
		// Keeps the configured port so the finally block can restore it.
		String port = ApplicareProperties.get("applicare.serverPort");
		ApplicareProperties.set("applicare.serverPort", String.valueOf(admin.getLocalPort()));
		ApplicareProperties.set("applicare.serverSSL", "true");
		try
		{
			new AdvisorCustomCheckServerNativeUtils().getCheckResult("PoolRule", "Pool seen", "example.PoolCheck", "ThreadPool", "poolcheck.jar");
			// At least one connection was made, and every first byte was 22.
			assertTrue(firstBytes.toString(), firstBytes.size() > 0 && Collections.frequency(firstBytes, 22) == firstBytes.size());
		}
		finally
		{
			// Restores plain http and the original port for the tests that follow.
			ApplicareProperties.set("applicare.serverSSL", "false");
			ApplicareProperties.set("applicare.serverPort", port);
			admin.close();
		}
	}

	@Test
	public void rolledBackTotalIsCriticalUnderBothItsTypes()
	{
		CheckCritical critical = new CheckCritical();
		assertTrue(critical.checkKeyValue("TransactionRolledBackTotalCount", "JTARuntime"));
		// The same attribute counts as critical under both runtime types.
		assertTrue(critical.checkKeyValue("TransactionRolledBackTotalCount", "TransactionNameRuntime"));
	}
}
