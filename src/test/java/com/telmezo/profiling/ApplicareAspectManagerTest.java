/*
 * Aspect deployment (ApplicareAspectManager): the master configuration built from the chosen
 * aspects, per-server aspects and the transaction settings is saved as aop.xml and read back by
 * the agent-side configuration manager; the collector jobs' gate (SocketDataCollectorManager)
 * then finds the per-server aspects. LDAP calls profiling and the heap tracker, which the admin
 * offers, are deployed and read back like the others. The profiling manager exports over RMI,
 * as its remote interface means it to.
 */
package com.telmezo.profiling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telmezo.FakeHttp;
import com.telmezo.TestHome;
import com.telmezo.aop.shared.ApplicareAopConfigManager;
import com.telmezo.aop.shared.domain.AopConfig;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.dashboard.servlet.ProfilingConfigController;
import com.telmezo.settings.ApplicareSettings;

import java.io.ByteArrayOutputStream;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class ApplicareAspectManagerTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		// Sets server.name only when nothing set it yet, so a value from the command line or from
		// an earlier test class in the same JVM is kept.
		if (System.getProperty("server.name") == null)
		{
			System.setProperty("server.name", "profilingTestServer");
		}
		TestHome.init();
		// The runtime service is a JVM-wide singleton; the null check keeps a second test class
		// from initialising it again.
		if (ServerRuntimeService.getInstance() == null)
		{
			ServerRuntimeService.init(true);
		}
	}

	@Test
	public void deployedConfigurationIsReadBackPerServer() throws Exception
	{
		// Tracing is switched on in the settings before the deployment so that the saved
		// configuration carries it and isTracingEnabled reads back true.
		ApplicareSettings.getInstance().saveSettings("txn_tracing", "true");
		ApplicareSettings.getInstance().saveSettings("prof_httpcusttags", "order::orderId=(\\d+)");

		// Each list argument is a string of names, each ended by "::". Here the all-servers
		// aspects are Business Transactions and HTTP Profiling, the server list is serverA,
		// serverB gets Network Connection Profiling as its own aspect, and the last list names the
		// IntelliTrace app shop. The assertions on the read-back configuration confirm this
		// mapping.
		ApplicareAspectManager.getInstance().deployAspectsForAllServers("Business Transactions::HTTP Profiling::", "serverA::",
				Collections.singletonMap("serverB", "Network Connection Profiling::"), "shop::");

		List<String> all = ApplicareAspectManager.getInstance().getAspectsDeployedAsAll();
		// containsAll rather than equals, so further aspects in the all-servers list do not fail
		// this test.
		assertTrue(all.toString(), all.containsAll(Arrays.asList("Business Transactions", "HTTP Profiling")));
		// serverA is listed but has no aspects of its own, so it maps to an empty list, not null.
		// serverB maps only to its own aspect, without the all-servers ones.
		Map<String, List<String>> perServer = ApplicareAspectManager.getInstance().getAspectsDeployedPerServer(new ArrayList<String>(Arrays.asList("serverA", "serverB")));
		assertEquals(Collections.singletonList("Network Connection Profiling"), perServer.get("serverB"));
		assertEquals(Collections.emptyList(), perServer.get("serverA"));
		// True here because serverB has an aspect of its own.
		assertTrue(ApplicareAspectManager.getInstance().containServerAspect());

		AopConfig config = ApplicareAopConfigManager.getInstance().getConfiguration();
		assertTrue(config.getTxnTraceConfig().isTracingEnabled());
		assertEquals(Collections.singletonList("serverA"), config.getServers());
		assertEquals(Collections.singletonList("shop"), config.getIntelliTraceApps());

		// Must come after the deployment: the gate's per-server lookups below see only the aspect
		// settings loaded by this call.
		SocketDataCollectorManager.initializeAspectSettings();
		assertNotNull(SocketDataCollectorManager.containsConfig("com.telmezo.aop.aspects.NetworkConnectionProfilingAspect", "serverB"));
		// serverA carries only the all-servers aspects, and network connection profiling is not
		// among them, so the lookup gives null.
		assertNull(SocketDataCollectorManager.containsConfig("com.telmezo.aop.aspects.NetworkConnectionProfilingAspect", "serverA"));
	}

	@Test
	public void ldapCallsProfilingIsDeployedAndReadBack() throws Exception
	{
		// LDAP is deployed both for all servers and as serverB's own aspect; the empty last
		// argument names no IntelliTrace apps.
		ApplicareAspectManager.getInstance().deployAspectsForAllServers("LDAP Calls Profiling::", "serverA::",
				Collections.singletonMap("serverB", "LDAP Calls Profiling::"), "");

		// The exact-list comparison relies on this deployment replacing whatever another test in
		// this class deployed before it.
		assertEquals(Collections.singletonList("LDAP Calls Profiling"), ApplicareAspectManager.getInstance().getAspectsDeployedAsAll());
		Map<String, List<String>> perServer = ApplicareAspectManager.getInstance().getAspectsDeployedPerServer(new ArrayList<String>(Arrays.asList("serverB")));
		assertEquals(Collections.singletonList("LDAP Calls Profiling"), perServer.get("serverB"));
		// The stored per-server aspect is the aspect class, so the display name has to resolve to
		// LDAPAspect.
		assertEquals("com.telmezo.aop.aspects.LDAPAspect", ApplicareAopConfigManager.getInstance().getConfiguration().getServerSpecificAspects("serverB").get(0).getName());
	}

	@Test
	public void heapTrackerOfferedByTheAdminIsDeployedAndReadBack() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		// Asks the admin controller for its aspect choices (q=profConfAspects); the response body
		// lists them as name="..." attributes.
		ProfilingConfigController.getInstance().execute(FakeHttp.request(FakeHttp.params("q", "profConfAspects"), new HashMap<String, Object>()), res);
		// Captures the whole offered name that begins with Heap Tracker, so the test deploys
		// exactly what the admin shows, whatever follows those words.
		Matcher offered = Pattern.compile("name=\"(Heap Tracker[^\"]*)\"").matcher(FakeHttp.body(res, out));
		// find must succeed before group(1) is used below; without a match, group throws
		// IllegalStateException.
		assertTrue(offered.find());

		ApplicareAspectManager.getInstance().deployAspectsForAllServers(offered.group(1) + "::", "serverA::",
				Collections.singletonMap("serverB", offered.group(1) + "::"), "");

		assertEquals(Collections.singletonList(offered.group(1)), ApplicareAspectManager.getInstance().getAspectsDeployedAsAll());
		assertEquals("com.telmezo.aop.aspects.HeapTrackerAspect", ApplicareAopConfigManager.getInstance().getConfiguration().getServerSpecificAspects("serverB").get(0).getName());
	}

	@Test
	public void profilingManagerIsExportedOverRmi() throws Exception
	{
		// Port 0 lets RMI choose an anonymous port. Exporting throws if the manager cannot be
		// exported, so reaching assertNotNull is the real check.
		assertNotNull(UnicastRemoteObject.exportObject(ApplicareProfilingManager.getInstance(), 0));
		// Forced unexport (true) even with calls in progress, so the singleton is not left
		// exported for later tests in the JVM.
		UnicastRemoteObject.unexportObject(ApplicareProfilingManager.getInstance(), true);
	}
}
