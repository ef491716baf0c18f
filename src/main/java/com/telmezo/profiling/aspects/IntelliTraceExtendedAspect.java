/*
 * Builds a concrete-aspect fragment that extends the trace aspect base class, with a fixed
 * monitoredOp pointcut that is escaped for XML. The output never varies between calls.
 */
package com.telmezo.profiling.aspects;

import org.apache.commons.lang.StringEscapeUtils;

public class IntelliTraceExtendedAspect extends AspectDefinition {
	
	private String expression;

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}
	
	/**
	 * Uses the same every-method execution pattern as IntelliTraceAspect but a shorter exclusion
	 * list, so packages such as org.apache and org.springframework are not excluded here.
	 */
	private static final String DEFAULT_EXP = 
		"execution(* *..*(..)) && " +
		"!within(com.telmezo..*) && " +
		"!within(java..*) && !within(javax..*) && " +
		"!within(sun..*) && " +
		"!within(com.jp..*) && " +
		"!within(com.octetstring..*) && " +
		"!within(kodo..*) && " +
		"!within(weblogic..*)";

	
	
	
	@Override
	public String getAspectDefinition() {
		
		return new StringBuilder()
		.append(
			"<concrete-aspect name=\"generated.telmezo.aop.aspects.IntelliTraceExtendedAspect\" " +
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
