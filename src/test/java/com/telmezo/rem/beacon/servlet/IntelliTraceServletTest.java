/*
 * The SaaS trace upload: a packet posted to IntelliTraceServlet stores its traces for the
 * packet's server and client, each under the trace id its parameters carry.
 */
package com.telmezo.rem.beacon.servlet;

import static org.junit.Assert.assertEquals;

import com.telmezo.FakeHttp;
import com.telmezo.TestHome;
import com.telmezo.aop.proto.IntelliTraceData;
import com.telmezo.aop.proto.SaaSData;
import com.telmezo.aop.proto.TransactionDef;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.profiling.TransactionRepositoryManager;
import com.telmezo.profiling.domain.BusinessTransaction;
import com.telmezo.utils.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class IntelliTraceServletTest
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
	public void uploadedTraceIsStored() throws Exception
	{
		// The _ap_trace_id parameter's value becomes the id the trace is stored under and read
		// back by.
		TransactionDef.TransactionProto trace = TransactionDef.TransactionProto.newBuilder().setName("/shop/checkout").setType("B")
				.setStartTime(System.currentTimeMillis()).setDuration(1200)
				.addParams(TransactionDef.Parameter.newBuilder().setType("_ap_trace_id").setValue("saastrace0000000000000000000001")).build();
		// Server and client come from the packet's DataPacketList, not from the trace; the client
		// id is sent as the string "5" and stored as the number 5.
		byte[] packet = SaaSData.SaasPacket.newBuilder()
				.setDpl(IntelliTraceData.DataPacketList.newBuilder().setServer("saassrv").setClientId("5"))
				.addTraces(trace).build().toByteArray();
		final ServletInputStream in = FakeHttp.input(packet);
		// Only getInputStream is answered; every other request method gets null.
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, new InvocationHandler()
				{
					public Object invoke(Object p, Method m, Object[] a)
					{
						return m.getName().equals("getInputStream") ? in : null;
					}
				});
		// init is called before service, with a null config as in the beacon test.
		IntelliTraceServlet servlet = new IntelliTraceServlet();
		servlet.init(null);
		servlet.service(req, FakeHttp.response(new ByteArrayOutputStream()));

		BusinessTransaction saved = TransactionRepositoryManager.getTransaction("saastrace0000000000000000000001", false);
		assertEquals("saassrv", saved.getServer());
		assertEquals(1200, saved.getDuration());
		// Checks the txn row directly, confirming the client id from the packet reached the table.
		assertEquals(5, new JdbcTemplate(ServiceLocator.getInstance().getDataSource())
				.queryForInt("select client_id from txn where id = 'saastrace0000000000000000000001'"));
	}
}
