/*
 * Per-user settings and e-mail addresses through UserSettingsController and EmailController: a
 * value saved by one user is read back by that user only (others get the default); addresses
 * are listed per user and deleted.
 */
package com.telmezo.dashboard.servlet;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.FakeHttp;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class UserSettingsControllerTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	/**
	 * Unlike the other tests' helpers, this one puts the user id into the session under "userid".
	 * That id is what keeps one user's settings and addresses apart from another's in these tests.
	 */
	private String call(AbstractController c, String user, String... params) throws Exception
	{
		Map<String, Object> session = new HashMap<String, Object>();
		session.put("userid", user);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		c.execute(FakeHttp.request(FakeHttp.params(params), session), res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void settingsBelongToTheirUser() throws Exception
	{
		UserSettingsController c = new UserSettingsController();
		// Before anything is saved, the get returns the def parameter, "5".
		assertEquals("5", call(c, "ann", "q", "userSettingsGet", "key", "refresh", "def", "5"));
		call(c, "ann", "q", "userSettingsSave", "key", "refresh", "value", "30");
		assertEquals("30", call(c, "ann", "q", "userSettingsGet", "key", "refresh", "def", "5"));
		// The user bob never saved "refresh", so ann's value is not visible to him and he gets the
		// default.
		assertEquals("5", call(c, "bob", "q", "userSettingsGet", "key", "refresh", "def", "5"));
	}

	@Test
	public void emailAddressesBelongToTheirUser() throws Exception
	{
		EmailController c = new EmailController();
		call(c, "ann", "q", "emailInsert", "emailid", "ann@example.com");
		call(c, "ann", "q", "emailInsert", "emailid", "ops@example.com");
		// Each address appears as its own i element on its own line, in the order shown, inside an
		// items wrapper.
		assertEquals("<items>\n<i id=\"ann@example.com\" />\n<i id=\"ops@example.com\" />\n</items>", call(c, "ann", "q", "emailGetAll"));
		// A user with no addresses gets the wrapper with nothing inside.
		assertEquals("<items>\n</items>", call(c, "bob", "q", "emailGetAll"));
		call(c, "ann", "q", "emailDelete", "emailid", "ann@example.com");
		// Deleting removes only the named address; ann's other address remains.
		assertEquals("<items>\n<i id=\"ops@example.com\" />\n</items>", call(c, "ann", "q", "emailGetAll"));
	}
}
