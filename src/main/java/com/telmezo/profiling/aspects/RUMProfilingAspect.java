/*
 * Returns a constant XML fragment naming the RUM aspect class, and the empty constructor sets no
 * state.
 */
package com.telmezo.profiling.aspects;

public class RUMProfilingAspect extends AspectDefinition {

	
	public RUMProfilingAspect() {
	}

	@Override
	public String getAspectDefinition() {
		
		return new StringBuilder()
		.append("<aspect name=\"com.telmezo.aop.aspects.RUMAspect\"/>")
		.toString();
	}
}
