/*
 * A pointcut rule (Rule) matched against JVM method descriptors.
 */
package com.telmezo.aop.agent.exp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Modifier;

import org.junit.Test;

/**
 * A void return type in the expression must accept a "()V" descriptor and reject one that returns
 * something else.
 */
public class RuleTest
{
	@Test
	public void voidReturnTypeMatchesVoidMethods()
	{
		Rule rule = new Rule("execution(void acme.shop.Cart.*(..))");
		assertTrue(rule.isMatchingMethod("clear", Modifier.PUBLIC, "()V", "acme.shop.Cart"));
		// "([I)I" takes an int array and returns int, so void must not match it.
		assertFalse(rule.isMatchingMethod("total", Modifier.PUBLIC, "([I)I", "acme.shop.Cart"));
	}
}
