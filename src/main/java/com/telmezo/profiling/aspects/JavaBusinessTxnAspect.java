/*
 * Produces a concrete-aspect fragment extending the Java business transaction base aspect, whose
 * monitoredOp pointcut is the caller-supplied expression, escaped for XML.
 */
package com.telmezo.profiling.aspects;

import org.apache.commons.lang.StringEscapeUtils;

public class JavaBusinessTxnAspect extends AspectDefinition {

	private String expression;

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}
	
	
	@Override
	public String getAspectDefinition() {
		
		// A null, empty or whitespace-only expression yields null instead of a fragment. For
		// example, "   " trims to length 0 and returns null, so callers must skip a null result.
		if(expression != null && expression.trim().length() != 0) {
			
			return new StringBuilder()
			.append(
				"<concrete-aspect name=\"generated.telmezo.aop.aspects.JavaBusinessTransactionAspect\" " +
				"extends=\"com.telmezo.aop.aspects.JavaBusinessTransactionAspect\"" +
				">").append(" ")
			
				.append("<pointcut name=\"monitoredOp\" expression=\"")
				.append(StringEscapeUtils.escapeXml(
						expression
						))
					.append("\"/> ")
			
			.append("</concrete-aspect>").toString();
		}
		else {
			return null;
		}
	}
}
