/*
 * Text of the system alert definition an IntelliCheck finding raises: a description of what was
 * found on which server, and the condition that raises it.
 */
package com.telmezo.intellicheck.monitors;

public class IntellicheckAlert {

	private String description;

	private String condition;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}
}
