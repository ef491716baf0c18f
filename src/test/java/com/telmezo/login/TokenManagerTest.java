/*
 * Agent authentication (TokenManager): the server secret, tokens made at login and their expiry,
 * and testToken's answers to a logged-in session, a good token, a bad token and no token.
 */
package com.telmezo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.utils.ServiceLocator;

import java.net.URLEncoder;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class TokenManagerTest
{
	/**
	 * A single TokenManager is shared by both tests; tokens live in the token table, not in the
	 * instance.
	 */
	private static TokenManager tokens;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		tokens = new TokenManager();
	}

	@Test
	public void tokensAreCheckedAgainstTheSecretAndTheTokenTable() throws Exception
	{
		// Server secret tokens, whether made from a version string or a server name, resolve to
		// the user "applicare".
		assertEquals("applicare", tokens.isTokenValid(TokenManager.getServerSecretToken("1.0")));
		assertEquals("applicare", tokens.isTokenValid(TokenManager.getServerSecretTokenByServerName("agent1")));
		// A blank token and an unknown token both resolve to null.
		assertNull(tokens.isTokenValid(" "));
		assertNull(tokens.isTokenValid("nosuchtok"));

		String token = tokens.generateAndSaveToken("admin");
		// Generated tokens are 10 characters long.
		assertEquals(10, token.length());
		assertEquals("admin", tokens.isTokenValid(token));

		JdbcTemplate jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
		// Expiry is stored in milliseconds; setting it one second in the past makes the token
		// expired.
		jdbc.update("update token set expirydate = ? where token = ?", System.currentTimeMillis() - 1000, token);
		assertNull(tokens.isTokenValid(token));
		// Checking an expired token also deletes its row.
		assertEquals(0, jdbc.queryForInt("select count(*) from token where token = ?", token));
	}

	@Test
	public void testTokenLetsInRefusesOrSendsToTheLogin() throws Exception
	{
		Http.Session session = new Http.Session();
		String uri = "/applicare_agent/dashboard";
		Http.Response r = new Http.Response();
		// With neither a token nor a logged-in session, the result is false and a redirect to the
		// console login, with the URL-encoded full request URL as url so the login can send the
		// user back.
		assertFalse(tokens.testToken(Http.request("GET", uri, null, session), r.proxy));
		assertEquals("http://127.0.0.1:8080/applicare/login/console.jsp?url="
				+ URLEncoder.encode("http://127.0.0.1:8080" + uri, "UTF-8"), r.redirect);

		r = new Http.Response();
		assertFalse(tokens.testToken(Http.request("GET", uri, Collections.singletonMap("token", "bad"), session), r.proxy));
		// A token that does not resolve is refused with 403, not redirected.
		assertEquals(403, r.status);

		String token = tokens.generateAndSaveToken("admin");
		r = new Http.Response();
		assertTrue(tokens.testToken(Http.request("GET", uri, Collections.singletonMap("token", token), session), r.proxy));
		// A good token stores its user as loggedUser in the session.
		assertEquals("admin", session.attributes.get("loggedUser"));
		// With loggedUser already in the session, a later request on that session passes without a
		// token.
		assertTrue(tokens.testToken(Http.request("GET", uri, null, session), new Http.Response().proxy));
	}
}
