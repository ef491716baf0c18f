/*
 * The HTTP responses that HttpResponseManager keeps for the real-time error view.
 */
package com.telmezo.aop.shared;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/**
 * Adds 1001 responses with status 404 and expects the real-error collection to hold 1000, with the
 * newest URI last.
 */
public class HttpResponseManagerTest
{
	@Test
	public void realCollectionKeepsTheNewestResponses()
	{
		// i runs from 0 to 1000 inclusive, one more than the expected size, so the oldest entry
		// must be dropped.
		for (int i = 0; i <= 1000; i++)
		{
			HttpResponseManager.setRequest(null, null, 404, "/shop/item" + i, i);
		}
		List<HttpResponseContext> real = HttpResponseManager.getRealErrorCollection();
		assertEquals(1000, real.size());
		assertEquals("/shop/item1000", real.get(real.size() - 1).getUri());
	}
}
