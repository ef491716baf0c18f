/*
 * Class loader for the classes of one jar file, or of one folder of class files when the path
 * names a folder (or ends with a separator). Classes it does not hold come from the loader of
 * this class, so the loaded classes see the program's own classes.
 */
package com.telmezo.advisor.utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class JarClassLoader extends URLClassLoader {

	public JarClassLoader(String jarPath) {
		super(new URL[] { toURL(jarPath) }, JarClassLoader.class.getClassLoader());
	}

	public Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
		return super.loadClass(name, resolve);
	}

	private static URL toURL(String jarPath) {
		File file = new File(jarPath);
		try {
			if (file.isDirectory() || jarPath.endsWith("/") || jarPath.endsWith("\\")) {
				String folder = file.getAbsoluteFile().toURI().toString();
				return new URL(folder.endsWith("/") ? folder : folder + "/");
			}
			return file.getAbsoluteFile().toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Bad class path " + jarPath, e);
		}
	}
}
