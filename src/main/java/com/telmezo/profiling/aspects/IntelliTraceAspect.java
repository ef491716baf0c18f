/*
 * Builds a concrete-aspect XML fragment that extends the trace aspect base class and fills its
 * monitoredOp pointcut from the fixed DEFAULT_EXP. The output is the same on every call.
 */
package com.telmezo.profiling.aspects;

import org.apache.commons.lang.StringEscapeUtils;

public class IntelliTraceAspect extends AspectDefinition {
	
	private String expression;

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}
	
	/**
	 * Matches the execution of every method, then removes each listed package tree with a !within
	 * clause. Adding a package here stops its code from being traced.
	 */
	private static final String DEFAULT_EXP = 
		"execution(* *..*(..)) && " +
		"!within(com.telmezo..*) && !within(org.nsclient4j..*) && " +
		"!within(java..*) && !within(javax..*) && " +
		"!within(sun..*) && " +
		"!within(org.apache..*) && " +
		"!within(org.springframework..*) && " +
		"!within(com.thoughtworks..*) && " +
		"!within(org.quartz..*) && " +
		"!within(com.jp..*) && " +
		"!within(com.octetstring..*) && " +
		"!within(kodo..*) && " +
		"!within(netscape..*) && " +
		"!within(com.rsa..*) && " +
		"!within(com.certicom..*) && " +
		"!within(oracle..*) && " +
		"!within(com.asn1c..*) && " +
		"!within(org.snmp4j..*) && " +
		"!within(com.bea..*) && !within(weblogic..*)";

	
	
	
	@Override
	public String getAspectDefinition() {
		
		// escapeXml turns each && into &amp;&amp; so that the expression fits inside the
		// double-quoted expression attribute. Without it, the fragment would not be well-formed
		// XML.
		return new StringBuilder()
		.append(
			"<concrete-aspect name=\"generated.telmezo.aop.aspects.IntelliTraceAspect\" " +
			"extends=\"com.telmezo.aop.aspects.TraceAspect\"" +
			">").append(" ")
		
			.append("<pointcut name=\"monitoredOp\" expression=\"")
			.append(StringEscapeUtils.escapeXml(
					DEFAULT_EXP
					))
				.append("\"/> ")
		
		.append("</concrete-aspect>").toString(); 
	}
}
