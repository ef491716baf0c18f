/*
 * Console login through Spring Security's real filter chain (the admin's applicare-security.xml)
 * with SessionFilter behind it, as web.xml orders them: the anonymous redirect (the agents'
 * IntelliTrace upload and the JRE the SSH installer fetches pass), failed logins and their
 * messages, a database user's login and landing page, logout, the agent single sign-on redirect
 * with a token (to a registered agent only), and an LDAP user's login against an in-memory LDAP
 * server, whose logins leave no connection open.
 */
package com.telmezo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.user.dao.UserInfo;
import com.telmezo.utils.ServiceLocator;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

public class LoginTest
{
	/**
	 * Built once for the class from the security XML and closed in tearDown, so every test shares
	 * the same beans and filter instances.
	 */
	private static FileSystemXmlApplicationContext context;
	private static Filter springSecurity;
	private static JdbcTemplate jdbc;
	/**
	 * Set to false at the start of each send and to true only by the innermost chain, so it is
	 * true only when Spring Security and then SessionFilter both passed the request on; read it
	 * right after the send it belongs to.
	 */
	private static boolean reachedPage;

	@BeforeClass
	public static void setUp() throws Exception
	{
		// Runs before the XML context is built and before ServiceLocator is asked for a data
		// source.
		TestHome.init();
		// With no basedir property the path is resolved from the working directory, so running
		// from the module root needs no setting.
		context = new FileSystemXmlApplicationContext("file:" + System.getProperty("basedir", ".")
				+ "/src/main/webapp/WEB-INF/applicare-security.xml");
		springSecurity = context.getBean("springSecurityFilterChain", Filter.class);
		// Used only to check rows the login code writes: users_login_info, server and ldap_user.
		jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
	}

	@AfterClass
	public static void tearDown()
	{
		context.close();
	}

	/** One request through Spring Security, then SessionFilter, then the page. */
	private static Http.Response send(String method, String uri, Map<String, String> params, Http.Session session) throws Exception
	{
		// The request is bound to the given session, so attributes set during the chain can be
		// read later from session.attributes and survive into the next send with that session.
		HttpServletRequest request = Http.request(method, uri, params, session);
		Http.Response response = new Http.Response();
		// Binds the request to the thread for code under the chain that looks it up through
		// Spring; the reset in finally keeps a failed request from leaving it bound for the next
		// test.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		reachedPage = false;
		try
		{
			// The response proxy records a redirect or status on the Http.Response object, which
			// send returns for the tests to inspect.
			springSecurity.doFilter(request, response.proxy, new FilterChain()
			{
				public void doFilter(ServletRequest rq, ServletResponse rs) throws java.io.IOException, javax.servlet.ServletException
				{
					// A new SessionFilter for each request, and it runs only when Spring Security
					// calls the chain on, so a refused or redirected request never reaches it.
					new SessionFilter().doFilter(rq, rs, new FilterChain()
					{
						public void doFilter(ServletRequest rq2, ServletResponse rs2)
						{
							reachedPage = true;
						}
					});
				}
			});
		}
		finally
		{
			RequestContextHolder.resetRequestAttributes();
		}
		return response;
	}

	private static Http.Response login(Http.Session session, String user, String password, String url) throws Exception
	{
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Username and password go under the j_username and j_password parameter names, which the
		// login processing at j_spring_security_check reads.
		params.put("j_username", user);
		params.put("j_password", password);
		// url is optional; when given, a login to a registered agent address redirects back there
		// with a token instead of to the dashboard.
		if (url != null)
		{
			params.put("url", url);
		}
		return send("POST", "/applicare/login/j_spring_security_check", params, session);
	}

	@Test
	public void anonymousRequestIsSentToTheWelcomePage() throws Exception
	{
		Http.Response r = send("GET", "/applicare/dashboard/Dashboard.do", null, new Http.Session());
		// An unauthenticated request for a protected page is redirected to the context root and
		// never reaches the page.
		assertEquals("/applicare/", r.redirect);
		assertFalse(reachedPage);

		// the login page and the agents' /dashboard stay open
		send("GET", "/applicare/login/console.jsp", null, new Http.Session());
		// Each check uses a fresh session, so only the path decides whether the request passes.
		assertTrue(reachedPage);
		send("GET", "/applicare/dashboard", null, new Http.Session());
		assertTrue(reachedPage);
	}

