/*
 * Serves plain-text lists to the MBean tree applet, one item per line, chosen by the datatype
 * parameter: bean for MBean types, domainname for the domain name, name for the MBean names of a
 * type. Each branch looks up the server's URL through ServerRuntimeService, sends a command to
 * that server's agent at /applicare_agent/mbeanServiceController, and decodes the XML reply with
 * XStream before writing it out. Any other datatype value writes nothing.
 */
package com.telmezo.jmx_persist;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetPersistedData extends HttpServlet {
	private String message;

	public void init(ServletConfig config) throws ServletException {
		// Do required initialization
		super.init(config);
	}

	/**
	 * Builds an XStream that refuses every type except null, primitives, String and Collection
	 * subtypes; each caller then adds an alias for its reply's root element.
	 */
	private static XStream createXStream() {
		XStream xstream = new XStream(new DomDriver());
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypes(new Class[] { String.class });
		return xstream;
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Set response content type
		response.setContentType("text/plain");

		String dataType = request.getParameter("datatype");

		PrintWriter out = response.getWriter();
		if (dataType.equalsIgnoreCase("bean")) {
			String server = request.getParameter("server");
			Set<?> typeSet = new TreeSet<Object>();
			
			String reqUrl = ServerRuntimeService.getInstance().getUrl(server);
			// When the server has no URL or the request fails, typeSet stays empty and the reply
			// has no lines.
			if(reqUrl!=null) {
				reqUrl += "/applicare_agent/mbeanServiceController";
				Map<String, String> params = new HashMap<String, String>();
				params.put("command", "bean_runtime_mbean_type_for_sensors");
				params.put("server", server);
				//Requests the MBean types from the server's agent
				try {
					String remoteXML = URLUtil.getInstance().getPage(reqUrl, 300000, params);
					
					XStream xstream = createXStream();
					// The alias maps the runtime-types root element to Set, so the reply decodes
					// into a set of type names.
					xstream.alias("runtime-types", Set.class);
					typeSet = (Set<?>)xstream.fromXML(remoteXML);
				} catch(Exception e) {
					Log.error("Unable to get data from remote URL "+reqUrl, e);
				}	
			}
			for (Object type : typeSet)
				out.println(type);
		} else if (dataType.equalsIgnoreCase("domainname")) {
			String server = request.getParameter("server");
			
			String reqUrl = ServerRuntimeService.getInstance().getUrl(server);
			// Stays empty when the URL is missing or the request fails, so the reply is then a
			// single empty line, which the applet uses as its root label.
			String domainName = "";
			if(reqUrl!=null) {
				reqUrl += "/applicare_agent/mbeanServiceController";
				Map<String, String> params = new HashMap<String, String>();
				params.put("command", "domainName");
				//Requests the domain name from the server's agent
				try {
					String remoteXML = URLUtil.getInstance().getPage(reqUrl, 300000, params);
					
					XStream xstream = createXStream();
					xstream.alias("domain_name", String.class);
					domainName = (String)xstream.fromXML(remoteXML);
				} catch(Exception e) {
					Log.error("Unable to get data from remote URL "+reqUrl, e);
				}
			}
			out.println(domainName);
		} else if (dataType.equalsIgnoreCase("name")) {
			Set<?> nameSet = new TreeSet<Object>();
			String type = request.getParameter("type");
			String server = request.getParameter("server");
			
			String reqUrl = ServerRuntimeService.getInstance().getUrl(server);
			if(reqUrl!=null) {
				reqUrl += "/applicare_agent/mbeanServiceController";
				Map<String, String> params = new HashMap<String, String>();
				params.put("command", "name_runtime_mbean_type_for_sensors");
				// Type and server are passed through to the agent exactly as the tree sent them
				// for one type node.
				params.put("type", type);
				params.put("server", server);
				//Requests the MBean names of the type from the server's agent
				try {
					String remoteXML = URLUtil.getInstance().getPage(reqUrl, 300000, params);
					
					XStream xstream = createXStream();
					xstream.alias("runtime-names", Set.class);
					nameSet = (Set<?>)xstream.fromXML(remoteXML);
				} catch(Exception e) {
					Log.error("Unable to get data from remote URL "+reqUrl, e);
				}
			}

			// Names are written in the decoded set's order; the applet puts them into a TreeSet
			// again.
			for (Object name : nameSet) {
				out.println(name);
			}
		}
	}        
}
