/*
 * Returns a fixed fragment that declares two aspect elements, one for JDBC connections and one for
 * statements.
 */
package com.telmezo.profiling.aspects;

public class JDBCProfilingAspect extends AspectDefinition {

	public JDBCProfilingAspect() {
	}

	@Override
	public String getAspectDefinition() {
		
		// The second element starts with a space and two tabs, so both elements are always emitted
		// together.
		return new StringBuilder()
		.append("<aspect name=\"com.telmezo.aop.aspects.JdbcConnectionAspect\"/>")
		.append(" \t\t<aspect name=\"com.telmezo.aop.aspects.JdbcStatementAspect\"/>")
		.toString();
	}
}
