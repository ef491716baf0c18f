/*
 * Lists the connected servers as XML and offers a name-to-URL map of the running servers. write
 * copies all servers, sorts them by lower-cased name, and emits a "server" element only for those
 * that have both a positive last ping and a type. The superadmin attribute is always "false". On
 * any exception, the stack trace is printed and the root is returned with whatever servers were
 * added before the failure.
 */
package com.telmezo.jvm.writer;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;

public class ServerConnectionInfoWriter implements XMLWriter{

    
	public Element write(HttpServletRequest request,HttpServletResponse response) {
        Element root=new Element("servers");
        try {
        	// The servers are copied into a new list because Collections.sort reorders its
        	// argument in place and getAllServers only promises a Collection.
        	List<ServerInfo> servers = new ArrayList<ServerInfo>(ServerRuntimeService.getInstance().getAllServers());
        	
        	Collections.sort(servers, new Comparator<ServerInfo>(){
				@Override
				public int compare(ServerInfo o1, ServerInfo o2) {
					return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
				}
        	});
        	
        	
           
        	for(ServerInfo info : servers){
        		if (info.getLastPing() > 0 && info.getType() != null){
        			Element server=new Element("server");
                    server.setAttribute("name",info.getName());
                    server.setAttribute("url",info.getUrl());
                    server.setAttribute(Utils.SUPERADMIN,"false");
                    server.setAttribute("type",info.getType());
                    root.addContent(server);
        		}
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return root;
    }
	
	/**
	 * Maps each running server's name to its URL, without filtering by user. For servers that
	 * share a name, the one iterated last wins.
	 */
	public static Map<String,String> getServerInfo(){
		Map<String,String> result = new HashMap<String,String>();
		Collection<ServerInfo> servers = ServerRuntimeService.getInstance().getRunningServersWithoutFilterByUser();
        for(ServerInfo s:servers){
        	String name = s.getName();
        	String url = s.getUrl();
        	result.put(name, url);
        }
        return result;
	}
}
