/*
 * One row of the aspect table: a custom aspect's type, its unique name and its definition, the
 * aop.xml fragment that ApplicareAspectManager places into the master configuration.
 */
package com.telmezo.profiling.domain;

public class ApplicareAspect {

	private String type;

	private String name;

	private String definition;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}
}
