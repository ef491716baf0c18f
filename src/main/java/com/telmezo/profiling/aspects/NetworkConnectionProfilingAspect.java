/*
 * Returns a constant XML fragment naming the network connection profiling aspect class, with no
 * state.
 */
package com.telmezo.profiling.aspects;

public class NetworkConnectionProfilingAspect extends AspectDefinition {

	@Override
	public String getAspectDefinition() {
		
		return new StringBuilder()
		.append("<aspect name=\"com.telmezo.aop.aspects.NetworkConnectionProfilingAspect\"/>")
		.toString();
	}
}
