/*
 * Which classes a method profiling expression (MethodProfilingAspect) selects.
 */
package com.telmezo.aop.agent.aspects;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class MethodProfilingAspectTest
{
	@Test
	public void orRuleAfterFailedAndRuleSelectsTheClass()
	{
		MethodProfilingAspect aspect = new MethodProfilingAspect("execution(* acme.shop.Cart.*(..))"
				+ " && execution(* acme.shop.Order.*(..)) || execution(* java.util.ArrayList.*(..))");
		assertTrue(aspect.canProfile(ArrayList.class));
	}
}
