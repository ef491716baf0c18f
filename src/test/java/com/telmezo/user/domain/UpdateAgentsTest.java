/*
 * The agent update page (UpdateAgents): it lists the running servers and refuses to update agents
 * while the home holds no agent.jar.
 */
package com.telmezo.user.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.config.service.ServerRuntimeService;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import com.opensymphony.xwork2.Action;

public class UpdateAgentsTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		if (ServerRuntimeService.getInstance() == null)
		{
			ServerRuntimeService.init(true);
		}
	}

	@Test
	public void updateNeedsTheAgentJar() throws Exception
	{
		UpdateAgents page = new UpdateAgents();
		assertEquals(Action.SUCCESS, page.execute());
		assertTrue(page.getListServers().isEmpty());

		page.setSelectedServers(Collections.singletonList("agent1 - 1.0"));
		assertEquals(Action.ERROR, page.updateAgents());
		assertEquals("[agent.jar is not found in applciare home.]", page.getActionErrors().toString());
	}
}
