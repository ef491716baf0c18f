/*
 * The SMTP settings page (SendTestMail): test the connection and send a test mail to an SMTP
 * server run in the test (GreenMail), fail on a port where no server listens, and save settings
 * that the page then loads again. Through the Struts filter and struts.xml: the page's "Send Test
 * Email" for a server without authentication (no user), and the dashboard's settingsSendEmail,
 * which sends a test mail with the stored settings.
 */
package com.telmezo.testmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.opensymphony.xwork2.Action;
import com.telmezo.FakeHttp;
import com.telmezo.TestHome;
import com.telmezo.alerts.JmxAlertsTest;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.dashboard.servlet.DashboardController;
import com.telmezo.reports.mailauto.SendingEmail;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.mail.internet.MimeMessage;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.dispatcher.ng.filter.StrutsPrepareAndExecuteFilter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SendTestMailTest {

	/**
	 * A single GreenMail server is shared by every test in the class, so tests that send mail
	 * first count the messages already received and then wait for that count plus their own.
	 */
	private static GreenMail greenMail;

	@BeforeClass
	public static void setUp() throws Exception {
		TestHome.init();
		if (ServerRuntimeService.getInstance() == null) {
			ServerRuntimeService.init(true);
		}
		// SMTP listens on loopback at a port taken from JmxAlertsTest.freePort; the tests read the
		// port back through greenMail.getSmtp().
		greenMail = new GreenMail(new ServerSetup(JmxAlertsTest.freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
	}

	@AfterClass
	public static void tearDown() {
		greenMail.stop();
	}

	/**
	 * A servlet context whose request dispatcher hands the request to the Struts filter (as
	 * web.xml maps /configuration/* with FORWARD) at the given path.
	 */
	private static ServletContext strutsContext() throws Exception {
		final StrutsPrepareAndExecuteFilter filter = new StrutsPrepareAndExecuteFilter();
		// The context is kept in a one-element array so that the anonymous FilterConfig handler
		// below can return it.
		final ServletContext[] context = new ServletContext[1];
		context[0] = (ServletContext) Proxy.newProxyInstance(SendTestMailTest.class.getClassLoader(), new Class[] { ServletContext.class },
				new InvocationHandler() {
					public Object invoke(Object p, Method m, final Object[] a) {
						// The dispatcher for path a[0] runs the Struts filter on the caller's
						// request (b[0]) and response (b[1]). The request is wrapped so that its
						// servlet path is a[0], its context path is /applicare and its URI is
						// /applicare plus a[0].
						if (m.getName().equals("getRequestDispatcher")) {
							return Proxy.newProxyInstance(SendTestMailTest.class.getClassLoader(), new Class[] { RequestDispatcher.class },
									new InvocationHandler() {
										public Object invoke(Object p, Method m, Object[] b) throws Exception {
											filter.doFilter(new HttpServletRequestWrapper((HttpServletRequest) b[0]) {
												public String getServletPath() {
													return (String) a[0];
												}

												public String getContextPath() {
													return "/applicare";
												}

												public String getRequestURI() {
													return "/applicare" + a[0];
												}

												// The wrapped request always reports the JVM's
												// default locale.
												public Locale getLocale() {
													return Locale.getDefault();
												}
											}, (ServletResponse) b[1], new FilterChain() {
												public void doFilter(ServletRequest req, ServletResponse res) {
												}
											});
											return null;
										}
									});
						}
						// Methods returning Enumeration get an empty one; any method returning int
						// answers 3, and every other method returns null.
						if (m.getReturnType() == Enumeration.class) {
							return Collections.enumeration(Collections.emptyList());
						}
						return m.getReturnType() == int.class ? 3 : null;
					}
				});
		// The filter is initialised with a config whose servlet context is the proxy above and
		// whose init-parameter names are empty.
		filter.init((FilterConfig) Proxy.newProxyInstance(SendTestMailTest.class.getClassLoader(), new Class[] { FilterConfig.class },
				new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) {
						if (m.getName().equals("getServletContext")) {
							return context[0];
						}
						return m.getReturnType() == Enumeration.class ? Collections.enumeration(Collections.emptyList()) : null;
					}
				}));
		return context[0];
	}

	// the settings are the whole JVM's: tests that store some put back what other tests set
	private static Map<String, String> saved() {
		Map<String, String> saved = new HashMap<String, String>();
		// Each key is read with a null default, so a key that was not set is recorded as null.
		for (String key : new String[] { "applicare.smtp_host", "applicare.smtp_auth_user", "applicare.smtp_auth_pwd", "applicare.SMTPSSL",
				"applicare.SMTPPort", "applicare.smtp_from", "applicare.sendMailTo", "applicare.smtp_no_auth" }) {
			saved.put(key, ApplicareProperties.get(key, null));
		}
		return saved;
	}

	private static void restore(Map<String, String> saved) {
		for (Map.Entry<String, String> e : saved.entrySet()) {
			// A null value means the key was absent before, so it is cleared rather than set to a
			// value. flushChanges then writes the restored state.
			if (e.getValue() == null) {
				ApplicareProperties.clear(e.getKey());
			} else {
				ApplicareProperties.set(e.getKey(), e.getValue());
			}
		}
		ApplicareProperties.flushChanges();
	}

	/**
	 * Builds a page for a loopback server with no authentication and no SSL. User and password are
	 * empty, as the noAuth setting allows.
	 */
	private static SendTestMail form(int port) {
		SendTestMail page = new SendTestMail();
		page.setHostname("127.0.0.1");
		page.setPort(port);
		page.setUserID("");
		page.setPassword("");
		page.setNoAuth(true);
		page.setSsl(false);
		page.setMailFrom("applicare@localhost");
		page.setMailTo("admin@localhost");
		return page;
	}

	@Test
	public void testsConnectionAndSendsTestMail() throws Exception {
		// The port GreenMail actually bound, which both actions below connect to.
		int port = greenMail.getSmtp().getPort();
		assertEquals(Action.SUCCESS, form(port).testConnection());
		assertEquals(Action.SUCCESS, form(port).sendTestEmail());
		// Waits up to 10 seconds for the one message sent by sendTestEmail.
		assertTrue(greenMail.waitForIncomingEmail(10000, 1));
		assertEquals("Test Mail From Applicare.", greenMail.getReceivedMessages()[0].getSubject());
		// A port just reported free has nothing listening on it, so both sending and testing the
		// connection are expected to return ERROR.
		int closed = JmxAlertsTest.freePort();
		assertEquals(Action.ERROR, form(closed).sendTestEmail());
		assertEquals(Action.ERROR, form(closed).testConnection());
	}

	@Test
	public void savedSettingsAreLoadedByThePage() throws Exception {
		Map<String, String> before = saved();
		try {
			// Port 2525 is only saved, never connected to, so nothing has to listen on it.
			SendTestMail page = form(2525);
			page.setMailTo("ops@example.com");
			assertEquals(Action.SUCCESS, page.saveConfiguration());
			SendTestMail loaded = new SendTestMail();
			// A fresh page has none of the saved values until execute loads the stored settings
			// into it.
			assertEquals(Action.SUCCESS, loaded.execute());
			assertEquals("127.0.0.1", loaded.getHostname());
			assertEquals("ops@example.com", loaded.getMailTo());
			assertEquals(2525, loaded.getPort());
		} finally {
			// Puts back the JVM-wide SMTP settings even if an assertion failed.
			restore(before);
		}
	}

	@Test
	public void pageSendsTestMailWithoutAuthentication() throws Exception {
		int before = greenMail.getReceivedMessages().length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The form fields travel as request parameters through the Struts filter to the
		// testmail_sendTestEmail action. noAuth is true with an empty user and password, and
		// request attributes start from an empty map.
		strutsContext().getRequestDispatcher("/configuration/testmail_sendTestEmail.do").forward(FakeHttp.request(FakeHttp.params("hostname",
				"127.0.0.1", "port", String.valueOf(greenMail.getSmtp().getPort()), "userID", "", "password", "", "confirmPassword", "",
				"noAuth", "true", "ssl", "false", "mailFrom", "applicare@localhost", "mailTo", "page@localhost"), new HashMap<String, Object>()),
				FakeHttp.response(out));
		assertTrue(greenMail.waitForIncomingEmail(10000, before + 1));
	}

	@Test
	public void settingsSendEmailSendsTestMailWithStoredSettings() throws Exception {
		Map<String, String> stored = saved();
		final ServletContext context = strutsContext();
		try {
			// Only the port and the no-auth flag come from stored properties. The host and
			// recipient are given as request parameters to settingsSendEmail.
			ApplicareProperties.set("applicare.SMTPPort", String.valueOf(greenMail.getSmtp().getPort()));
			ApplicareProperties.set("applicare.smtp_no_auth", "true");
			int before = greenMail.getReceivedMessages().length;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DashboardController servlet = new DashboardController();
			// The servlet's config only answers getServletContext, with the Struts context; every
			// other method returns null.
			servlet.init((ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ServletConfig.class },
					new InvocationHandler() {
						public Object invoke(Object p, Method m, Object[] a) {
							return m.getName().equals("getServletContext") ? context : null;
						}
					}));
			servlet.service(FakeHttp.request(FakeHttp.params("q", "settingsSendEmail", "send_mail_to", "stored@localhost", "smtp_host",
							"127.0.0.1", "smtp_auth_user", "", "smtp_auth_pwd", ""), new HashMap<String, Object>()), FakeHttp.response(out));
			assertTrue(greenMail.waitForIncomingEmail(10000, before + 1));
			// received[before] is the first message that arrived after the count was taken, and
			// its recipient must be the send_mail_to parameter.
			assertEquals("stored@localhost", greenMail.getReceivedMessages()[before].getAllRecipients()[0].toString());
		} finally {
			restore(stored);
		}
	}

	@Test
	public void sendMethodsSendTheSubjectAndMessageGiven() throws Exception {
		int before = greenMail.getReceivedMessages().length;
		SendingEmail sender = new SendingEmail("127.0.0.1", "", "", "applicare@localhost", true, false, greenMail.getSmtp().getPort());
		sender.setFlag(false);
		String[] to = { "given@localhost" };
		sender.postMail(to, "Plain subject", "Plain body");
		sender.postMultiPartMail(to, "Multipart subject", "<b>Html body</b>", "Text body");
		// Unlike the two calls above, postmailnew returns a status text, which is checked here.
		assertEquals("Mail sent successfully", sender.postmailnew(to, "New subject", "New body"));
		// Waits for all three messages, which the checks below expect to have arrived in the order
		// they were sent.
		assertTrue(greenMail.waitForIncomingEmail(10000, before + 3));
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals("Plain subject", received[before].getSubject());
		assertEquals("Plain body", GreenMailUtil.getBody(received[before]));
		// Only the subject of the multipart mail is checked; its body is not compared.
		assertEquals("Multipart subject", received[before + 1].getSubject());
		assertEquals("New subject", received[before + 2].getSubject());
		assertEquals("New body", GreenMailUtil.getBody(received[before + 2]));
	}
}
