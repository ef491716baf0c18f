/*
 * Builds an aspect element named RemoteAspect from three caller-set values: a pointcut expression,
 * a transaction and a label. Set all three through the setters before calling getAspectDefinition.
 */
package com.telmezo.profiling.aspects;

import org.apache.commons.lang.StringEscapeUtils;

public class RemoteMethodAspect extends AspectDefinition {
	
	private String expression;
	private String label;
	private String transaction;
	
	public String getExpression() {
		return expression;
	}
	public void setExpression(String expression) {
		this.expression = expression;
	}
	public String getTransaction() {
		return transaction;
	}
	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	@Override
	public String getAspectDefinition() {
		
		// The element order is fixed: the pointcut first, then the transaction data, then the
		// label data. Each value goes through escapeXml, so a label of A&B is written as A&amp;B
		// inside its value attribute.
		return new StringBuilder()
		.append(
			"<aspect name=\"RemoteAspect\"")
			.append(">").append(" ")
				.append("<pointcut name=\"monitoredOp\" expression=\"")
				.append(StringEscapeUtils.escapeXml(expression))
					.append("\"/> ")
					.append("<data name=\"transaction\" value=\"").append(StringEscapeUtils.escapeXml(transaction)).append("\"/> ")
					.append("<data name=\"label\" value=\"").append(StringEscapeUtils.escapeXml(label)).append("\"/> ")
		.append("</aspect>").toString();
	}
	

}
