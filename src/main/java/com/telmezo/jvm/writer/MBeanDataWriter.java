/*
 * Builds a "treadpool-runtime-info" element. It holds the busy-thread count summed over every
 * MBean matching "*:type=ServerInfo,*", plus throughput, CPU usage, ART and error figures. The
 * MBean service is fetched once and shared statically.
 */
package com.telmezo.jvm.writer;

import com.telmezo.aop.shared.HttpContextManager;
import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.server.service.MBeanService;
import com.telmezo.server.service.ThroughputService;
import com.telmezo.wltune.ServerStats;

import java.util.Set;

import javax.management.ObjectInstance;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;

public class MBeanDataWriter implements XMLWriter{

	private static MBeanService service  = ServiceFactory.getMBeanService();
	
	
	
	@Override
	public Element write(HttpServletRequest request, HttpServletResponse response) {
		Element root = new Element("treadpool-runtime-info");
		Set<ObjectInstance> set = service.getMBeans("*:type=ServerInfo,*");
		int busyCount=0;
		// MBeans whose currentThreadsBusy attribute is null are skipped. The others are summed,
		// for example 3 and 5 give "8". A value whose text is not an int makes parseInt throw out
		// of write, because nothing here catches it.
		for (ObjectInstance instance : set) {
			Object busy =  service.getAttribute(instance.getObjectName(),"currentThreadsBusy");
			if(busy ==null){
				continue;
			}
			busyCount = busyCount + Integer.parseInt(busy.toString());
		}
		root.setAttribute("busy-threads", busyCount+"");
		root.setAttribute("throughput",ThroughputService.getThroughput()+"");
		root.setAttribute("cpu-usage",ServerStats.getInstance().getCPUUtilization()+"");
		root.setAttribute("art", HttpContextManager.getARTWithoutInitialize());
		root.setAttribute("errors",HttpContextManager.getHttpErrorsWithoutInitialize());
		return root;
	}
	
	
}
