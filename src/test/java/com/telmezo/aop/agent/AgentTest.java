/*
 * Starts a JVM with the Java agent as the agent's Tomcat does (-javaagent with a jar whose
 * Boot-Class-Path puts the program's classes and the agent's libraries on the boot class path, no
 * agent options, -Dtelmezo_home, -Dserver.name) over a home whose aop.xml deploys several aspects,
 * and runs an application there (classes of package acme.shop defined by their own loader). The
 * child reports what the managers collected; the tests check that premain read the weaving
 * threshold, registered the types, parsed the aspects and started the history thread, that the
 * woven servlet, business method (also a failing one), collection, JNDI lookup, JDBC statements,
 * errors and connections, mail send (through mail 1.4.7, whose classes hold JSR/RET) and LDAP
 * search (the JDK's InitialDirContext) fed their managers, and that startNewSession weaves
 * a newly deployed aspect into classes already loaded.
 */
package com.telmezo.aop.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.aop.shared.ApplicareAopManager;
import com.telmezo.aop.shared.CollectionsContextManager;
import com.telmezo.aop.shared.Context;
import com.telmezo.aop.shared.HttpContextManager;
import com.telmezo.aop.shared.HttpErrorContext;
import com.telmezo.aop.shared.JNDIContext;
import com.telmezo.aop.shared.JNDIManager;
import com.telmezo.aop.shared.JdbcConnectionContextManger;
import com.telmezo.aop.shared.LDAPContext;
import com.telmezo.aop.shared.LDAPManager;
import com.telmezo.aop.shared.SQLExceptionContext;
import com.telmezo.aop.shared.SQLExceptionManager;
import com.telmezo.aop.shared.domain.BTDefinition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.mysql.cj.jdbc.MysqlDataSource;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;

/**
 * startAgent runs the child JVM once; each test then only checks values it printed, passing the
 * whole output as the assertion message so that a failure shows what the child reported.
 */
public class AgentTest
{
	/**
	 * The deployed aspects, plus a concrete business transaction aspect whose pointcut picks
	 * Checkout.pay in acme.shop, the name ShopLoader gives the test's Checkout class.
	 */
	private static final String ASPECTS = "<aspect name=\"com.telmezo.aop.aspects.HttpServletAspect\"/>"
			+ "<aspect name=\"com.telmezo.aop.aspects.JNDIAspect\"/>"
			+ "<aspect name=\"com.telmezo.aop.aspects.JdbcStatementAspect\"/>"
			+ "<aspect name=\"com.telmezo.aop.agent.aspects.CollectionsAspect\"/>"
			+ "<aspect name=\"com.telmezo.aop.aspects.BusinessTransactions\"/>"
			+ "<aspect name=\"com.telmezo.aop.aspects.NetworkConnectionProfilingAspect\"/>"
			+ "<aspect name=\"com.telmezo.aop.aspects.JdbcConnectionProfilingAspect\"/>"
			+ "<aspect name=\"com.telmezo.aop.aspects.MailAspect\"/>"
			+ "<aspect name=\"com.telmezo.aop.aspects.LDAPAspect\"/>"
			+ "<concrete-aspect name=\"generated.telmezo.aop.aspects.JavaBusinessTransactionAspect\">"
			+ "<pointcut name=\"monitoredOp\" expression=\"execution(* acme.shop.Checkout.pay(..))\"/></concrete-aspect>";

	/**
	 * Added only at the redeploy near the end of Child.main; it picks Checkout.total, a class
	 * already loaded by then.
	 */
	private static final String METHOD_PROFILING = "<concrete-aspect name=\"generated.telmezo.aop.aspects.MethodPerformanceAspect\">"
			+ "<pointcut name=\"monitoredOp\" expression=\"execution(* acme.shop.Checkout.total(..))\"/></concrete-aspect>";

	private static String aopXml(String aspects)
	{
		return "<applicare><aspects>" + aspects + "</aspects>"
				+ "<txn-monitoring txnmode=\"0\" tracing=\"false\" only_sla_max=\"false\" only_sla_avg=\"false\""
				+ " only_slow=\"false\" only_failed=\"false\" ignore_successful=\"false\"/>"
				+ "<tracked-server-ip server=\"agent1\" ip=\"127.0.0.1:3306\"/>"
				+ "<servers><server name=\"agent1\"/></servers></applicare>";
	}

