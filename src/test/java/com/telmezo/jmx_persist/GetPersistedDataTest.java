/*
 * The persisted-MBean tree's data (/GetPersistedData): the admin asks the agent's MBean metadata
 * service for its domain, its MBean types with numeric attributes and the names of one type, in
 * Tomcat's domain or the JVM's own.
 */
package com.telmezo.jmx_persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.FakeAgent;
import com.telmezo.FakeHttp;
import com.telmezo.knoms.FakeThreadPool;
import com.telmezo.wltune.WLTuneDAOImpl;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class GetPersistedDataTest
{
	/**
	 * The id FakeAgent.register returned, sent as the server parameter of each request.
	 */
	private static String agent;

	@BeforeClass
	public static void setUp() throws Exception
	{
		System.setProperty("server.name", "advisorTestServer");
		TestHome.init();
		agent = FakeAgent.register();
		FakeThreadPool.register("http-persist-1", 1, 10);
	}

	@AfterClass
	public static void tearDown()
	{
		// Unregisters the agent after all tests so it does not outlive this class.
		FakeAgent.unregister();
	}

	private static String get(String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		// doGet is called directly on a new servlet with fresh request attributes each time.
		new GetPersistedData().doGet(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void treeDataComesFromTheAgent() throws Exception
	{
		// trim drops the line end that follows the domain name.
		assertEquals("Catalina", get("datatype", "domainname", "server", agent).trim());
		String types = get("datatype", "bean", "server", agent);
		// One type per line: ThreadPool comes from the MBean registered in setUp, Threading from
		// the JVM's own java.lang domain.
		assertTrue(types, types.contains("ThreadPool\n") && types.contains("Threading\n"));
		assertTrue(get("datatype", "name", "server", agent, "type", "ThreadPool").contains("\"http-persist-1\"\n"));
	}

	@Test
	public void namesOfTheJvmsOwnTypesAreListed() throws Exception
	{
		// For a JVM type the full object name is listed, not only its name key.
		String names = get("datatype", "name", "server", agent, "type", "Threading");
		assertTrue(names, names.contains("java.lang:type=Threading\n"));
	}

	@Test
	public void everyMissingMBeanIsKeptUnderItsOwnType() throws Exception
	{
		CreateSensorsUtils utils = new CreateSensorsUtils();
		HashSet<String> props = new HashSet<String>(Arrays.asList("currentThreadsBusy"));
		// GoneType has no MBean on the agent; gone-1 is persisted through CreateSensorsUtils and
		// gone-2 straight through the DAO, and both must be reported.
		utils.addPersistance("sensorSrc", "GoneType", "gone-1", props);
		new WLTuneDAOImpl().insertMbean_prop_persisted("GoneType", new ArrayList(props), "gone-2", "sensorSrc");
		// The live ThreadPool MBean is persisted too, and the expected map has no ThreadPool entry
		// because that MBean exists.
		utils.addPersistance("sensorSrc", "ThreadPool", "\"http-persist-1\"", props);
		Map missing = (Map) utils.getAviableSensorsForServer("sensorSrc", "All Types", "All MBeans", agent).get("NOTPRESENT_SENSORS");
		assertEquals("{GoneType=[gone-1, gone-2]}", missing.toString());
	}
}
