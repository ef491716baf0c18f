/*
 * Returns a constant XML fragment naming the HTTP response aspect class, so every call yields
 * identical text.
 */
package com.telmezo.profiling.aspects;

public class HTTPResponseProfilingAspect extends AspectDefinition {

	@Override
	public String getAspectDefinition() {
		
		return new StringBuilder()
		.append("<aspect name=\"com.telmezo.aop.agent.aspects.HTTPResponseAspects\"/>")
		.toString();
	}
}