	/** What the agent's JVM reported. */
	private static String text;
	/**
	 * Holds each RESULT name and value that the child printed.
	 */
	private static Properties r = new Properties();

	@BeforeClass
	public static void startAgent() throws Exception
	{
		File dir = Files.createTempDirectory("agent-test").toFile();
		File home = new File(dir, "home");
		new File(home, "logs").mkdirs();
		new File(home, "aop/all/META-INF").mkdirs();
		// A collections threshold of 3, so the five adds of the Basket check exceed it.
		write(new File(home, "Applicare.props"), "Collections.Threshold=3\napplicare.intelliTrace_collector_delay=1\n");
		write(new File(home, "aop/all/META-INF/aop.xml"), aopXml(ASPECTS));

		// The agent jar: the program's classes and the agent's libraries on the boot class path.
		StringBuilder boot = new StringBuilder();
		// For each class, the jar or classes directory it was loaded from goes on the boot class
		// path; a directory needs a trailing slash there, and entries are separated by spaces.
		for (Class<?> c : new Class<?>[] { Agent.class, ClassReader.class, ClassRemapper.class, org.objectweb.asm.tree.ClassNode.class,
				com.google.protobuf.Message.class, org.apache.commons.math.stat.descriptive.rank.Percentile.class,
				org.hyperic.sigar.Sigar.class })
		{
			File f = new File(c.getProtectionDomain().getCodeSource().getLocation().toURI());
			boot.append(f.getAbsolutePath()).append(f.isDirectory() ? "/ " : " ");
		}
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Premain-Class", "com.telmezo.aop.agent.Agent");
		manifest.getMainAttributes().putValue("Can-Redefine-Classes", "true");
		manifest.getMainAttributes().putValue("Boot-Class-Path", boot.toString().trim());
		File jar = new File(dir, "applicare-agent.jar");
		// The jar holds only the manifest; the classes come from the Boot-Class-Path entries.
		new JarOutputStream(new FileOutputStream(jar), manifest).close();

		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("-javaagent:" + jar.getAbsolutePath());
		cmd.add("-Dtelmezo_home=" + home.getAbsolutePath());
		cmd.add("-Dserver.name=agent1");
		cmd.add("-Dsigar.nativeloader=false");
		cmd.add("-cp");
		// The child gets the test's own class path so it can load Child and the test libraries.
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(Child.class.getName());
		// stderr is merged into stdout, and the output is read to its end before waitFor, so the
		// child never blocks on a full pipe.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
		{
			out.write(buf, 0, n);
		}
		// waitFor returns false if the child has not exited within 120 seconds.
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		FileUtils.deleteDirectory(dir);
		text = out.toString("UTF-8");
		for (String line : text.split("\n"))
		{
			if (line.startsWith("RESULT "))
			{
				// "RESULT " is seven characters, so the name runs from there to the first '=' and
				// the value follows it; for example "RESULT threshold=22000" gives threshold and
				// 22000. trim drops a trailing carriage return.
				r.setProperty(line.substring(7, line.indexOf('=')), line.substring(line.indexOf('=') + 1).trim());
			}
		}
	}

	@Test
	public void startWithoutOptionsReadsThreshold() throws Exception
	{
		// The threshold the child printed from Config when the agent started without options.
		assertEquals(text, "22000", r.getProperty("threshold"));
	}

	@Test
	public void agentStartWeavesAndFeedsManagers() throws Exception
	{
		assertEquals(text, "agent1", r.getProperty("server"));
		assertEquals(text, "true", r.getProperty("registered"));
		assertEquals(text, "true", r.getProperty("historyThread"));
		assertEquals(text, "true", r.getProperty("agentClassesOnBoot"));
		assertEquals(text, "true", r.getProperty("http"));
		assertEquals(text, "true", r.getProperty("httpError"));
		assertEquals(text, "true", r.getProperty("businessTxn"));
		assertEquals(text, "true", r.getProperty("businessTxnReturn"));
		assertEquals(text, "true", r.getProperty("collections"));
		assertEquals(text, "true", r.getProperty("jndi"));
		assertEquals(text, "true", r.getProperty("jdbc"));
		assertEquals(text, "true", r.getProperty("network"));
		assertEquals(text, "true", r.getProperty("newSession"));
		assertEquals(text, "true", r.getProperty("notNewBeforeSession"));
	}

