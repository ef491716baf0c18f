/*
 * Queries the agent on a named server over HTTP for MBean information: the runtime MBean names of
 * a type, and whether a given MBean exists. Both methods build the agent URL from the server's
 * base URL and send a command parameter with a five-minute timeout. Both log failures and return a
 * default value instead of throwing.
 */
package com.telmezo.services;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class RemoteServerJMXService {

	public RemoteServerJMXService()
	{
		
	}
	
	/**
	 * Returns an empty sorted set on any failure, or on success the set built from the reply XML.
	 */
	public Set<String> getMBeanNameSetByType(String serverName,String type)
	{
		Set<String> mbeanNameSet = new TreeSet<String>();
		
		String reqUrl = ServerRuntimeService.getInstance().getUrl(serverName);
		reqUrl = reqUrl + "/applicare_agent/mbeanServiceController";
		
		Map<String,String> params = new HashMap<String,String>();
		
		params.put("command", "name_runtime_mbean_type_for_sensors");
		params.put("type", type);
		
		try{
			
			// 5*60*1000 = 300000 ms read timeout for the agent call.
			String remoteXML = URLUtil.getInstance().getPage(reqUrl, 5*60*1000, params);
			
			XStream xstream2 = new XStream(new DomDriver());
			// Every type is denied first, then only null, the listed set classes and String are
			// allowed, with the root element "runtime-names" mapped to Set.
			xstream2.addPermission(NoTypePermission.NONE);
			xstream2.addPermission(NullPermission.NULL);
			xstream2.allowTypes(new Class[] { Set.class, HashSet.class, LinkedHashSet.class, TreeSet.class, String.class });
			xstream2.alias("runtime-names", Set.class);
			
			mbeanNameSet = (Set<String>)  xstream2.fromXML(remoteXML);
			
		}catch(Exception e){
			
			Log.error("Unable to get data from remote URL "+reqUrl,e);
		}
		return mbeanNameSet;
	}
	
	/**
	 * True only when the reply, trimmed, equals "true" ignoring case; a null reply, any other
	 * text, or an exception gives false.
	 */
	public boolean isMBeanPresentonTargetServer(String server, String type, String bname)
	{
		boolean presentFlag = false;
		
		String reqUrl = ServerRuntimeService.getInstance().getUrl(server);
		reqUrl = reqUrl + "/applicare_agent/mbeanServiceController";
		
		Map<String,String> params = new HashMap<String,String>();
		
		params.put("command", "isMBeanPresent");
		params.put("type", type);
		params.put("name", bname);
		
		try{
			
			String remoteXML = URLUtil.getInstance().getPage(reqUrl, 5*60*1000, params);
			if(remoteXML != null && remoteXML.trim().equalsIgnoreCase("true"))
			{
				presentFlag = true;
			}else{
				presentFlag = false;
			}
				
		}catch(Exception e){
			
			Log.error("Unable to get data from remote URL "+reqUrl,e);
		}		
		
		return presentFlag;
	}
	
	public static void main(String[] args) {

	}

}
