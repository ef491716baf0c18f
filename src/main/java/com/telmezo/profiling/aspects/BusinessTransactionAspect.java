/*
 * Returns a fixed one-element XML fragment naming the business transactions aspect class, with no
 * configurable state.
 */
package com.telmezo.profiling.aspects;

public class BusinessTransactionAspect extends AspectDefinition {

	@Override
	public String getAspectDefinition() {
		
		return new StringBuilder()
		.append("<aspect name=\"com.telmezo.aop.aspects.BusinessTransactions\"/>")
		.toString();
	}
}
