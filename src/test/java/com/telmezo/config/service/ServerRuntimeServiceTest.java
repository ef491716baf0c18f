/*
 * The admin's server polling step (ServerRuntimeService.ping) against a fake agent on loopback:
 * an answering agent gives its name and marks the server connected, a silent one marks it down;
 * a server updated to a new port gets it stored, and one added before the cache is loaded is
 * stored once; and the rule that tells the admin itself from other servers. A server's version
 * is compared with a wanted one part by part as numbers.
 */
package com.telmezo.config.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telmezo.TestHome;
import com.telmezo.config.dao.ServerDaoImpl;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.FakeAgent;
import com.telmezo.FakeHttp;
import com.telmezo.login.UserDetailsImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class ServerRuntimeServiceTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	private ServerInfo server(int port)
	{
		ServerInfo s = new ServerInfo();
		s.setName("typed");
		s.setAddress("127.0.0.1");
		s.setPort(port);
		s.setProtocol("http");
		return s;
	}

	@Test
	public void pingMarksAnAnsweringAgentConnectedAndASilentOneDown() throws Exception
	{
		FakeAgent agent = new FakeAgent();
		agent.replies.put("testPing", "ping");
		agent.replies.put("testConnect", "agent1");
		agent.replies.put("profConfGetServerIP", "127.0.0.1");
		ServerInfo s = server(agent.getPort());
		assertEquals("Not Connected", s.getStatus());
		try
		{
			assertEquals("agent1", ServerRuntimeService.ping(s, 2000));
		}
		finally
		{
			agent.stop();
		}
		assertEquals("agent1", s.getName());
		assertTrue(s.getLastPing() > 0);
		assertEquals(0, s.getError());
		assertEquals("Connected", s.getStatus());
		assertEquals("http://127.0.0.1:" + agent.getPort(), s.getUrl());
		assertTrue(agent.requests.get(0).contains("q=testPing"));

		assertNull(ServerRuntimeService.ping(s, 2000));
		assertEquals(-1, s.getLastPing());
		assertEquals("Not Connected", s.getStatus());
	}

	@Test
	public void anAgentAnsweringOtherTextIsNotConnected() throws Exception
	{
		FakeAgent agent = new FakeAgent();
		agent.replies.put("testPing", "<html>login</html>");
		agent.replies.put("profConfGetServerIP", "127.0.0.1");
		ServerInfo s = server(agent.getPort());
		try
		{
			assertNull(ServerRuntimeService.ping(s, 2000));
		}
		finally
		{
			agent.stop();
		}
		assertEquals("Not Connected", s.getStatus());
	}

	@Test
	public void updatingAServerToANewPortStoresThatPort() throws Exception
	{
		FakeAgent before = FakeAgent.added("movedAgent");
		FakeAgent after = new FakeAgent();
		after.replies.put("testPing", "ping");
		after.replies.put("testConnect", "movedAgent");
		after.replies.put("profConfGetServerIP", "127.0.0.1");
		after.replies.put("dataServerOS", "Linux");
		ServerInfo s = server(after.getPort());
		s.setName("movedAgent");
		try
		{
			ServerRuntimeService.getInstance().updateServer(s);
			assertEquals(after.getPort(), new ServerDaoImpl().findServer("movedAgent").getPort());
		}
		finally
		{
			ServerRuntimeService.getInstance().removeServer("movedAgent");
			before.stop();
			after.stop();
		}
	}

	@Test
	public void addingAServerBeforeTheCacheIsLoadedStoresOneRow() throws Exception
	{
		FakeAgent agent = new FakeAgent();
		agent.replies.put("testPing", "ping");
		agent.replies.put("testConnect", "addedOnce");
		agent.replies.put("profConfGetServerIP", "127.0.0.1");
		agent.replies.put("dataServerOS", "Linux");
		// a fresh service on an agent (no polling thread) has not loaded its server cache yet
		ServerRuntimeService.init(false);
		try
		{
			ServerRuntimeService.getInstance().addServer(server(agent.getPort()));
			assertEquals(1, new ServerDaoImpl().getServersByName(Arrays.asList("addedOnce")).size());
		}
		finally
		{
			new ServerDaoImpl().delete("addedOnce");
			agent.stop();
			// the other tests of this JVM work as the admin
			ServerRuntimeService.init(true);
		}
	}

	@Test
	public void aStoredServerWithoutATypeIsPolled() throws Exception
	{
		// the developer licence keeps one server in the cache: this one
		FakeAgent.unregister();
		FakeAgent agent = new FakeAgent();
		agent.replies.put("testPing", "ping");
		ServerInfo s = server(agent.getPort());
		s.setName("untyped");
		new ServerDaoImpl().insert(s);
		try
		{
			// a new admin service starts a polling thread, which loads the stored servers and pings them
			ServerRuntimeService.init(true);
			for (int i = 0; i < 100 && agent.requests.isEmpty(); i++)
			{
				Thread.sleep(200);
			}
			assertFalse(agent.requests.isEmpty());
		}
		finally
		{
			new ServerDaoImpl().delete("untyped");
			agent.stop();
		}
	}

	@Test
	public void addingOrUpdatingAServerWhoseAgentCannotBeReachedFails() throws Exception
	{
		FakeAgent agent = new FakeAgent();
		agent.stop();
		ServerInfo s = server(agent.getPort());
		s.setName("unreachable");
		if (ServerRuntimeService.getInstance() == null)
		{
			ServerRuntimeService.init(true);
		}
		try
		{
			ServerRuntimeService.getInstance().addServer(s);
			fail("added");
		}
		catch (RuntimeException expected)
		{
		}
		assertNull(new ServerDaoImpl().findServer("unreachable"));

		FakeAgent before = FakeAgent.added("offlineAgent");
		before.stop();
		s = server(before.getPort());
		s.setName("offlineAgent");
		try
		{
			ServerRuntimeService.getInstance().updateServer(s);
			fail("updated");
		}
		catch (RuntimeException expected)
		{
		}
		finally
		{
			ServerRuntimeService.getInstance().removeServer("offlineAgent");
		}
	}

	@Test
	public void aRestrictedUserWhoseSessionHoldsNoServerListGetsNoServers() throws Exception
	{
		FakeAgent agent = FakeAgent.added("listed");
		UserDetailsImpl user = new UserDetailsImpl("viewer", "viewer", new HashSet<GrantedAuthority>(), false, false);
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, "viewer", user.getAuthorities()));
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(FakeHttp.request(new HashMap<String, String>(), new HashMap<String, Object>())));
		try
		{
			assertTrue(ServerRuntimeService.getInstance().getAllServers().isEmpty());
			// also when the list is read from the database, not the cache
			assertTrue(ServerRuntimeService.getInstance().getAllServersFilterByUserWithoutCache().isEmpty());
		}
		finally
		{
			RequestContextHolder.resetRequestAttributes();
			SecurityContextHolder.clearContext();
			ServerRuntimeService.getInstance().removeServer("listed");
			agent.stop();
		}
	}

	@Test
	public void adminServerIsTheConfiguredAddressAndPort()
	{
		// Applicare.props of the home template: applicare.serverIP=127.0.0.1, serverPort=8080
		assertTrue(ServerRuntimeService.isAdminServer("127.0.0.1", 8080));
		assertTrue(ServerRuntimeService.isAdminServer("localhost", 8080));
		assertFalse(ServerRuntimeService.isAdminServer("127.0.0.1", 8081));
		assertFalse(ServerRuntimeService.isAdminServer("192.0.2.10", 8080));
		assertFalse(ServerRuntimeService.isAdminServer(null, 8080));
	}

	@Test
	public void aTwoDigitVersionPartIsHigherThanASingleDigitOne() throws Exception
	{
		FakeAgent agent = FakeAgent.added("versioned");
		try
		{
			ServerRuntimeService.getInstance().getServerInfoNew("versioned").setVersion("Telmezo Applicare 7.10.0 Build Date 2026-12-16");
			assertTrue(ServerVersionUtils.compareServerVersion("versioned", "7.9.0") > 0);
		}
		finally
		{
			ServerRuntimeService.getInstance().removeServer("versioned");
			agent.stop();
		}
	}
}
