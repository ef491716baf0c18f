/*
 * Asks a remote agent, reached through the base URL that ServerRuntimeService holds for a server
 * name, for its config and runtime MBean types, a property map for one MBean, and its agent type.
 * Every request goes to the same mbeanServiceController path and differs only in its "command"
 * parameter and any extra parameters. XML replies are read back through a restricted XStream,
 * while the agent type is returned as trimmed text. The three XML lookups log failures and return
 * an empty collection, but getAgentType throws.
 */
package com.telmezo.knoms.util;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class JMXMBeanUtils {

	/**
	 * Builds a new XStream on each call. NoTypePermission.NONE first clears every permission, and
	 * then only null, primitives, String and the listed Set and Map classes are allowed. A reply
	 * naming any other class makes fromXML throw, and the caller's catch takes over.
	 */
	private static XStream createXStream() {
		XStream xstream = new XStream(new DomDriver());
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { String.class, Set.class, Map.class,
				HashSet.class, LinkedHashSet.class, TreeSet.class,
				HashMap.class, LinkedHashMap.class, TreeMap.class });
		return xstream;
	}

	public Set<String> getAvailableConfigMBeanTypes(String serverName) {
		Set<String> typeSet = new TreeSet<String>();
		String reqUrl = ServerRuntimeService.getInstance().getUrl(serverName);
		reqUrl += "/applicare_agent/mbeanServiceController";
		Map<String, String> params = new HashMap<String, String>();
		params.put("command", "configmbeantype");
		try{
			String remoteXML = URLUtil.getInstance().getPage(reqUrl, params);
			XStream xstream = createXStream();
			// The alias lets the root element config-types be read as a Set. The set returned is
			// the one XStream builds, so the TreeSet ordering above holds only when the request or
			// parsing fails.
			xstream.alias("config-types", Set.class);
			typeSet = (Set<String>)xstream.fromXML(remoteXML);
		}catch(Exception e){
			Log.error("Unable to get data from remote URL "+ reqUrl,e);
		}

		return typeSet;
	}
	public Set<String> getAvailableRuntimeMBeanTypes(String serverName) {
		Set<String> typeSet = new TreeSet<String>();
		String reqUrl = ServerRuntimeService.getInstance().getUrl(serverName);
		reqUrl += "/applicare_agent/mbeanServiceController";
		Map<String, String> params = new HashMap<String, String>();
		params.put("command", "runtimembeantype");
		try{
			String remoteXML = URLUtil.getInstance().getPage(reqUrl, params);
			XStream xstream = createXStream();
			// Same flow as the config lookup, except that the root element is runtime-types.
			xstream.alias("runtime-types", Set.class);
			typeSet = (Set<String>)xstream.fromXML(remoteXML);
		}catch(Exception e){
			Log.error("Unable to get data from remote URL "+ reqUrl,e);
		}

		return typeSet;
	}

	public Map<String, String> getNumaricPropertyNameAndValueMap(String serverName, String type, String mbeanname){
		Map<String,String> propValueMap = new HashMap<String,String>();
		String reqUrl = ServerRuntimeService.getInstance().getUrl(serverName);
		reqUrl += "/applicare_agent/mbeanServiceController";
		Map<String, String> params = new HashMap<String, String>();
		params.put("command", "getNumaricPropertyNameAndValueMap");
		// Besides the command, the agent gets the MBean type, the server name and the MBean name.
		// The reply's root element prop is read as a Map of property names to values.
		params.put("type", type);
		params.put("server", serverName);
		params.put("name", mbeanname);
		try{
			String remoteXML = URLUtil.getInstance().getPage(reqUrl, params);
			XStream xstream = createXStream();
			xstream.alias("prop", Map.class);
			propValueMap = (Map<String,String>)xstream.fromXML(remoteXML);
		}catch(Exception e){
			Log.error("Unable to get data from remote URL "+ reqUrl,e);			
		}

		return propValueMap;
	}
	public String getAgentType(String serverName) {
		Set<String> typeSet = new TreeSet<String>();
		String reqUrl = ServerRuntimeService.getInstance().getUrl(serverName);
		reqUrl += "/applicare_agent/mbeanServiceController";
		Map<String, String> params = new HashMap<String, String>();
		params.put("command", "agentType");
		String remoteXML ="";
		try{
			remoteXML = URLUtil.getInstance().getPage(reqUrl, params);
			remoteXML=remoteXML.trim();
		}catch(Exception e){
			Log.error("Unable to get data from remote URL "+ reqUrl,e);
			// Unlike the other lookups, a failure here is logged and then rethrown as
			// IllegalStateException, so a failed request produces no return value.
			throw new IllegalStateException("Unable to get agent type from remote URL "+ reqUrl, e);
		}

		return remoteXML;
	}

	public static void main(String[] args) {
	}

}
