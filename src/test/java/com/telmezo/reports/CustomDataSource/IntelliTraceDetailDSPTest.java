/*
 * The detailed IntelliTrace report of a remote server: each method under a top-level method of the
 * agent's profiling XML becomes one row, under the top-level method's header.
 */
package com.telmezo.reports.CustomDataSource;

import static org.junit.Assert.assertEquals;

import com.telmezo.FakeAgent;
import com.telmezo.TestHome;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.reports.BeanClasses.IntelliTraceDetailBean;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.junit.BeforeClass;
import org.junit.Test;

public class IntelliTraceDetailDSPTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	@Test
	public void remoteCallTreeListsEachChildMethod() throws Exception
	{
		// The fake agent is registered under the name "traceagent". Its replies map gives the body
		// returned for the jvmtiProfilingData request.
		FakeAgent agent = FakeAgent.added("traceagent");
		// Here top (t=9) holds first, which holds leaf, and then second. Rows follow document
		// order depth first (first, leaf, second), and top itself gives no row; t and c come back
		// as time and count.
		agent.replies.put("jvmtiProfilingData", "<nodes><n l=\"top\" t=\"9\" c=\"1\"><n l=\"first\" t=\"5\" c=\"1\"><n l=\"leaf\" t=\"2\" c=\"1\"></n></n>"
				+ "<n l=\"second\" t=\"3\" c=\"2\"></n></n></nodes>");
		try
		{
			IntelliTraceDetailDSP provider = new IntelliTraceDetailDSP();
			provider.setServer("traceagent");
			List<String> rows = new ArrayList<String>();
			for (Object o : ((JRBeanCollectionDataSource) provider.create(null)).getData())
			{
				IntelliTraceDetailBean b = (IntelliTraceDetailBean) o;
				rows.add(b.getMethod() + "=" + b.getTim() + "/" + b.getCount());
			}
			assertEquals("[first=5/1, leaf=2/1, second=3/2]", rows.toString());
		}
		finally
		{
			// Unregistering and stopping run even after a failed assertion, so later tests never
			// see a leftover "traceagent".
			ServerRuntimeService.getInstance().removeServer("traceagent");
			agent.stop();
		}
	}
}
