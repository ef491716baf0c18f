/*
 * Returns a constant XML fragment naming the JMS aspect class, with no configurable state.
 */
package com.telmezo.profiling.aspects;

public class JMSProfilingAspect extends AspectDefinition {

	
	
	@Override
	public String getAspectDefinition() {
		
		return new StringBuilder()
		.append("<aspect name=\"com.telmezo.aop.aspects.JMSAspect\"/>")
		.toString();
	}

}
