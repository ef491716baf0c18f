/*
 * Returns a constant XML fragment naming the heap tracker aspect class, and takes no
 * configuration.
 */
package com.telmezo.profiling.aspects;

public class HeapTrackerAspect extends AspectDefinition {
	@Override
	public String getAspectDefinition() {
		
		return new StringBuilder()
		.append("<aspect name=\"com.telmezo.aop.aspects.HeapTrackerAspect\"/>")
		.toString();
	}

}
