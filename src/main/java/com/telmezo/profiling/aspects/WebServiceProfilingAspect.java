/*
 * Returns a constant XML fragment naming the web service aspect class, with no configurable state.
 */
package com.telmezo.profiling.aspects;

public class WebServiceProfilingAspect extends AspectDefinition {

	
	
	@Override
	public String getAspectDefinition() {
		
		return new StringBuilder()
		.append("<aspect name=\"com.telmezo.aop.aspects.WebServiceAspect\"/>")
		.toString();
	}

}