	@Test
	public void agentsUploadAndInstallersJreNeedNoSession() throws Exception
	{
		Http.Response r = send("POST", "/applicare/eum/intellitrace", null, new Http.Session());
		// No redirect at all, not just a redirect elsewhere: the upload passes without any
		// session.
		assertNull(r.redirect);
		assertTrue(reachedPage);
		send("GET", "/applicare/jre", null, new Http.Session());
		assertTrue(reachedPage);
	}

	@Test
	public void failedLoginsSetTheirMessage() throws Exception
	{
		Http.Session session = new Http.Session();
		Http.Response r = login(session, "admin", "wrong", null);
		assertEquals("/applicare/login/console.jsp?error=true", r.redirect);
		// Failure details are kept in the session, not the response: the message and the last
		// username typed.
		assertEquals("The user id or password you entered is incorrect.", session.attributes.get("errorMessage"));
		assertEquals("admin", session.attributes.get("LAST_USERNAME"));

		// The same session is reused, so each assertion checks that the message was overwritten by
		// the latest failure.
		login(session, "admin", "", null);
		assertEquals("Enter your password.", session.attributes.get("errorMessage"));
		login(session, "", "x", null);
		assertEquals("Enter your user id.", session.attributes.get("errorMessage"));
		login(session, "nobody", "x", null);
		assertEquals("The user id or password you entered is incorrect.", session.attributes.get("errorMessage"));
		// No failed attempt leaves a userid in the session.
		assertNull(session.attributes.get("userid"));
	}

	@Test
	public void databaseUserLogsInAndOut() throws Exception
	{
		Http.Session session = new Http.Session();
		Http.Response r = login(session, "admin", "admin", null);
		assertEquals("/applicare/dashboard/Dashboard.do", r.redirect);
		UserInfo info = (UserInfo) session.attributes.get("user_login_info");
		assertNotNull(info);
		// The UserInfo id matches exactly one login record, still open because logout_at is null.
		assertEquals(1, jdbc.queryForInt("select count(*) from users_login_info where id = ? and user_name = 'admin' and logout_at is null", info.getId()));

		// The second request with the same session is where SessionFilter fills userid,
		// readonlyuser and role.
		send("GET", "/applicare/dashboard/Dashboard.do", null, session);
		assertTrue(reachedPage);
		assertEquals("admin", session.attributes.get("userid"));
		assertEquals(Boolean.FALSE, session.attributes.get("readonlyuser"));
		assertTrue(((Collection<?>) session.attributes.get("role")).toString().contains("ADMIN"));

		// Cleared first so the assertion after logout proves this logout invalidated the session.
		session.invalidated = false;
		r = send("GET", "/applicare/logout", null, session);
		assertEquals("/applicare/", r.redirect);
		assertTrue(session.invalidated);
		// Logout closes the same login record by setting logout_at.
		assertEquals(1, jdbc.queryForInt("select count(*) from users_login_info where id = ? and logout_at is not null", info.getId()));
	}

	@Test
	public void loginFromAnAgentReturnsThereWithAToken() throws Exception
	{
		// The agent URL already has a query string, so the token is appended with & rather than ?.
		String agentUrl = "http://127.0.0.1:8081/applicare_agent/dashboard?q=settingsGetServers";
		jdbc.update("insert into server (name, address, port, protocol) values ('agent1', '127.0.0.1', 8081, 'http')");
		try
		{
			Http.Response r = login(new Http.Session(), "admin", "admin", agentUrl);
			assertTrue(r.redirect, r.redirect.startsWith(agentUrl + "&token="));
			// Everything after "&token=" is the token, e.g. a redirect ending
			// "settingsGetServers&token=abc" gives "abc".
			String token = r.redirect.substring((agentUrl + "&token=").length());
			assertEquals("admin", new TokenManager().isTokenValid(token));
		}
		finally
		{
			// Removed in finally so the agent row does not outlast a failed assertion.
			jdbc.update("delete from server where name = 'agent1' and port = 8081");
		}
	}

