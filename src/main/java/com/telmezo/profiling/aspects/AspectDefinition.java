/*
 * Abstract base whose subclasses each return an XML text fragment that declares one or more
 * aspects.
 */
package com.telmezo.profiling.aspects;

public abstract class AspectDefinition {
	
	public abstract String getAspectDefinition();
	
}
