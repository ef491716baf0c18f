/*
 * Returns a constant XML fragment naming the mail aspect class, with no configurable state.
 */
package com.telmezo.profiling.aspects;

public class MailAspect extends AspectDefinition {

	@Override
	public String getAspectDefinition() {
		return new StringBuilder()
		.append("<aspect name=\"com.telmezo.aop.aspects.MailAspect\"/>")
		.toString();
	}
}
