/*
 * Holds a class name, a method name and a vector of jar URL strings, and getRecommendation runs
 * that method reflectively to produce text. It loads the class through a new URLClassLoader whose
 * parent is this class's loader, creates an instance, invokes the public no-argument method and
 * returns the result's toString. Each caught failure stores a message and leaves a null that makes
 * the later steps skip, so such failures end in a null return. The jar vector must be set before
 * the call.
 */
package com.telmezo.advisor.utils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

public class CodeExBean {
	/* Instance Variables */
	private String checkClassName, executeMethodName;

	private Vector jarURLVector;

	/**
	 * Holds the message of the last caught failure and is never cleared, so a later successful
	 * call keeps an earlier message.
	 */
	private String statusErrorMessage;

	public String getCheckClassName() {
		return checkClassName;
	}

	public void setCheckClassName(String checkClassName) {
		this.checkClassName = checkClassName;
	}

	public String getExecuteMethodName() {
		return executeMethodName;
	}

	public void setExecuteMethodName(String executeMethodName) {
		this.executeMethodName = executeMethodName;
	}

	public Vector getJarURLVector() {
		return jarURLVector;
	}

	public void setJarURLVector(Vector jarURLVector) {
		this.jarURLVector = jarURLVector;
	}

	/**
	 * Loads the configured class from the jar URLs, calls the configured
	 * no-argument method on a new instance and returns its result as text.
	 */
	public String getRecommendation() {
		String recommendation = null;
		/** get the urls */
		URLClassLoader urlcl = null;

		Class c = null;
		// A single malformed entry aborts the whole loader, not just that entry, and then nothing
		// is loaded.
		URL[] urlarray = new URL[jarURLVector.size()];

		try {
			for (int i = 0; i < urlarray.length; i++) {
				urlarray[i] = new URL((String) jarURLVector.get(i));
			}

			/** Creating the ClassLoder */
			urlcl = new URLClassLoader(urlarray, this.getClass()
					.getClassLoader());

		} catch (MalformedURLException e) {
			e.printStackTrace();
			statusErrorMessage = "Somthing wrong with jar file.";
		}

		/** Loding class present in the jar file */
		if (urlcl != null) {
			try {
				c = urlcl.loadClass(this.checkClassName);
			} catch (ClassNotFoundException cnf) {
				statusErrorMessage = "Class could not be found"
						+ cnf.getMessage();
			}
		}
		/** Creating the object */
		Object o = null;
		if (c != null) {
			try {
				o = c.newInstance();
			} catch (InstantiationException e1) {
				statusErrorMessage = e1.getLocalizedMessage();
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				statusErrorMessage = e1.getLocalizedMessage();
				e1.printStackTrace();
			}

		}

		Class klass[] = new Class[0];
		String fnName = null;

		/** Calling the method */

		fnName = this.executeMethodName;

		Method method = null;
		if (c != null) {
			try {
				// The empty type array matches only a public method that takes no arguments, which
				// may be inherited.
				method = c.getMethod(fnName, klass);

			} catch (SecurityException e2) {
				e2.printStackTrace();
				statusErrorMessage = e2.getLocalizedMessage();
			} catch (NoSuchMethodException e2) {
				statusErrorMessage = e2.getLocalizedMessage();
				e2.printStackTrace();
			}
		}
		Object args[] = new Object[0];
		Object result = null;
		if (method != null) {
			try {
				method.setAccessible(true);
				// For a static method the instance is ignored, so the call still works when
				// instantiation failed.
				result = method.invoke(o, args);
			} catch (IllegalArgumentException e3) {
				e3.printStackTrace();
				statusErrorMessage = e3.getLocalizedMessage();
			} catch (IllegalAccessException e3) {
				e3.printStackTrace();
				statusErrorMessage = e3.getLocalizedMessage();
			} catch (InvocationTargetException e3) {
				e3.printStackTrace();
				statusErrorMessage = e3.getLocalizedMessage();
			}
		}
		/** The result is sent back as the recommendation */
		if (result != null) {
			recommendation = result.toString();
		}
		if (urlcl != null) {
			try {
				// Closing releases the opened jars; the text was already taken from the result.
				urlcl.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return recommendation;
	}

}
