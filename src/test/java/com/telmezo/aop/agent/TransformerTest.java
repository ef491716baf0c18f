/*
 * Static IntelliTrace weaving at first class load, through the real Transformer: an application
 * class (package acme.shop, defined by a loader of its own) gets TraceAspect, its calls reach
 * DiagnosticContextManager, an exception leaves the woven method unchanged, and the woven bytes are
 * kept as the class's backup; the agent's own and the JDK's classes are never woven.
 */
package com.telmezo.aop.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telmezo.aop.shared.ApplicareAopManager;
import com.telmezo.aop.shared.MethodContext;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;

public class TransformerTest
{
	/**
	 * Config loads Sigar's native library from beside the -javaagent jar; without one it points
	 * Sigar at "null/bin/", and Sigar then fails for every later test in this JVM.
	 */
	@BeforeClass
	public static void noSigarLoading()
	{
		System.setProperty("sigar.nativeloader", "false");
	}

	@AfterClass
	public static void restoreSigarLoading()
	{
		System.clearProperty("sigar.nativeloader");
	}

	/** The application class; woven as acme.shop.Cart. */
	public static class Cart
	{
		public int total(int[] prices)
		{
			int sum = 0;
			for (int price : prices)
			{
				sum += price;
			}
			return sum;
		}

		public void checkout()
		{
			throw new IllegalStateException("empty cart");
		}
	}

	static byte[] bytesAs(Class<?> c, String internalName) throws Exception
	{
		InputStream in = c.getClassLoader().getResourceAsStream(c.getName().replace('.', '/') + ".class");
		ClassWriter w = new ClassWriter(0);
		new ClassReader(in).accept(new ClassRemapper(w,
				new SimpleRemapper(Collections.singletonMap(c.getName().replace('.', '/'), internalName))), 0);
		in.close();
		return w.toByteArray();
	}

	static class DefiningLoader extends ClassLoader
	{
		DefiningLoader()
		{
			super(TransformerTest.class.getClassLoader());
		}

		Class<?> define(String name, byte[] b)
		{
			return defineClass(name, b, 0, b.length);
		}
	}

	@Test
	public void firstLoadWeavesIntelliTrace() throws Exception
	{
		Config config = new Config("errorlogfile=false,history=false");
		config.traceEnabled = true;
		// the home's per-server props may hold another test's diagnostic mode, which stops all weaving
		Config.diagnosticMode = false;
		Transformer transformer = new Transformer(config);
		DefiningLoader loader = new DefiningLoader();
		byte[] original = bytesAs(Cart.class, "acme/shop/Cart");

		byte[] woven = transformer.transform(loader, "acme/shop/Cart", null, null, original);
		assertNotNull(woven);
		assertTrue(Transformer.transformedClasses.contains("acme.shop.Cart"));
		assertTrue(ClassUtil.existInCache("acme.shop.Cart", loader));

		Class<?> cart = loader.define("acme.shop.Cart", woven);
		Object instance = cart.newInstance();
		assertEquals(6, cart.getMethod("total", int[].class).invoke(instance, new Object[] { new int[] { 1, 2, 3 } }));
		Method checkout = cart.getMethod("checkout");
		try
		{
			checkout.invoke(instance);
			fail();
		}
		catch (InvocationTargetException e)
		{
			assertEquals("empty cart", e.getCause().getMessage());
		}
		assertTrue(ClassUtil.loadClassBackup(cart) == woven);

		// The consolidation thread folds finished traces in once a second.
		boolean total = false, failed = false;
		for (int i = 0; i < 40 && !(total && failed); i++)
		{
			Thread.sleep(100);
			for (MethodContext m : ApplicareAopManager.getInstance().getDiagnosticContextManager().getMethodContexts(0, -1))
			{
				total |= m.getMethodName().equals("acme.shop.Cart.total(int[])");
				failed |= m.getMethodName().equals("acme.shop.Cart.checkout()");
			}
		}
		assertTrue(total);
		assertTrue(failed);
	}

	@Test
	public void agentAndJdkClassesAreNotWoven() throws Exception
	{
		Config config = new Config("errorlogfile=false,history=false");
		config.traceEnabled = true;
		Transformer transformer = new Transformer(config);
		DefiningLoader loader = new DefiningLoader();
		assertNull(transformer.transform(loader, "com/telmezo/aop/shop/Cart", null, null, bytesAs(Cart.class, "com/telmezo/aop/shop/Cart")));
		assertNull(transformer.transform(loader, "java/util/Cart", null, null, bytesAs(Cart.class, "java/util/Cart")));
		assertTrue(Transformer.rejectByDefault("sun.misc.Cart"));
		assertTrue(Transformer.rejectByDefault("$Proxy12"));
		assertTrue(!Transformer.rejectByDefault("com.sun.mail.smtp.SMTPTransport"));
	}

	@Test(expected = ApplicareAgentError.class)
	public void invalidAgentOptionAbortsStart()
	{
		new Config("errorlogfile=false,colour=blue");
	}
}
