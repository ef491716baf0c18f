/*
 * Returns a constant XML aspect element that names the RUMClientProcessAspect class.
 */
package com.telmezo.profiling.aspects;

public class RUMClientProcessProfilingAspect extends AspectDefinition {

	@Override
	public String getAspectDefinition() {
		String aspect = "<aspect name=\"com.telmezo.aop.aspects.RUMClientProcessAspect\"/>";
		return aspect;
	}

}
