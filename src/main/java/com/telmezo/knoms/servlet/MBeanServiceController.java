/*
 * Servlet that answers MBean metadata queries chosen by the command parameter, matched without
 * regard to case, mostly as XML written by XStream with a per-command element alias. It reports
 * the config and runtime type sets, the runtime types that have numeric properties, the MBean
 * names of a type, the domain name, the numeric property values of one MBean, whether an MBean
 * exists, the agent type and the report label lists. A missing or unknown command writes nothing.
 * Each branch builds its own XStream.
 */
package com.telmezo.knoms.servlet;

import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.server.service.MBeanService;
import com.telmezo.utils.ReportFieldsHelp;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MBeanServiceController extends HttpServlet {

	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		MBeanService service = ServiceFactory.getMBeanService();
		MBeanService remoteServiceImpl = ServiceFactory.getMBeanService();
		
		String command = request.getParameter("command");
		if (command != null && command.equalsIgnoreCase("configmbeantype")) {
			Set<String> configMbeanTypeSet = remoteServiceImpl.getAllConfigMBeanTypeSet();
			XStream xstream = new XStream();
			// The alias maps Set to the element name config-types in the written XML.
			xstream.alias("config-types", Set.class);
			String xml = xstream.toXML(configMbeanTypeSet);
			PrintWriter out = response.getWriter();
			out.print(xml);
		} else if (command != null && command.equalsIgnoreCase("runtimembeantype")) {
			Set<String> runtimeMbeanTypeSet = remoteServiceImpl.getAllRuntimeMBeanTypeSet();
			XStream xstream = new XStream();
			xstream.alias("runtime-types", Set.class);
			String xml = xstream.toXML(runtimeMbeanTypeSet);
			PrintWriter out = response.getWriter();
			out.print(xml);
		} else if (command != null && command.equalsIgnoreCase("bean_runtime_mbean_type_for_sensors")) {
			String server = request.getParameter("server");
			// Only runtime types for which getNumericProperties returns at least one property are
			// kept; a type with zero numeric properties is left out, and the TreeSet sorts the
			// result.
			Set<String> runtimeMbeanTypeSet = remoteServiceImpl.getAllRuntimeMBeanTypeSet();
			Set<String> typeSet = new TreeSet<String>();
			for (Iterator iterator = runtimeMbeanTypeSet.iterator(); iterator.hasNext();) {
				String type = (String) iterator.next();
				Set<String> props = new HashSet<String>();
				Set prop = new TreeSet<String>();
				prop = remoteServiceImpl.getNumericProperties(type);
				if (prop.size() > 0) {
					typeSet.add(type);
				}
			}
			XStream xstream = new XStream();
			xstream.alias("runtime-types", Set.class);
			String xml = xstream.toXML(typeSet);
			PrintWriter out = response.getWriter();
			out.print(xml);
		} else if (command != null && command.equalsIgnoreCase("name_runtime_mbean_type_for_sensors")) {
			String type = request.getParameter("type");
			String server = request.getParameter("server");
			// Finds the object names that match the pattern built from the MBean domain and the
			// type, then resolves each to a name; the TreeSet sorts the names and drops
			// duplicates.
			Set<ObjectName> objectNames = remoteServiceImpl.getMBeansObjectNames(service.getObjectNamePattern(service.getMBeanDomainName(), type));
			Set<String> nameSet = new TreeSet<String>();
			String bname = null;
			for (Iterator iterator = objectNames.iterator(); iterator.hasNext();) {
				ObjectName objectName = (ObjectName) iterator.next();
				bname = remoteServiceImpl.getMBeanName(objectName);
				if (nameSet != null) {
					nameSet.add(bname);
				}
			}
			XStream xstream = new XStream();
			xstream.alias("runtime-names", Set.class);
			String xml = xstream.toXML(nameSet);
			PrintWriter out = response.getWriter();
			out.print(xml);
		} else if (command != null && command.equalsIgnoreCase("domainName")) {
			String domainName = remoteServiceImpl.getDomainName();
			XStream xstream = new XStream();
			xstream.alias("domain_name", String.class);
			String xml = xstream.toXML(domainName);
			PrintWriter out = response.getWriter();
			out.print(xml);
		} else if (command != null && command.equalsIgnoreCase("getNumaricPropertyNameAndValueMap")) {
			String type = request.getParameter("type");
			String server = request.getParameter("server");
			String name = request.getParameter("name");
			// type and name pick one MBean; the returned map is written with Map aliased to prop.
			Map map = remoteServiceImpl.getNumaricPropertyNameAndValueMap(type, name);
			XStream xstream = new XStream();
			xstream.alias("prop", Map.class);
			String xml = xstream.toXML(map);
			PrintWriter out = response.getWriter();
			out.print(xml);
		} else if (command != null && command.equalsIgnoreCase("isMBeanPresent")) {
			String type = request.getParameter("type");
			String name = request.getParameter("name");
			// The pattern includes the name as well, so any match counts as present; the reply is
			// plain true or false text, not XML.
			Set<ObjectName> objectNames = remoteServiceImpl.getMBeansObjectNames(service.getObjectNamePattern(service.getMBeanDomainName(), type, name));
			PrintWriter out = response.getWriter();
			if (objectNames.size() > 0) {
				out.print("true");
			}else {
				out.print("false");
			}
		} else if (command != null && command.equalsIgnoreCase("agentType")) {
			PrintWriter out = response.getWriter();
			// Written as plain text, not XML.
			out.print(ServiceFactory.getAgentType());
		} else if (command != null && command.equalsIgnoreCase("getLabel")) {
			// Label lists come from ReportFieldsHelp and are written as XML vectors.
			ReportFieldsHelp rfh = new ReportFieldsHelp();
			Vector<String> vec=rfh.getLabel();
			XStream xstream = new XStream();
			xstream.alias("label", Vector.class);
			String xml = xstream.toXML(vec);
			PrintWriter out = response.getWriter();
			out.print(xml);
		} else if (command != null && command.equalsIgnoreCase("getOrderByLabelWeblogicAnalyzerReport")) {
			ReportFieldsHelp rfh = new ReportFieldsHelp();
			Vector<String> vec=rfh.getOrderByLabelWeblogicAnalyzerReport();
			XStream xstream = new XStream();
			xstream.alias("label_orderby", Vector.class);
			String xml = xstream.toXML(vec);
			PrintWriter out = response.getWriter();
			out.print(xml);
		} 
	}
}
