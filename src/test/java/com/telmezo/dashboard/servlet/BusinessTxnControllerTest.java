/*
 * Business transaction definitions through BusinessTxnController: the servers a definition is
 * saved for are stored as one comma-separated list of their names.
 */
package com.telmezo.dashboard.servlet;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class BusinessTxnControllerTest
{
	@Test
	public void serverNamesWithDotsAreStoredWhole()
	{
		assertEquals("agent1.example.com,agent2", BusinessTxnController.joinServerList(Arrays.asList("agent1.example.com", "agent2"), ","));
	}
}