	@Test
	public void jdbcRecordsStatementsErrorsAndConnections() throws Exception
	{
		assertEquals(text, "true", r.getProperty("jdbcMore"));
		assertEquals(text, "true", r.getProperty("jdbcError"));
		assertEquals(text, "true", r.getProperty("jdbcConnection"));
	}

	@Test
	public void failingBusinessTxnIsRecordedWithItsException() throws Exception
	{
		assertEquals(text, "true", r.getProperty("businessTxnFailed"));
	}

	@Test
	public void mailSendIsRecorded() throws Exception
	{
		assertEquals(text, "true", r.getProperty("mail"));
	}

	@Test
	public void ldapSearchIsRecorded() throws Exception
	{
		assertEquals(text, "true", r.getProperty("ldap"));
		assertEquals(text, "true", r.getProperty("ldapError"));
	}

	private static void write(File f, String text) throws Exception
	{
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** The application's servlet: /shop/fail fails. */
	public static class ShopServlet extends HttpServlet
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException
		{
			// The /fail URI throws so that the HTTP error collection gets an entry with the
			// exception's text.
			if (req.getRequestURI().endsWith("/fail"))
			{
				throw new ServletException("out of stock");
			}
		}
	}

	/** The application's business methods. */
	public static class Checkout
	{
		public boolean pay(String card)
		{
			// A null card throws NullPointerException, which the failing business transaction
			// check relies on.
			return card.length() > 0;
		}

		public int total(int[] prices)
		{
			int sum = 0;
			for (int price : prices)
			{
				sum += price;
			}
			return sum;
		}
	}

	/** The application's own collection. */
	public static class Basket extends ArrayList<Object>
	{
		private static final long serialVersionUID = 1L;

		/**
		 * The override gives the acme.shop class an add method of its own, so the adds run code
		 * defined by ShopLoader.
		 */
		@Override
		public boolean add(Object o)
		{
			return super.add(o);
		}
	}

	/**
	 * Defines the application classes under package acme.shop (classes under com.telmezo are never
	 * woven).
	 */
	static class ShopLoader extends ClassLoader
	{
		/**
		 * Maps the internal names of the nested test classes to names in acme/shop; for example
		 * com/telmezo/aop/agent/AgentTest$Checkout maps to acme/shop/Checkout.
		 */
		private final Map<String, String> names = new HashMap<String, String>();

		ShopLoader(ClassLoader parent)
		{
			super(parent);
			for (Class<?> c : new Class<?>[] { ShopServlet.class, Checkout.class, Basket.class })
			{
				// The new simple name is the part after '$'.
				names.put(c.getName().replace('.', '/'), "acme/shop/" + c.getName().substring(c.getName().indexOf('$') + 1));
			}
		}

		@Override
		protected Class<?> findClass(String name) throws ClassNotFoundException
		{
			// Reached only for names the parent cannot load. Reads the original class file from
			// the parent, remaps all three names so the classes refer to each other under their
			// acme.shop names, and defines the result. ClassWriter(0) computes no frames, since
			// renaming leaves the code unchanged.
			for (Map.Entry<String, String> e : names.entrySet())
			{
				if (e.getValue().equals(name.replace('.', '/')))
				{
					try
					{
						InputStream in = getParent().getResourceAsStream(e.getKey() + ".class");
						ClassWriter w = new ClassWriter(0);
						new ClassReader(in).accept(new ClassRemapper(w, new SimpleRemapper(names)), 0);
						in.close();
						byte[] b = w.toByteArray();
						return defineClass(name, b, 0, b.length);
					}
					catch (Exception ex)
					{
						throw new ClassNotFoundException(name, ex);
					}
				}
			}
			// Any other name is not one of the application classes.
			throw new ClassNotFoundException(name);
		}
	}

	/** The agent's JVM. */
	public static class Child
	{
		/**
		 * Prints one line in the form that startAgent parses.
		 */
		static void result(String name, Object value)
		{
			System.out.println("RESULT " + name + "=" + value);
		}

