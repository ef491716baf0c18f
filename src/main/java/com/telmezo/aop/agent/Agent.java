/*
 * Entry point of the Java agent (-javaagent:<agent jar>[=options], Premain-Class). premain reads
 * the options and files into a Config before anything reads Config.threshold, publishes the config
 * and the Instrumentation, registers the profiling types, parses aop.xml into the aspect list,
 * installs the Transformer and starts the IntelliTrace history thread. startNewSession re-reads
 * aop.xml after a redeploy and queues the loaded classes for redefinition on the transformer
 * thread; without an attached agent (the admin server) it does nothing.
 */
package com.telmezo.aop.agent;

import com.telmezo.aop.agent.aspects.Aspect;
import com.telmezo.aop.shared.ApplicareAopManager;
import com.telmezo.aop.shared.IntelliTraceHistoryManager;

import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.util.List;

public class Agent {

	/**
	 * The agent's configuration; null in a JVM started without the agent.
	 */
	public static Config config;

	static Instrumentation inst;

	/**
	 * Set by the shutdown hook; the transformer and collector threads stop on it.
	 */
	public static volatile boolean beingShutdown = false;

	/**
	 * Serializes class transformation.
	 */
	static final Object globalLock = new Object();

	public static void premain(String agentArgs, Instrumentation instrumentation) {
		// Config must exist before Transformer is loaded: Transformer copies Config.threshold when
		// it is initialized.
		Config c = new Config(agentArgs);
		config = c;
		inst = instrumentation;
		// The types are registered before parseRules switches them on.
		ApplicareAopManager.getInstance().registerAspects();
		c.parseRules();
		inst.addTransformer(new Transformer(c));
		IntelliTraceHistoryManager.getInstance().start();
		Runtime.getRuntime().addShutdownHook(new Thread("AP_SHUTDOWN") {
			@Override
			public void run() {
				beingShutdown = true;
				Log.closeLogFile();
			}
		});
		Log.print(0, "Applicare agent started on server " + Config.getServerName() + " with " + c.getAspects().size()
				+ " aspect(s)");
	}

	/**
	 * Re-reads the aspect configuration; when the aspects changed, every loaded class that has a
	 * backup is queued for redefinition, and the callback hears of each one as it is handled.
	 */
	public static void startNewSession(Transformer.Callback callback) throws IOException {
		if (config == null || inst == null) {
			Log.print(1, "No agent attached, aspects are not reloaded");
			return;
		}
		config.parseRules();
		if (!config.aspectsChanged()) {
			Log.print(1, "Aspects unchanged, no classes to reload");
			return;
		}
		int n = 0;
		for (Class<?> c : inst.getAllLoadedClasses()) {
			ClassLoader loader = c.getClassLoader();
			if (loader == null || c.isArray() || !inst.isModifiableClass(c)) {
				continue;
			}
			String name = c.getName();
			if (Transformer.rejectByDefault(name) || !ClassUtil.existInCache(name, loader)) {
				continue;
			}
			Transformer.scheduleRedefine(loader, name, callback);
			n++;
		}
		Log.print(1, "New aspect session: " + n + " classes scheduled");
	}

	/**
	 * A class must be redefined when one of the current aspects applies to it, or when one of the
	 * aspects before the last parse applied to it (so its advice is removed or renewed).
	 */
	static boolean mustRedefineClass(Class<?> c, ClassLoader loader) {
		byte[] bytes = ClassUtil.loadClassBackup(c);
		if (bytes == null) {
			return false;
		}
		return appliesTo(config.getAspects(), c, bytes, loader) || appliesTo(config.getLastAspects(), c, bytes, loader);
	}

	private static boolean appliesTo(List<Aspect> aspects, Class<?> c, byte[] bytes, ClassLoader loader) {
		for (Aspect aspect : aspects) {
			try {
				if (aspect.canProfile(c, bytes, loader, config.getAopConfig())) {
					return true;
				}
			} catch (Throwable t) {
				Log.print(2, "Aspect check failed for " + c.getName(), t);
			}
		}
		return false;
	}
}
