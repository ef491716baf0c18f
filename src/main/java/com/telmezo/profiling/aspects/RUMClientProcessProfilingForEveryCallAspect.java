/*
 * Returns a constant XML aspect element that names the RUMClientProcessForEveryCallAspect class,
 * for callers that want every call covered.
 */
package com.telmezo.profiling.aspects;

public class RUMClientProcessProfilingForEveryCallAspect extends AspectDefinition {

	@Override
	public String getAspectDefinition() {
		return "<aspect name=\"com.telmezo.aop.aspects.RUMClientProcessForEveryCallAspect\"/>";
	}

}