		/** Serves a request for the URI through the servlet, with request and response proxies. */
		static void call(HttpServlet servlet, String uri) throws Exception
		{
			servlet.service((javax.servlet.ServletRequest) http(uri, HttpServletRequest.class),
					(javax.servlet.ServletResponse) http(uri, HttpServletResponse.class));
		}

		/**
		 * Each proxy answers the few request and response methods the servlet path calls; hashCode
		 * and equals use identity so the proxies can serve as map keys, and every other method
		 * returns null.
		 */
		static Object http(final String uri, Class<?> type)
		{
			return Proxy.newProxyInstance(Child.class.getClassLoader(),
					new Class<?>[] { type }, new InvocationHandler()
					{
						public Object invoke(Object proxy, Method method, Object[] args)
						{
							String n = method.getName();
							if (n.equals("getRequestURI"))
								return uri;
							if (n.equals("getMethod"))
								return "GET";
							if (n.equals("getRemoteAddr"))
								return "127.0.0.1";
							if (n.equals("getParameterMap"))
								return Collections.emptyMap();
							if (n.equals("getStatus"))
								return 200;
							if (n.equals("hashCode"))
								return System.identityHashCode(proxy);
							if (n.equals("equals"))
								return proxy == args[0];
							return null;
						}
					});
		}

		/**
		 * True when any context's key contains key and it has counted at least one call.
		 */
		static boolean has(Context[] contexts, String key)
		{
			for (Context c : contexts)
			{
				if (c.getKey().contains(key) && c.getCount() > 0)
					return true;
			}
			return false;
		}

		interface Check
		{
			boolean run() throws Exception;
		}

		/** Repeats the action until the woven class reports (it is redefined in the background). */
		static boolean waitFor(Check check) throws Exception
		{
			// 60 tries, 250 ms apart, give about 15 seconds.
			for (int i = 0; i < 60; i++)
			{
				if (check.run())
					return true;
				Thread.sleep(250);
			}
			return false;
		}