	@Test
	public void loginWithTheUrlOfNoAgentLandsOnTheDashboard() throws Exception
	{
		Http.Response r = login(new Http.Session(), "admin", "admin", "http://127.0.0.1:8082/applicare_agent/dashboard?q=settingsGetServers");
		assertEquals("/applicare/dashboard/Dashboard.do", r.redirect);
	}

	@Test
	public void ldapUserLogsIn() throws Exception
	{
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// Port 0 lets the listener take a free port, read back with getListenPort when the
		// properties are set.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		// A null schema turns off schema checking, so the entries below are added without
		// validation.
		config.setSchema(null);
		// Counts open directory connections: plus one for each CONNECT record in the server's
		// access log and minus one for each DISCONNECT.
		final AtomicInteger open = new AtomicInteger();
		config.setAccessLogHandler(new Handler()
		{
			public void publish(LogRecord record)
			{
				if (record.getMessage().contains(" CONNECT "))
				{
					open.incrementAndGet();
				}
				else if (record.getMessage().contains(" DISCONNECT "))
				{
					open.decrementAndGet();
				}
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		});
		InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
		ldap.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
		ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
		// jdoe's cn becomes the session's username and userPassword is what the bind checks.
		ldap.add("dn: uid=jdoe,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: jdoe",
				"cn: John", "sn: Doe", "mail: jdoe@example.com", "userPassword: secret");
		ldap.startListening();
		try
		{
			// These settings point LDAP authentication at the in-memory server, searching users
			// under ou=people below dc=example,dc=com.
			ApplicareProperties.set("applicare.ldap.auth", "true");
			ApplicareProperties.set("applicare.ldap.role", "true");
			ApplicareProperties.set("applicare.ldap.servername", "127.0.0.1");
			ApplicareProperties.set("applicare.ldap.port", String.valueOf(ldap.getListenPort()));
			ApplicareProperties.set("applicare.dn", "dc=example,dc=com");
			ApplicareProperties.set("applicare.user.base", "ou=people");
			// the search binds anonymously
			ApplicareProperties.clear("applicare.ldap.userid");
			ApplicareProperties.clear("applicare.ldap.password");

			Http.Session session = new Http.Session();
			// A wrong directory password fails the same way as a database failure.
			Http.Response r = login(session, "jdoe", "wrong", null);
			assertEquals("/applicare/login/console.jsp?error=true", r.redirect);

			r = login(session, "jdoe", "secret", null);
			assertEquals("/applicare/dashboard/Dashboard.do", r.redirect);
			// A successful LDAP login leaves exactly one ldap_user row for jdoe.
			assertEquals(1, jdbc.queryForInt("select count(*) from ldap_user where user_id = 'jdoe'"));
			send("GET", "/applicare/dashboard/Dashboard.do", null, session);
			assertTrue(reachedPage);
			assertEquals("jdoe", session.attributes.get("userid"));
			assertEquals("John", session.attributes.get("username"));
			// Unlike the database admin, whose readonlyuser is FALSE, the LDAP user is marked
			// read-only.
			assertEquals(Boolean.TRUE, session.attributes.get("readonlyuser"));

			// database users still log in while LDAP login is on
			r = login(new Http.Session(), "admin", "admin", null);
			assertEquals("/applicare/dashboard/Dashboard.do", r.redirect);
			assertEquals("/applicare/login/console.jsp?error=true", login(new Http.Session(), "nobody", "x", null).redirect);
			// every login closes its connections to the directory
			for (int i = 0; i < 50 && open.get() > 0; i++)
			{
				Thread.sleep(100);
			}
			assertEquals(0, open.get());
		}
		finally
		{
			// LDAP login and LDAP roles are switched back off so the settings do not stay on for
			// tests that run after this one.
			ApplicareProperties.set("applicare.ldap.auth", "false");
			ApplicareProperties.set("applicare.ldap.role", "false");
			// Passing true also closes any connections still open.
			ldap.shutDown(true);
		}
	}
}
