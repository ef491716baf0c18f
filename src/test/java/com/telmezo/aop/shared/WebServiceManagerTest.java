/*
 * Web-service call timing per thread (WebServiceManager): end hooks without an open call leave
 * the instrumented client call alone.
 */
package com.telmezo.aop.shared;

import java.net.URI;

import org.junit.Test;

public class WebServiceManagerTest
{
	@Test
	public void jerseyEndWithoutOpenCallDoesNotThrow() throws Exception
	{
		WebServiceManager.endJerseyInvocation(URI.create("http://127.0.0.1:8080/shop/items"));
	}
}
