/*
 * Selects servlet classes and service methods for the instrumentation of BaseHTTPAspect and logs
 * its decisions at level 2. The typed HTTP service method is always chosen, and the generic one is
 * chosen only while a system property has not switched it off.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.agent.Log;
import com.telmezo.aop.agent.aspects.ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter;

public class HTTPAspect extends BaseHTTPAspect {

	public HTTPAspect(ApplicareEnterExitAdviceAdapter mv) {
		super(mv);
	}

	@Override

	public Aspect getInstance(ApplicareEnterExitAdviceAdapter mv) {
		return new HTTPAspect(mv);
	}

	@Override
	public boolean canProfileMethod(int access, String name, String desc, String signature, String[] exceptions, String globalName, String localName,
			ApplicareEnterExitAdviceAdapter mv) {
		Log.print(2, "########HTTPAspect canProfileMethod localName: " + localName);
		if(isStatic(access)) {
			return false;
		}
		// The typed HTTP service method is selected unconditionally. The generic
		// service(ServletRequest,ServletResponse) is selected only while the disable property is
		// not exactly "true".
		if (localName.equals("service(javax.servlet.http.HttpServletRequest,javax.servlet.http.HttpServletResponse)")) {
			return true;
		} else {
			// generic servlet profiling can be switched off by a system property
			final String servletProfilingOff = System.getProperty("telmezo.disable.servletProfiling");
			if (servletProfilingOff == null || !"true".equals(servletProfilingOff)) {
				if (localName.equals("service(javax.servlet.ServletRequest,javax.servlet.ServletResponse)")) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean canProfile(Class<?> c) {
		// isExtends lists only ancestors, so the base classes themselves have to be matched by
		// name.
		boolean val = c.getName().equals("javax.servlet.http.HttpServlet") || InterfaceUtil.isExtends(c, "javax.servlet.http.HttpServlet")
				|| "weblogic.servlet.jsp.JspBase".equals(c.getName())
				|| InterfaceUtil.isExtends(c, "weblogic.servlet.jsp.JspBase");
		// This named JSP servlet class is always refused, with no property to enable it.
		if (c.getName().equals("weblogic.servlet.JSPServlet")) {
			return false;
		} else {
			if (val)
				Log.print(2, "~~~~~~~~~~HTTPAspect Can Profile " + c.getName() + " " + val);
			return val;
		}
	}

	@Override
	public boolean equals(Aspect a) {
		return a instanceof HTTPAspect;
	}
}
