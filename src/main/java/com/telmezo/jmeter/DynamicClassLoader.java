/*
 * The class loader JMeter runs in: it loads JMeter's own jars (and those it adds at run time)
 * apart from the web application's libraries, which it does not see.
 */
package com.telmezo.jmeter;

import java.net.URL;
import java.net.URLClassLoader;

public class DynamicClassLoader extends URLClassLoader {

	public DynamicClassLoader(URL[] urls) {
		super(urls, ClassLoader.getSystemClassLoader().getParent());
	}

	public void addURL(URL url) {
		super.addURL(url);
	}
}
