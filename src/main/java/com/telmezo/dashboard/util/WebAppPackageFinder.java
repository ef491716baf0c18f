/*
 * Builds a sorted, growing set of package names from the class loader chain and from the archives
 * of applications listed through the MBean service. The loader packages are read once per
 * instance. Each later call scans only applications it has not seen before, running PackageFinder
 * on their AbsoluteSourcePath.
 */
package com.telmezo.dashboard.util;

import com.telmezo.server.factory.ServiceFactory;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.management.ObjectName;

public class WebAppPackageFinder {

	Set<String> packages;
	Set<String> appCache;
	boolean first;


	public WebAppPackageFinder(){
		packages = new TreeSet<String>();
		appCache = new HashSet<String>();
		first = true;

	}

	public Set<String> getPackageNames(){

		/*if there are jvm specific packages add them first */
		if(first)
		{	getJVMPackages();
			first = false;	
		}

		Set<ObjectName> set = ServiceFactory.getMBeanService().getMBeansObjectNames("com.bea:Type=AppDeployment,*");
		for(ObjectName objectName : set){
			String name = objectName.getKeyProperty("Name");
			// The applicare and applicare_agent deployments are never scanned.
			if("applicare".equals(name) || "applicare_agent".equals(name) || appCache.contains(name))
				continue;
			Object path = ServiceFactory.getMBeanService().getAttribute(objectName, "AbsoluteSourcePath");
			if(path != null){
				PackageFinder finder = new PackageFinder();
				packages.addAll(finder.findPackages(path.toString()));
			}
			// Cached even when no path was returned, so that application is not queried again.
			appCache.add(name);
		}
		return packages;
	}


	private Set<String> getJVMPackages() {
		try
		{
			ClassLoader loader = this.getClass().getClassLoader();
			// Reads the packages each loader defined (getDefinedPackages, by reflection), walking
			// up to the top parent. Any failure is swallowed and leaves the set as it was.
			Method m = java.lang.ClassLoader.class.getMethod("getDefinedPackages");
			while(loader != null) {
				for(Package pack : (Package[])m.invoke(loader))
					packages.add(pack.getName());


				loader = loader.getParent();
			}
		}
		catch (Exception e)
		{}

		return packages;
	}
}