		public static void main(String[] args) throws Exception
		{
			final ApplicareAopManager manager = ApplicareAopManager.getInstance();
			// Config.serverName is expected to come from -Dserver.name.
			result("server", Config.serverName);
			result("threshold", Config.threshold);
			result("registered", manager.isProfilingEnabled(ApplicareAopManager.HTTP_PROFILING));
			boolean history = false;
			// The history thread is found by its name, APP_INT_HIST.
			for (Thread t : Thread.getAllStackTraces().keySet())
				history |= t.getName().equals("APP_INT_HIST");
			result("historyThread", history);
			// A null class loader is the bootstrap loader, so Agent was loaded from
			// Boot-Class-Path.
			result("agentClassesOnBoot", Agent.class.getClassLoader() == null);

			// The parent is Child's loader, which provides the original class files and every
			// non-acme class.
			ShopLoader loader = new ShopLoader(Child.class.getClassLoader());
			final HttpServlet servlet = (HttpServlet) loader.loadClass("acme.shop.ShopServlet").newInstance();
			final Object checkout = loader.loadClass("acme.shop.Checkout").newInstance();
			final Method pay = checkout.getClass().getMethod("pay", String.class);
			final Method total = checkout.getClass().getMethod("total", int[].class);
			final Class<?> basket = loader.loadClass("acme.shop.Basket");

			// A Java business transaction named Payment on Checkout.pay, so the business
			// transaction manager records pay calls under that name.
			BTDefinition definition = new BTDefinition();
			definition.setName("Payment");
			definition.setType(BTDefinition.TYPE_JAVA);
			BTDefinition.JavaPattern pattern = new BTDefinition.JavaPattern();
			pattern.setClassName("acme.shop.Checkout");
			pattern.setMethodName("pay");
			definition.addPattern(pattern);
			manager.getBusinessTxnContextManager().setDefinitions(Collections.singletonList(definition));

			result("http", waitFor(new Check()
			{
				public boolean run() throws Exception
				{
					call(servlet, "/shop/cart");
					return has(manager.getHttpContextManager().getCollection(), "/shop/cart");
				}
			}));
			try
			{
				// Runs once without waiting, since the first check already proved the servlet is
				// woven.
				call(servlet, "/shop/fail");
			}
			catch (ServletException expected)
			{
			}
			boolean httpError = false;
			for (HttpErrorContext e : HttpContextManager.getRealErrorCollection())
				httpError |= "/shop/fail".equals(e.getUri()) && e.getException().contains("out of stock");
			result("httpError", httpError);

			result("businessTxn", waitFor(new Check()
			{
				public boolean run() throws Exception
				{
					pay.invoke(checkout, "visa");
					return has(manager.getBusinessTxnContextManager().getCollection(), "Payment");
				}
			}));
			try
			{
				// A null card makes pay throw NullPointerException, wrapped by reflection in
				// InvocationTargetException.
				pay.invoke(checkout, (Object) null);
			}
			catch (InvocationTargetException expected)
			{
			}
			boolean returned = false, failed = false;
			// returned looks for a parameter of type _ap_txn_ret_val with value "true", which
			// pay("visa") returns; failed looks for a Payment transaction whose exception names
			// NullPointerException.
			for (com.telmezo.aop.proto.TransactionDef.TransactionProto t : com.telmezo.aop.shared.BusinessTxnContextManager.getTransactionList())
			{
				for (com.telmezo.aop.proto.TransactionDef.Parameter param : t.getParamsList())
					returned |= param.getType().equals("_ap_txn_ret_val") && param.getValue().equals("true");
				failed |= t.getName().equals("Payment") && t.getException().contains("NullPointerException");
			}
			result("businessTxnReturn", returned);
			result("businessTxnFailed", failed);

			result("collections", waitFor(new Check()
			{
				@SuppressWarnings("unchecked")
				public boolean run() throws Exception
				{
					// Five adds per try, above the threshold of 3 set in Applicare.props.
					List<Object> b = (List<Object>) basket.newInstance();
					for (int i = 0; i < 5; i++)
						b.add("item" + i);
					return CollectionsContextManager.getCollections().length > 0;
				}
			}));

			try
			{
				// The lookup of acme/missing fails, and that failure should appear in the JNDI
				// error collection under its name.
				new javax.naming.InitialContext().lookup("acme/missing");
			}
			catch (javax.naming.NamingException expected)
			{
			}
			boolean jndi = false;
			for (JNDIContext c : JNDIManager.getRealErrorCollection())
				jndi |= "acme/missing".equals(c.getKey());
			result("jndi", jndi);

			final Connection con = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "applicare", "applicare");
			result("jdbc", waitFor(new Check()
			{
				public boolean run() throws Exception
				{
					Statement st = con.createStatement();
					ResultSet rs = st.executeQuery("SELECT 41 + 1");
					rs.next();
					st.close();
					return has(manager.getSqlContextManager().getCollection(), "SELECT 41 + 1");
				}
			}));
			// More statements after the first: prepared with a parameter, failing, plain again.
			PreparedStatement ps = con.prepareStatement("SELECT ? + 1");
			ps.setInt(1, 6);
			ps.executeQuery().close();
			ps.close();
			try
			{
				// A query on a missing schema fails; the error must be recorded with SQLState
				// class 42 and a positive vendor code.
				con.createStatement().executeQuery("SELECT * FROM acme_missing.orders");
			}
			catch (SQLException expected)
			{
			}
			con.createStatement().executeQuery("SELECT 43").close();
			result("jdbcMore", has(manager.getSqlContextManager().getCollection(), "SELECT ? + 1")
					&& has(manager.getSqlContextManager().getCollection(), "SELECT 43"));
			boolean sqlError = false;
			for (SQLExceptionContext e : SQLExceptionManager.getExceptionCollection())
				sqlError |= e.getKey().equals("SELECT * FROM acme_missing.orders") && e.getSqlState().startsWith("42") && e.getVendorCode() > 0;
			result("jdbcError", sqlError);
			con.close();
			// A connection from a MysqlDataSource must be counted by the JDBC connection manager.
			final MysqlDataSource ds = new MysqlDataSource();
			ds.setUrl("jdbc:mysql://127.0.0.1:3306/");
			result("jdbcConnection", waitFor(new Check()
			{
				public boolean run() throws Exception
				{
					ds.getConnection("applicare", "applicare");
					return JdbcConnectionContextManger.getConnectionCollection().size() > 0;
				}
			}));
			boolean network = false;
			for (com.telmezo.aop.proto.NetworkDef.NetworkProto n : com.telmezo.aop.shared.SocketManager.getNetworkList())
				network |= n.getToSys().equals("127.0.0.1:3306") && n.getWriteCount() > 0 && n.getReadCount() > 0;
			result("network", network);

