/*
 * Rewrites class bytes with aspects through ASM. The first form weaves the given aspects into a
 * class being loaded for the first time (only the methods decide); the second weaves into a class
 * being redefined the configured aspects whose class checks accept it; the third weaves offline
 * (a jar being instrumented) and never throws. Each returns null when nothing was woven, so the
 * caller keeps the bytes it had. Stack map frames are computed anew; the common superclass of two
 * types is found from the class files that the woven class's own loader sees, without loading any
 * class.
 */
package com.telmezo.aop.agent;

import com.telmezo.aop.agent.aspects.ApplicareEnterExitClassAdapter;
import com.telmezo.aop.agent.aspects.Aspect;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

public class BytecodeTransformer {

	private static final String OBJECT = "java/lang/Object";

	/**
	 * Weaves the given aspects into a class loaded for the first time.
	 */
	public static byte[] transform(String className, ClassLoader loader, byte[] bytes, Config config, Aspect[] aspects)
			throws Exception {
		return weave(bytes, loader, aspects);
	}

	/**
	 * Weaves into a class being redefined the configured aspects that accept it.
	 */
	public static byte[] transform(Class<?> redefined, String className, ClassLoader loader, byte[] bytes, Config config)
			throws Exception {
		List<Aspect> selected = new ArrayList<Aspect>();
		for (Aspect aspect : config.getAspects()) {
			if (aspect.canProfile(redefined, bytes, loader, config.getAopConfig())) {
				selected.add(aspect);
			}
		}
		if (selected.isEmpty()) {
			return null;
		}
		Log.print(2, "Weaving " + selected.size() + " aspect(s) into " + className);
		return weave(bytes, loader, selected.toArray(new Aspect[selected.size()]));
	}

	/**
	 * Weaves the given aspects into class bytes outside any running application; returns null
	 * when nothing was woven or the class cannot be rewritten.
	 */
	public static byte[] transformMethodAsNeeded(byte[] bytes, Config config, Aspect[] aspects) {
		try {
			return weave(bytes, null, aspects);
		} catch (Throwable t) {
			Log.print(1, "Could not instrument class", t);
			return null;
		}
	}

	private static byte[] weave(byte[] bytes, ClassLoader loader, Aspect[] aspects) {
		ClassReader reader = new ClassReader(bytes);
		// Interfaces have no bodies to weave apart from default methods, which are woven too.
		ClassWriter writer = new LoaderClassWriter(ClassWriter.COMPUTE_FRAMES, loader);
		ApplicareEnterExitClassAdapter adapter = new ApplicareEnterExitClassAdapter(writer, aspects);
		reader.accept(adapter, ClassReader.SKIP_FRAMES);
		if (!adapter.isTransformed()) {
			return null;
		}
		return writer.toByteArray();
	}

	/**
	 * ClassWriter whose common superclass lookup reads class files through a class loader (the
	 * woven class's own, else the system loader) instead of loading the classes.
	 */
	static class LoaderClassWriter extends ClassWriter {
		private final ClassLoader loader;

		LoaderClassWriter(int flags, ClassLoader loader) {
			super(flags);
			this.loader = loader;
		}

		@Override
		protected String getCommonSuperClass(String type1, String type2) {
			try {
				ClassReader r1 = read(type1);
				ClassReader r2 = read(type2);
				if (r1 == null || r2 == null) {
					return OBJECT;
				}
				if ((r1.getAccess() & Opcodes.ACC_INTERFACE) != 0 || (r2.getAccess() & Opcodes.ACC_INTERFACE) != 0) {
					return OBJECT;
				}
				List<String> supers1 = new ArrayList<String>();
				for (String t = type1; t != null; t = superName(t)) {
					supers1.add(t);
				}
				for (String t = type2; t != null; t = superName(t)) {
					if (supers1.contains(t)) {
						return t;
					}
				}
			} catch (Throwable t) {
				Log.print(3, "Common superclass of " + type1 + " and " + type2 + " not found", t);
			}
			return OBJECT;
		}

		private String superName(String type) throws Exception {
			if (OBJECT.equals(type)) {
				return null;
			}
			ClassReader r = read(type);
			return r == null ? null : r.getSuperName();
		}

		private ClassReader read(String type) throws Exception {
			String resource = type + ".class";
			InputStream in = null;
			if (loader != null) {
				in = loader.getResourceAsStream(resource);
			}
			if (in == null) {
				in = ClassLoader.getSystemResourceAsStream(resource);
			}
			if (in == null) {
				return null;
			}
			try {
				return new ClassReader(in);
			} finally {
				in.close();
			}
		}
	}
}
