/*
 * The admin's settings commands through SettingsController: a server is added by contacting its
 * agent (a fake agent on loopback), listed, updated and removed; the licence's server limit
 * refuses a second one and an agent that does not answer is not added. Server domains are stored
 * with their passwords encrypted, and a WebLogic domain's servers are detected through its
 * administration server (a JMX stand-in). Generic settings are saved, listed and deleted; agents
 * read Applicare.props; export asks for the system user and writes SNMP devices and charts that
 * an import brings back. Saved advanced options forward to their page, which Struts 2 serves.
 * Server domains are listed without their passwords.
 */
package com.telmezo.dashboard.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ExportConfigService;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.FakeAgent;
import com.telmezo.FakeHttp;
import com.telmezo.dashboard.charts.dao.DashboardSnmpDaoImpl;
import com.telmezo.server.dao.ServerDomainDaoImpl;
import com.telmezo.snmp.dao.SnmpDeviceDaoImpl;
import com.telmezo.snmp.proto.DeviceProto;
import com.telmezo.utils.Decrypter;

import com.telmezo.dashboard.util.WeblogicServerUtil;
import com.telmezo.server.helper.MBeanHelperTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.struts2.dispatcher.Dispatcher;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every test drives SettingsController through call(...) against the runtime service and the one
 * fake agent that setUp prepares; each command is picked by the value of the q parameter, and most
 * tests delete what they add so later tests see the same stores.
 */
public class SettingsControllerTest
{
	/**
	 * Shared by the whole class: it is started in setUp and stopped in tearDown, and its replies
	 * map answers the commands the controller sends when it adds or updates a server.
	 */
	private static FakeAgent agent;

	@BeforeClass
	public static void setUp() throws Exception
	{
		// The runtime service is only initialised when no instance exists yet, so an earlier test
		// class in the same JVM may already have created it.
		TestHome.init();
		if (ServerRuntimeService.getInstance() == null)
		{
			ServerRuntimeService.init(true);
		}
		agent = new FakeAgent();
		// Replies are keyed by command name; the agent's answer to testConnect, agent1, becomes
		// the server's name, whatever name the request typed.
		agent.replies.put("testPing", "ping");
		agent.replies.put("testConnect", "agent1");
		agent.replies.put("profConfGetServerIP", "127.0.0.1");
		agent.replies.put("dataServerOS", "Linux");
		// The version is read from the server element's version attribute, which
		// serverIsAddedListedUpdatedAndRemoved later finds through getVersion.
		agent.replies.put("dataVersion", "<data><server version=\"Telmezo Applicare 7.2.0 b45\"/></data>");
	}

	@AfterClass
	public static void tearDown()
	{
		agent.stop();
	}

