/*
 * Produces a concrete-aspect fragment extending the method performance base aspect, with a
 * monitoredOp pointcut built from a caller-set expression.
 */
package com.telmezo.profiling.aspects;

import org.apache.commons.lang.StringEscapeUtils;

public class MethodProfilingAspect extends AspectDefinition {
	
	private String expression;

	
	public MethodProfilingAspect() {
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}
	
	@Override
	public String getAspectDefinition() {
		
		// The pointcut text comes only from expression, so setExpression must be called first.
		// escapeXml rewrites characters such as & and <, so for example "a() && b()" is written as
		// "a() &amp;&amp; b()".
		return new StringBuilder()
		.append(
			"<concrete-aspect name=\"generated.telmezo.aop.aspects.MethodPerformanceAspect\" " +
			"extends=\"com.telmezo.aop.aspects.MethodPerformanceAspect\"" +
			">").append(" ")
					.append("<pointcut name=\"monitoredOp\" expression=\"")
					.append(StringEscapeUtils.escapeXml(
							expression
							))
						.append("\"/> ")
		.append("</concrete-aspect>").toString(); 
	}

}
