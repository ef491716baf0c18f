/*
 * Returns a constant XML fragment naming the collections monitoring aspect class, with no
 * configurable state.
 */
package com.telmezo.profiling.aspects;

public class CollectionsProfilingAspect extends AspectDefinition {

	@Override
	public String getAspectDefinition() {
		
		return new StringBuilder()
		.append("<aspect name=\"com.telmezo.aop.agent.aspects.CollectionsAspect\"/>")
		.toString();
	}

}
