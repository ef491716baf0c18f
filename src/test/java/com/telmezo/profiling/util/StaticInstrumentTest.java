/*
 * Offline weaving of a jar (q=profConfInstrument): StaticInstrument writes a copy of the jar whose
 * application classes carry the IntelliTrace advice and which is marked, so a marked jar is not
 * instrumented twice; the woven class runs and reports to DiagnosticContextManager.
 */
package com.telmezo.profiling.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.aop.shared.ApplicareAopManager;
import com.telmezo.aop.shared.MethodContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Collections;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;

public class StaticInstrumentTest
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

	/** The application class; packed as acme/shop/Invoice. */
	public static class Invoice
	{
		public long amount(long net, int rate)
		{
			return net + net * rate / 100;
		}
	}

	@Test
	public void instrumentsJarOnce() throws Exception
	{
		File dir = Files.createTempDirectory("static-instrument").toFile();
		String internal = Invoice.class.getName().replace('.', '/');
		InputStream in = getClass().getClassLoader().getResourceAsStream(internal + ".class");
		ClassWriter w = new ClassWriter(0);
		new ClassReader(in).accept(new ClassRemapper(w, new SimpleRemapper(Collections.singletonMap(internal, "acme/shop/Invoice"))), 0);
		in.close();
		File jar = new File(dir, "shop.jar");
		ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(jar));
		zout.putNextEntry(new ZipEntry("acme/shop/Invoice.class"));
		zout.write(w.toByteArray());
		zout.closeEntry();
		zout.close();

		File out = new File(dir, "shop-instrumented.jar");
		assertEquals(1, StaticInstrument.instrument(jar.getPath(), out.getPath()));
		JarFile result = new JarFile(out);
		assertTrue(result.getEntry(StaticInstrument.MARKER) != null);
		result.close();
		assertEquals(-1, StaticInstrument.instrument(out.getPath(), new File(dir, "again.jar").getPath()));

		URLClassLoader loader = new URLClassLoader(new URL[] { out.toURI().toURL() }, getClass().getClassLoader());
		Class<?> invoice = loader.loadClass("acme.shop.Invoice");
		assertEquals(121L, invoice.getMethod("amount", long.class, int.class).invoke(invoice.newInstance(), 100L, 21));
		loader.close();
		FileUtils.deleteDirectory(dir);
		boolean traced = false;
		for (int i = 0; i < 40 && !traced; i++)
		{
			Thread.sleep(100);
			for (MethodContext m : ApplicareAopManager.getInstance().getDiagnosticContextManager().getMethodContexts(0, -1))
			{
				traced |= m.getMethodName().equals("acme.shop.Invoice.amount(long,int)");
			}
		}
		assertTrue(traced);
	}
}
