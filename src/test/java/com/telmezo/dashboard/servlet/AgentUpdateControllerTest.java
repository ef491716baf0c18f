/*
 * Agent updates through AgentUpdateController: the admin streams the home's agent.jar, and an
 * agent told to update fetches it from the admin (a fake admin on loopback) into its home's
 * tmp/agent/updates.
 */
package com.telmezo.dashboard.servlet;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.FakeAgent;
import com.telmezo.FakeHttp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class AgentUpdateControllerTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	private String call(String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new AgentUpdateController().execute(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return new String(out.toByteArray(), "UTF-8");
	}

	@Test
	public void adminServesTheAgentJar() throws Exception
	{
		File jar = new File(System.getProperty("telmezo_home"), "agent.jar");
		Files.write(jar.toPath(), "agent-classes".getBytes("UTF-8"));
		try
		{
			assertEquals("agent-classes", call("q", "agentUpdateGet"));
		}
		finally
		{
			// the home is shared by every test in this JVM: others expect no agent.jar in it
			jar.delete();
		}
	}

	@Test
	public void agentFetchesTheJarFromTheAdmin() throws Exception
	{
		FakeAgent admin = new FakeAgent("/applicare/dashboard", "q");
		admin.replies.put("agentUpdateGet", "new-agent");
		String port = ApplicareProperties.get("applicare.serverPort");
		ApplicareProperties.set("applicare.serverPort", String.valueOf(admin.getPort()));
		File updated = new File(ApplicareProperties.APPLICARE_HOME + "/tmp/agent/updates/agent.jar");
		try
		{
			assertEquals("completed!", call("q", "agentUpdate"));
			for (int i = 0; i < 50 && updated.length() != 9; i++)
			{
				Thread.sleep(100);
			}
			assertEquals("new-agent", new String(Files.readAllBytes(updated.toPath()), "UTF-8"));
		}
		finally
		{
			ApplicareProperties.set("applicare.serverPort", port);
			admin.stop();
		}
	}
}