			// A mail sent through mail 1.4.7's SMTPTransport to a local SMTP server.
			java.net.ServerSocket free = new java.net.ServerSocket(0);
			final int smtpPort = free.getLocalPort();
			free.close();
			GreenMail smtp = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
			smtp.start();
			result("mail", waitFor(new Check()
			{
				public boolean run() throws Exception
				{
					Properties props = new Properties();
					props.put("mail.smtp.host", "127.0.0.1");
					props.put("mail.smtp.port", String.valueOf(smtpPort));
					MimeMessage m = new MimeMessage(Session.getInstance(props));
					m.setFrom(new InternetAddress("shop@acme.test"));
					m.setRecipients(Message.RecipientType.TO, "buyer@acme.test");
					m.setSubject("order");
					m.setText("shipped");
					Transport.send(m);
					return manager.getMailMonitorManager().getCollection().length > 0;
				}
			}));
			smtp.stop();

			// An LDAP search, and one on a base the directory lacks.
			InMemoryDirectoryServerConfig ldapConfig = new InMemoryDirectoryServerConfig("dc=acme,dc=test");
			ldapConfig.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
			InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(ldapConfig);
			ldap.add("dn: dc=acme,dc=test", "objectClass: domain", "dc: acme");
			ldap.startListening();
			Hashtable<String, String> env = new Hashtable<String, String>();
			env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
			String url = "ldap://127.0.0.1:" + ldap.getListenPort();
			env.put(javax.naming.Context.PROVIDER_URL, url);
			InitialDirContext dir = new InitialDirContext(env);
			dir.search("dc=acme,dc=test", "(dc=acme)", new SearchControls()).close();
			try
			{
				dir.search("dc=missing,dc=test", "(dc=acme)", new SearchControls());
			}
			catch (javax.naming.NamingException expected)
			{
			}
			dir.close();
			ldap.shutDown(true);
			// The key joins the URL and the search call with its base.
			result("ldap", has(manager.getLdapManager().getCollection(), url + "search(\"dc=acme,dc=test\""));
			boolean ldapError = false;
			for (LDAPContext c : LDAPManager.getRealErrorCollection())
				ldapError |= c.getKey().contains("dc=missing,dc=test") && c.getException().contains("NameNotFoundException");
			result("ldapError", ldapError);

			// Redeploy with method profiling of Checkout.total, a class loaded long before.
			total.invoke(checkout, new Object[] { new int[] { 1, 2 } });
			result("notNewBeforeSession", manager.getMethodContextManager().getMethodContexts(0, -1).length == 0);
			// aop.xml in the child's home is rewritten with method profiling added;
			// startNewSession is then expected to weave Checkout.total, which is already loaded.
			Files.write(new File(System.getProperty("telmezo_home"), "aop/all/META-INF/aop.xml").toPath(),
					aopXml(ASPECTS + METHOD_PROFILING).getBytes(StandardCharsets.UTF_8));
			Agent.startNewSession(null);
			result("newSession", waitFor(new Check()
			{
				public boolean run() throws Exception
				{
					try
					{
						total.invoke(checkout, new Object[] { new int[] { 3, 4 } });
					}
					catch (InvocationTargetException e)
					{
						// The cause is rethrown so that a failing total ends the check with the
						// real exception.
						throw new RuntimeException(e.getCause());
					}
					for (com.telmezo.aop.shared.MethodContext m : manager.getMethodContextManager().getMethodContexts(0, -1))
						if (m.getMethodName().startsWith("acme.shop.Checkout.total") && m.getCount() > 0)
							return true;
					return false;
				}
			}));
			// Exits at once, so the JVM ends even if threads the agent started are still running.
			System.exit(0);
		}
	}
}
