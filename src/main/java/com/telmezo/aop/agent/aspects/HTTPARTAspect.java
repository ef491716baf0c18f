/*
 * Chooses which servlet classes and methods receive the instrumentation of BaseARTHTTPAspect.
 * These are instance service methods, matched by exact signature, in HttpServlet and its
 * subclasses and in a server JSP base class and its subclasses.
 */
package com.telmezo.aop.agent.aspects;

import com.telmezo.aop.agent.aspects.ApplicareEnterExitClassAdapter.ApplicareEnterExitAdviceAdapter;

public class HTTPARTAspect extends BaseARTHTTPAspect {

	public HTTPARTAspect(ApplicareEnterExitAdviceAdapter mv) {
		super(mv);
	}
	
	@Override
	public Aspect getInstance(ApplicareEnterExitAdviceAdapter mv) {
		return new HTTPARTAspect(mv);
	}

	@Override
	public boolean canProfileMethod(int access, String name, String desc, String signature, String[] exceptions, String globalName, String localName,
			ApplicareEnterExitAdviceAdapter mv) {
		// Static methods are never selected. The two accepted signatures are the typed HTTP
		// service method and the generic servlet service method.
		if(isStatic(access)) {
			return false;
		}
		if (localName.equals("service(javax.servlet.http.HttpServletRequest,javax.servlet.http.HttpServletResponse)")) {
			return true;
		} else if (localName.equals("service(javax.servlet.ServletRequest,javax.servlet.ServletResponse)")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean canProfile(Class<?> c) {
		boolean val = c.getName().equals("javax.servlet.http.HttpServlet") || InterfaceUtil.isExtends(c, "javax.servlet.http.HttpServlet")
				|| "weblogic.servlet.jsp.JspBase".equals(c.getName())
				|| InterfaceUtil.isExtends(c, "weblogic.servlet.jsp.JspBase");
		// One named JSP servlet class is excluded unless this system property is exactly "true";
		// every other class keeps the result computed above.
		String jspOn = System.getProperty("telmezo.enable.weblogic.jsp.http");
		// the WebLogic JSP servlet is only profiled when explicitly enabled
		if ((jspOn != null && "true".equals(jspOn)) || !c.getName().equals("weblogic.servlet.JSPServlet")) {
			return val;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean equals(Aspect a) {
		return a instanceof HTTPARTAspect;
	}
}
