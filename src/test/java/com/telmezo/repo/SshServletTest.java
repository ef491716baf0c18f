/*
 * The agent installer over SSH: SshServlet logs in with the user's password at port 22 of the
 * host and types its commands into a shell, streaming what comes back into the response. The
 * SSH server here (sshd-core on 127.0.0.1:22, skipped when that port cannot be had) gives "cat"
 * as the shell, so the commands come back as typed: the rc line appends the agent's start
 * command to rc.local, and the install makes and enters each folder of the path and fetches the
 * agent package from the admin. The server's key is in ~/.ssh/known_hosts of a home of the
 * tests' own; a host whose key is not there gets no commands. "add" adds the agent that the
 * installed package starts at port 9880 of the host (here a stand-in answering its checks).
 */
package com.telmezo.repo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telmezo.FakeHttp;
import com.telmezo.TestHome;
import com.telmezo.config.service.ServerRuntimeService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletResponse;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.password.PasswordAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

public class SshServletTest
{
	private static SshServer sshd;
	private static String userHome;
	private static String knownHome;

	@BeforeClass
	public static void setUp() throws Exception
	{
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(22);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sshd.setPasswordAuthenticator(new PasswordAuthenticator()
		{
			public boolean authenticate(String username, String password, ServerSession session)
			{
				return "installer".equals(username) && "secret".equals(password);
			}
		});
		sshd.setShellFactory(new ProcessShellFactory("cat", "cat"));
		try
		{
			sshd.start();
		}
		catch (java.io.IOException e)
		{
			Assume.assumeNoException("port 22 is not free here", e);
		}
		File ssh = new File(Files.createTempDirectory("sshhome").toFile(), ".ssh");
		ssh.mkdir();
		StringBuilder known = new StringBuilder();
		for (KeyPair key : sshd.getKeyPairProvider().loadKeys(null))
		{
			known.append("127.0.0.1 ").append(PublicKeyEntry.toString(key.getPublic())).append('\n');
		}
		Files.write(new File(ssh, "known_hosts").toPath(), known.toString().getBytes(StandardCharsets.US_ASCII));
		userHome = System.getProperty("user.home");
		knownHome = ssh.getParent();
		System.setProperty("user.home", knownHome);
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		if (userHome != null)
		{
			System.setProperty("user.home", userHome);
		}
		if (sshd != null)
		{
			sshd.stop(true);
		}
	}

	private static String post(String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new SshServlet().doPost(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void commandsAreTypedIntoTheRemoteShell() throws Exception
	{
		String rc = post("op", "rc", "host", "127.0.0.1", "username", "installer", "password", "secret", "dir", "/opt/app");
		assertTrue(rc, rc.contains("cd '/opt/app'\n"));
		assertTrue(rc, rc.contains("echo '/opt/app/Applicare/server/bin/startup.sh >> /dev/null &' >>/etc/rc.d/rc.local"));

		String install = post("op", "install", "host", "127.0.0.1", "username", "installer", "password", "secret", "dir", "/opt/my app");
		assertTrue(install, install.contains("cd / \nmkdir 'opt'\ncd 'opt'\nmkdir 'my app'\ncd 'my app'\n"));
		assertTrue(install, install.contains("/applicare/standalone >Applicare.jar \nunzip -o Applicare.jar -d Applicare\n"));
	}

	@Test
	public void hostWhoseKeyIsNotKnownGetsNoCommands() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("sshhome").toString());
		try
		{
			String rc = post("op", "rc", "host", "127.0.0.1", "username", "installer", "password", "secret", "dir", "/opt/app");
			assertFalse(rc, rc.contains("cd '/opt/app'"));
		}
		finally
		{
			System.setProperty("user.home", knownHome);
		}
	}

	@Test
	public void addAsksTheAgentAtPort9880() throws Exception
	{
		TestHome.init();
		if (ServerRuntimeService.getInstance() == null || !ServerRuntimeService.getInstance().isAdmin())
		{
			ServerRuntimeService.init(true);
		}
		final List<String> asked = new CopyOnWriteArrayList<String>();
		HttpServer agent;
		try
		{
			agent = HttpServer.create(new InetSocketAddress("127.0.0.1", 9880), 0);
		}
		catch (IOException e)
		{
			Assume.assumeNoException("port 9880 is not free here", e);
			return;
		}
		agent.createContext("/applicare_agent/dashboard", new HttpHandler()
		{
			public void handle(HttpExchange ex) throws IOException
			{
				String q = ex.getRequestURI().getQuery();
				asked.add(q);
				byte[] reply = (q.startsWith("q=testPing") ? "ping" : q.startsWith("q=testConnect") ? "installed" : "Linux").getBytes();
				ex.sendResponseHeaders(200, reply.length);
				ex.getResponseBody().write(reply);
				ex.close();
			}
		});
		agent.start();
		try
		{
			post("op", "add", "host", "127.0.0.1");
			assertTrue(asked.toString(), asked.toString().contains("q=testConnect"));
			ServerRuntimeService.getInstance().removeServer("installed");
		}
		finally
		{
			agent.stop(0);
		}
	}
}
