/*
 * Returns a constant XML fragment naming the JNDI aspect class, and the empty constructor sets no
 * state.
 */
package com.telmezo.profiling.aspects;

public class JNDIProfilingAspect extends AspectDefinition {

	public JNDIProfilingAspect() {
	}

	@Override
	public String getAspectDefinition() {
		
		return new StringBuilder()
		.append("<aspect name=\"com.telmezo.aop.aspects.JNDIAspect\"/>")
		.toString();
	}
}
