/*
 * Web-service call timing per thread (WebServiceManager): end hooks without an open call leave
 * the instrumented client call alone; an outbound HTTP call on a business transaction's path
 * still sends its streamed body.
 */
package com.telmezo.aop.shared;

import static org.junit.Assert.assertEquals;

import com.telmezo.aop.shared.domain.BTDefinition;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.util.Collections;

import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

public class WebServiceManagerTest
{
	@Test
	public void jerseyEndWithoutOpenCallDoesNotThrow() throws Exception
	{
		// Nothing started a Jersey call on this thread first, so there is no open call to end. The
		// test has no assertion and passes only if this returns without throwing.
		WebServiceManager.endJerseyInvocation(URI.create("http://127.0.0.1:8080/shop/items"));
	}

	@Test
	public void streamedBodyOfATracedPathIsStillSent() throws Exception
	{
		// This builds a web business-transaction definition with one URI pattern, /shop/order.
		// That is the path of the POST below, so the request falls on a traced path.
		BTDefinition definition = new BTDefinition();
		definition.setName("Order");
		definition.setType(BTDefinition.TYPE_WEB);
		BTDefinition.URIPattern pattern = new BTDefinition.URIPattern();
		pattern.setUri("/shop/order");
		definition.addPattern(pattern);
		// Business transactions are switched on before the definitions are set, and both apply to
		// the shared manager state that the hooks below consult.
		BusinessTxnContextManager.enableBusinessTransactions();
		new BusinessTxnContextManager().setDefinitions(Collections.singletonList(definition));
		BasicHttpEntityEnclosingRequest request = new BasicHttpEntityEnclosingRequest("POST", "/shop/order");
		request.setHeader("Host", "127.0.0.1:8080");
		// InputStreamEntity wraps a one-shot stream over the four bytes of id=7. If the hooks read
		// that stream, the body read at the end could not be read again.
		request.setEntity(new InputStreamEntity(new ByteArrayInputStream("id=7".getBytes("UTF-8"))));
		WebServiceManager.startHttp(request, null, null);
		WebServiceManager.endHttp(request, null, null);
		// The shared definitions are reset to an empty list before the assertion, so a failing
		// assertion does not leave /shop/order traced for other tests in the JVM.
		new BusinessTxnContextManager().setDefinitions(Collections.<BTDefinition>emptyList());
		assertEquals("id=7", EntityUtils.toString(request.getEntity()));
	}
}
