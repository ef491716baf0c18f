/*
 * Which classes a method profiling expression (MethodProfilingAspect) selects, and a method that
 * MethodTraceAspect (which hands the method's arguments to MethodTraceContext) is woven into.
 */
package com.telmezo.aop.agent.aspects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.aop.agent.BytecodeTransformer;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * Two separate checks: one parses a compound profiling expression and asks whether a class
 * qualifies, the other reads Basket's bytes, weaves the trace aspect into them, defines the result
 * in a fresh loader and calls the woven method by reflection.
 */
public class MethodProfilingAspectTest
{
	/** The class the trace aspect is woven into. */
	public static class Basket
	{
		/**
		 * A long parameter takes two local-variable slots, so String, long and int give arguments
		 * of different widths.
		 */
		public String label(String name, long count, int size)
		{
			return name + count + size;
		}
	}

	@Test
	public void orRuleAfterFailedAndRuleSelectsTheClass()
	{
		// The test expects the ArrayList rule after || to select the class even though the && pair
		// before it fails for ArrayList.
		MethodProfilingAspect aspect = new MethodProfilingAspect("execution(* acme.shop.Cart.*(..))"
				+ " && execution(* acme.shop.Order.*(..)) || execution(* java.util.ArrayList.*(..))");
		assertTrue(aspect.canProfile(ArrayList.class));
	}

	@Test
	public void traceAspectWeavesAMethodWithItsArguments() throws Exception
	{
		// The name is relative to Basket's package, and a nested class is stored as
		// Outer$Inner.class.
		InputStream in = Basket.class.getResourceAsStream("MethodProfilingAspectTest$Basket.class");
		byte[] bytes = IOUtils.toByteArray(in);
		in.close();
		final byte[] woven = BytecodeTransformer.transform(Basket.class.getName(), getClass().getClassLoader(), bytes,
				null, new Aspect[] { new MethodTraceAspect("execution(* *.*(..))") });
		// A child loader is needed because the test's loader has already defined Basket under this
		// name.
		Class<?> c = new ClassLoader(getClass().getClassLoader())
		{
			Class<?> define()
			{
				return defineClass(Basket.class.getName(), woven, 0, woven.length);
			}
		}.define();
		Object basket = c.newInstance();
		// "apples" + 3 + 2 concatenates to "apples32", so the woven method must return what the
		// plain one does.
		assertEquals("apples32", c.getMethod("label", String.class, long.class, int.class).invoke(basket, "apples", 3L, 2));
	}
}
