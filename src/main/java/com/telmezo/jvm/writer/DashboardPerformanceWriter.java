/*
 * Builds one "line" element for the dashboard performance graph. It holds the used heap in bytes
 * from the platform memory MXBean, CPU utilisation, throughput, ART and HTTP error figures, and an
 * optional graph label. The ServerStats singleton is held statically and shared by all instances.
 */
package com.telmezo.jvm.writer;

import com.telmezo.aop.shared.HttpContextManager;
import com.telmezo.server.service.ThroughputService;
import com.telmezo.wltune.ServerStats;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;

public class DashboardPerformanceWriter implements XMLWriter {

	private static ServerStats serverStats = ServerStats.getInstance();
	/**
	 * Set only by the one-argument constructor and null otherwise.
	 */
	private String graph;

	public DashboardPerformanceWriter() {
	}

	public DashboardPerformanceWriter(String graph) {
		this.graph = graph;
	}

	@Override
	public Element write(HttpServletRequest request,
			HttpServletResponse response) {
		try {
			Element root = new Element("line");
			MemoryMXBean memorymbean = ManagementFactory.getMemoryMXBean();
			root.setAttribute("heap", Long.toString(memorymbean
					.getHeapMemoryUsage().getUsed()));
			root.setAttribute("cpu",
					serverStats.getCPUUtilization() + "");
			root.setAttribute("throughput",ThroughputService.getThroughput()+"");

			root.setAttribute("art", HttpContextManager.getARTWithoutInitialize());
			root.setAttribute("errors",HttpContextManager.getHttpErrorsWithoutInitialize());
			// JDOM refuses a null attribute value, so a request without graph leaves it out
			if (graph != null) {
				root.setAttribute("graph", graph);
			}
			return root;
		} catch (Exception e) {
			// Any failure is rethrown unchecked, so the caller gets no partial element.
			throw new RuntimeException(e);
		}
	}

}
