/*
 * Returns a constant XML fragment naming the servlet aspect class, and the empty constructor sets
 * no state.
 */
package com.telmezo.profiling.aspects;

public class HttpProfilingAspect extends AspectDefinition {
	
	public HttpProfilingAspect() {
	}

	@Override
	public String getAspectDefinition() {
		
		return new StringBuilder()
		.append("<aspect name=\"com.telmezo.aop.aspects.HttpServletAspect\"/>")
		.toString();
	}
}