	/**
	 * Takes the request parameters as alternating name/value pairs, uses a fresh session map for
	 * each call and returns the response body the controller wrote.
	 */
	private String call(String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		// A null ServletConfig is enough for commands that only write a body; the advanced options
		// command forwards, so its test builds a config instead.
		new SettingsController(null).execute(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void serverIsAddedListedUpdatedAndRemoved() throws Exception
	{
		// A port that was bound and then released, so nothing answers there and the add must fail
		// without creating a server.
		FakeAgent down = new FakeAgent();
		String downPort = String.valueOf(down.getPort());
		down.stop();
		assertEquals("Unable to contact Applicare Agent running on server.",
				call("q", "settingsAddServer", "name", "x", "ip", "127.0.0.1", "port", downPort, "protocol", "http", "apps", ""));

		String port = String.valueOf(agent.getPort());
		// The name "typed" is replaced by agent1, and the protocol given as "HTTP" is stored as
		// "http", as the server definition below shows.
		assertEquals("successXXXagent1", call("q", "settingsAddServer", "name", "typed", "ip", "127.0.0.1", "port", port, "protocol", "HTTP", "apps", "shop"));

		String servers = call("q", "settingsGetServers");
		// The app attribute holds the one app, shop, given at add time, and the state shows the
		// agent answered.
		assertTrue(servers, servers.contains("<server l=\"agent1\" state=\"Connected\" app=\"shop\" />"));
		String def = call("q", "settingsGetServerDef", "name", "agent1");
		assertTrue(def, def.contains("adr=\"127.0.0.1\" prt=\"" + port + "\" proto=\"http\" sp=\"0\" typ=\"Java\""));
		assertEquals("Linux", ServerRuntimeService.getInstance().getServerInfo("agent1").getServerOS());
		assertEquals("Telmezo Applicare 7.2.0 b45", ServerRuntimeService.getInstance().getServerInfo("agent1").getVersion());
		// The controller's requests to the agent carry a token parameter.
		assertTrue(agent.requests.toString(), agent.requests.toString().contains("token="));

		// the developer licence allows one server
		String refused = call("q", "settingsAddServer", "name", "other", "ip", "127.0.0.1", "port", port, "protocol", "http", "apps", "");
		assertTrue(refused, refused.contains("limits the number of servers to 1"));

		// Apps are separated by "$$", so "shop$$billing" gives the two apps shop and billing that
		// settingsGetApps lists.
		assertEquals("successXXXagent1", call("q", "settingsUpdateServer", "name", "agent1", "ip", "127.0.0.1", "port", port, "protocol", "http", "apps", "shop$$billing"));
		String apps = call("q", "settingsGetApps");
		assertTrue(apps, apps.contains("appName=\"shop\"") && apps.contains("appName=\"billing\""));
		// The refused add above left the count at one.
		assertEquals(1, ServerRuntimeService.getInstance().getAllServersWithoutFilterByUser().size());

		assertEquals("agent1 server removed successfully", call("q", "settingsRemoveServer", "name", "agent1"));
		// After removal the listing no longer names agent1.
		assertFalse(call("q", "settingsGetServers").contains("agent1"));
	}

	@Test
	public void serverDomainsKeepPasswordsEncrypted() throws Exception
	{
		assertEquals("Domain configuration saved.", call("q", "settingsSaveServerDomain", "name", "d1", "ip", "127.0.0.1", "port", "7001",
				"username", "weblogic", "password", "secret", "type", "Other", "trustStore", "", "keyStore", "", "trustStorePassword", "",
				"keyStorePassword", ""));
		// The DAO reads the stored row directly, so the value compared here is what is kept, not
		// what is listed.
		String stored = new ServerDomainDaoImpl().getDomain("d1").getPassword();
		assertNotEquals("secret", stored);
		assertEquals("secret", Decrypter.decryptString(stored));
		String xml = call("q", "settingsGetServerDomain");
		// The listing writes an empty password attribute for the domain.
		assertTrue(xml, xml.contains("<item name=\"d1\" ip=\"127.0.0.1\" port=\"7001\" username=\"weblogic\" password=\"\""));
		// saved back as listed, with a new address, the domain keeps its password
		call("q", "settingsSaveServerDomain", "name", "d1", "ip", "127.0.0.2", "port", "7001", "username", "weblogic", "password", "",
				"type", "Other", "trustStore", "", "keyStore", "", "trustStorePassword", "", "keyStorePassword", "");
		assertEquals(stored, new ServerDomainDaoImpl().getDomain("d1").getPassword());

		// a WebLogic domain is checked against its administration server, which is not there
		FakeAgent closed = new FakeAgent();
		String port = String.valueOf(closed.getPort());
		closed.stop();
		String message = call("q", "settingsSaveServerDomain", "name", "d2", "ip", "127.0.0.1", "port", port, "username", "weblogic",
				"password", "secret", "type", "WebLogic", "trustStore", "", "keyStore", "", "trustStorePassword", "", "keyStorePassword", "");
		// The domain is only checked against its administration server when its type is WebLogic;
		// the type Other above was saved without contacting anything.
		assertTrue(message, message.startsWith("Applicare was unable to connect to WebLogic Admin server"));

		// Both names are deleted whatever the save of d2 did, and the list must end empty.
		call("q", "settingsDeleteServerDomain", "name", "d1");
		call("q", "settingsDeleteServerDomain", "name", "d2");
		assertEquals("<data></data>", call("q", "settingsGetServerDomain"));
	}

	@Test
	public void serversOfAWebLogicDomainAreDetected() throws Exception
	{
		// a stand-in administration server: its domain runtime MBeans over JMX/RMI
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		Registry registry = LocateRegistry.createRegistry(port);
		MBeanServer mbs = MBeanServerFactory.newMBeanServer();
		ObjectName domain = new ObjectName("com.bea:Name=shopdomain,Type=Domain");
		ObjectName ms1 = new ObjectName("com.bea:Name=ms1,Type=Server");
		ObjectName ms2 = new ObjectName("com.bea:Name=ms2,Type=Server");
		// The domain runtime service's DomainConfiguration attribute points at the domain MBean,
		// whose Servers attribute lists the two server MBeans the controller walks.
		mbs.registerMBean(new MBeanHelperTest.Attributes("DomainConfiguration", domain), new ObjectName(WeblogicServerUtil.DOMAIN_RUNTIME_SERVICE));
		mbs.registerMBean(new MBeanHelperTest.Attributes("Name", "shopdomain", "Servers", new ObjectName[] { ms1, ms2 }), domain);
		mbs.registerMBean(new MBeanHelperTest.Attributes("Name", "ms1", "ListenAddress", "10.0.0.5", "ListenPort", 7003), ms1);
		mbs.registerMBean(new MBeanHelperTest.Attributes("Name", "ms2", "ListenAddress", "", "ListenPort", 7005), ms2);
		// The connector server binds its stub in the registry under /jmxrmi, the path the
		// controller reaches through the domain's ip and port.
		JMXConnectorServer jmx = JMXConnectorServerFactory.newJMXConnectorServer(
				new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi"), null, mbs);
		jmx.start();
		try
		{
			assertEquals("Domain configuration saved.", call("q", "settingsSaveServerDomain", "name", "shopdomain", "ip", "127.0.0.1", "port",
					String.valueOf(port), "username", "weblogic", "password", "secret", "type", "WebLogic", "trustStore", "", "keyStore", "",
					"trustStorePassword", "", "keyStorePassword", ""));
			assertEquals("<data><item name=\"ms1\" domain=\"shopdomain\" port=\"7003\" ip=\"10.0.0.5\" protocol=\"http\" />"
					+ "<item name=\"ms2\" domain=\"shopdomain\" port=\"7005\" ip=\"127.0.0.1\" protocol=\"http\" /></data>",
					call("q", "settingsGetAutoDetectedServers"));
			// The name "other" does not match the domain name the administration server reports,
			// shopdomain, so this save is refused with that name in the message.
			String wrong = call("q", "settingsSaveServerDomain", "name", "other", "ip", "127.0.0.1", "port", String.valueOf(port), "username",
					"weblogic", "password", "secret", "type", "WebLogic", "trustStore", "", "keyStore", "", "trustStorePassword", "",
					"keyStorePassword", "");
			assertTrue(wrong, wrong.endsWith("Domain name returned by AdminsServer: shopdomain"));
		}
		finally
		{
			// Stopping the connector and unexporting the registry releases the port even when an
			// assertion failed; both domain names are then deleted.
			jmx.stop();
			UnicastRemoteObject.unexportObject(registry, true);
			call("q", "settingsDeleteServerDomain", "name", "shopdomain");
			call("q", "settingsDeleteServerDomain", "name", "other");
		}
	}

	@Test
	public void genericSettingsAreSavedListedAndDeleted() throws Exception
	{
		// Both saves use id pod1, so the second replaces the first definition rather than adding a
		// row, as the listing below shows.
		call("q", "settingsGSSave", "id", "pod1", "type", "CD-CC", "definition", "Dash\nchart 1", "dashboard", "");
		call("q", "settingsGSSave", "id", "pod1", "type", "CD-CC", "definition", "Dash\nchart 2", "dashboard", "");
		String xml = call("q", "settingsGetGSByType", "type", "CD-CC");
		assertTrue(xml, xml.contains("id=\"pod1\""));
		assertTrue(xml, xml.contains("chart 2") && !xml.contains("chart 1"));
		// The ids parameter is a list ended by ":~:", here with one id.
		call("q", "settingsGSDelete", "ids", "pod1:~:", "type", "CD-CC");
		assertFalse(call("q", "settingsGetGSByType", "type", "CD-CC").contains("pod1"));
	}

	@Test
	public void agentsReadTheSettingsFileAndExportNeedsTheSystemUser() throws Exception
	{
		// Type properties returns the properties file's text, which holds the server IP setting.
		assertTrue(call("q", "settingsGetSettingsFile", "type", "properties").contains("applicare.serverIP=127.0.0.1"));
		// Export with no credentials and export with a wrong user both get the same refusal.
		assertEquals("Invalid username / password.", call("q", "settingsExport", "items", "jmx,"));
		assertEquals("Invalid username / password.", call("q", "settingsExport", "items", "jmx,", "user", "nobody", "password", "x"));
		// the system user with its password (Applicare.props keeps both encrypted)
		String xml = call("q", "settingsExport", "items", "jmx,", "user", ApplicareProperties.getEncrypted("applicare.systemUser"), "password",
				ApplicareProperties.getEncrypted("applicare.systemPassword"));
		// Only the start is checked: an XML reply, not the refusal text.
		assertTrue(xml, xml.startsWith("<"));
	}

	@Test
	public void advancedOptionsAreSavedAndShownOnTheirPage() throws Exception
	{
		// the servlet context records where the command forwards
		final String[] forwardedTo = new String[1];
		// Proxy context: getRequestDispatcher records its path and returns a RequestDispatcher
		// proxy on the same handler, so a forward returns null and does nothing; every other
		// context method also returns null, which Struts sees below.
		final ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletContext.class },
				new InvocationHandler()
				{
					public Object invoke(Object p, Method m, Object[] a)
					{
						if (!m.getName().equals("getRequestDispatcher"))
							return null;
						forwardedTo[0] = (String) a[0];
						return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { RequestDispatcher.class }, this);
					}
				});
		// The config only answers getServletContext; all its other methods return null.
		ServletConfig config = (ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletConfig.class },
				new InvocationHandler()
				{
					public Object invoke(Object p, Method m, Object[] a)
					{
						return m.getName().equals("getServletContext") ? context : null;
					}
				});
		// The save writes the shared properties file, so the old alertDuration is kept and put
		// back in finally; the other saved options are not restored.
		String duration = ApplicareProperties.get("applicare.alertDuration");
		try
		{
			new SettingsController(config).execute(FakeHttp.request(FakeHttp.params("q", "settingsSaveAdvancedOptions", "snmp", "0", "invokeRSTATD", "0",
					"useRSTATD", "0", "alert_on", "1", "alertDuration", "7", "minTimeBetweenAlerts", "0", "custAlertClass", "", "autoRefreshTime",
					"60000", "enableServerTime", "false", "alerts_digest_on", "1"), new HashMap<String, Object>()), FakeHttp.response(new ByteArrayOutputStream()));
			// The saved value 7 is readable at once through ApplicareProperties.
			assertEquals("7", ApplicareProperties.get("applicare.alertDuration"));
			assertEquals("/configuration/Advanced_Options.do", forwardedTo[0]);
		}
		finally
		{
			ApplicareProperties.set("applicare.alertDuration", duration);
			// Flushing writes the restored value back to the properties file.
			ApplicareProperties.flushChanges();
		}
		// Struts 2 reads struts.xml as the admin's filter does: the page it shows offers each option
		Dispatcher struts = new Dispatcher(context, new HashMap<String, String>());
		struts.init();
		String page = struts.getConfigurationManager().getConfiguration().getRuntimeConfiguration().getActionConfig("/configuration", "Advanced_Options")
				.getResults().get("success").getParams().get("location");
		// Cleanup releases the dispatcher before the page is read from disk.
		struts.cleanup();
		// basedir falls back to the working directory, and the JSP path is joined after
		// src/main/webapp.
		String jsp = FileUtils.readFileToString(new File(System.getProperty("basedir", "."), "src/main/webapp" + page), "UTF-8");
		for (String option : new String[] { "snmp", "invokeRSTATD", "useRSTATD", "alert_on", "alertDuration", "minTimeBetweenAlerts", "custAlertClass",
				"autoRefreshTime", "enableServerTime", "alerts_digest_on" })
		{
			// Each option name must appear in double quotes, for example "snmp", as a form field
			// name would.
			assertTrue(option, jsp.contains("\"" + option + "\""));
		}
	}

	@Test
	public void snmpDevicesAndChartsAreExportedAndImported() throws Exception
	{
		SnmpDeviceDaoImpl devices = new SnmpDeviceDaoImpl();
		DashboardSnmpDaoImpl charts = new DashboardSnmpDaoImpl();
		devices.insert(DeviceProto.Device.newBuilder().setCategory("Linux").setName("exp-dev").setIp("127.0.0.1").setPort(161)
				.setCommunity("public").setMibOrganization("").setMibName("").setSnmpVersion("V2").build());
		// The chart is tied to the device by the device's rl, so the device must be inserted
		// first.
		charts.insert(devices.getDevice("exp-dev").getRl(), "sysUpTime", "1.3.6.1.2.1.1.3.0", "ExportBoard");

		// Items "snmp,snmpd," is a comma-ended list of the two kinds exported here.
		String xml = call("q", "settingsExport", "items", "snmp,snmpd,", "user", ApplicareProperties.getEncrypted("applicare.systemUser"),
				"password", ApplicareProperties.getEncrypted("applicare.systemPassword"));
		assertTrue(xml, xml.contains("name=\"exp-dev\""));
		assertTrue(xml, xml.contains("object-name=\"sysUpTime\""));
		assertTrue(xml, xml.contains("dashboard=\"ExportBoard\""));

		// Charts are deleted by the device's rl before the device itself, while getDevice can
		// still find it.
		charts.deleteByDeviceRl(devices.getDevice("exp-dev").getRl());
		devices.delete("exp-dev");
		assertEquals(0, charts.getDeviceCount("ExportBoard"));

		// Importing the exported XML must bring back both the device with its ip and its chart on
		// ExportBoard.
		new ExportConfigService().importConfig(xml.getBytes("UTF-8"), 0);
		assertEquals("127.0.0.1", devices.getDevice("exp-dev").getIp());
		assertEquals(1, charts.getDeviceCount("ExportBoard"));
	}
}
