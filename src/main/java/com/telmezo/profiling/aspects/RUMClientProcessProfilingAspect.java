/*
 * Returns a constant XML aspect element that names the RUMClientProcessAspect class.
 */
package com.telmezo.profiling.aspects;

public class RUMClientProcessProfilingAspect extends AspectDefinition {

	@Override
	public String getAspectDefinition() {
		return "<aspect name=\"com.telmezo.aop.aspects.RUMClientProcessAspect\"/>";
	}

}
