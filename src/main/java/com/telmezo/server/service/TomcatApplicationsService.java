/*
 * ApplicationsService of a Tomcat host: the web applications Tomcat has deployed, read from its
 * Catalina:j2eeType=WebModule MBeans (name //host/path) in this JVM's platform MBean server. The
 * root application is named ROOT, the others by their context path without the leading slash.
 */
package com.telmezo.server.service;

import com.telmezo.server.factory.ServiceFactory;

import java.util.ArrayList;
import java.util.TreeSet;

import javax.management.ObjectName;

public class TomcatApplicationsService implements ApplicationsService {

	public ArrayList<String> getDeployedApps() {
		TreeSet<String> apps = new TreeSet<String>();
		for (ObjectName on : ServiceFactory.getMBeanService().getMBeansObjectNames(TomcatMBeanService.TOMCAT_DOMAIN + ":j2eeType=WebModule,*")) {
			String name = on.getKeyProperty("name");
			if (name == null) {
				continue;
			}
			// //localhost/app -> app, //localhost/ -> ROOT
			if (name.startsWith("//")) {
				int slash = name.indexOf('/', 2);
				name = slash < 0 ? "" : name.substring(slash + 1);
			}
			apps.add(name.length() == 0 ? "ROOT" : name);
		}
		return new ArrayList<String>(apps);
	}
}
