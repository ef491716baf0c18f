/*
 * Scans a war, ear or jar archive and collects the dotted package names of the class files inside
 * it. findPackages opens the file and picks a scanner from its extension. An ear is walked for
 * nested jars and wars, and a war for jars under WEB-INF/lib and classes under WEB-INF/classes.
 * Each nested archive is read in place from the outer stream, and every class path goes through
 * addPackage into one set.
 */
package com.telmezo.dashboard.util;

import com.telmezo.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class PackageFinder{

	/**
	 * Filled by every process method and returned as it is, so repeated findPackages calls on one
	 * instance merge their results.
	 */
	private Set<String> packageNames;

	public PackageFinder(){
		packageNames = new HashSet<String>();
	}

	public Set<String> findPackages(String path){
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			InputStream in = null;
			try {
				in = new BufferedInputStream(new FileInputStream(file));
				// The extension match ignores case. A missing path or any other extension leaves
				// the set unchanged.
				if (path.toLowerCase().endsWith(".war"))
					processWar(in);
				else if (path.toLowerCase().endsWith(".ear"))
					processEar(in);
				else if (path.toLowerCase().endsWith(".jar"))
					processJar(in);
			} catch (FileNotFoundException e) {
				Log.printStacktrace(e);
			} finally{
				if(in != null)
					try {
						in.close();
					} catch (IOException e) {
					}
			}
		}
		return packageNames;
	}

	public void processEar(InputStream in){
		try{
			ZipInputStream zin = new ZipInputStream(in);
			ZipEntry entry;
			// getNextEntry positions zin at the entry's data, so a ZipInputStream wrapped around
			// it reads only that nested archive. The inner stream is never closed, which keeps zin
			// open for the next entry.
			while ((entry = zin.getNextEntry()) != null) {
				if(entry.getName().toLowerCase().endsWith(".jar"))
					processJar(zin);
				else if(entry.getName().toLowerCase().endsWith(".war"))
					processWar(zin);
			}
		}catch(Exception e){
			Log.printStacktrace(e);
		}
	}

	public void processWar(InputStream in){
		try{
			ZipInputStream zin = new ZipInputStream(in);
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				if(entry.getName().startsWith("WEB-INF/lib/") && entry.getName().toLowerCase().endsWith(".jar"))
					processJar(zin);
				else if(entry.getName().startsWith("WEB-INF/classes/") && entry.getName().toLowerCase().endsWith(".class"))
					addPackage(entry.getName().substring("WEB-INF/classes/".length(), entry.getName().length()));
			}
		}catch(Exception e){
			Log.printStacktrace(e);
		}
	}

	public void processJar(InputStream in){
		ZipInputStream zin = null;
		try{
			zin = new ZipInputStream(in);
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				if(entry.getName().endsWith(".class"))
					addPackage(entry.getName());
			}
		}catch(Exception e){
			Log.printStacktrace(e);
		}
	}

	private void addPackage(String cname){
		try{
			// Example: for com/acme/web/Foo.class the last slash precedes Foo, giving com/acme/web
			// and then com.acme.web.
			int lastInd = cname.lastIndexOf("/");
			if(lastInd == -1) // Default Package
				return;
			String name = cname.substring(0, lastInd);
			name = name.replaceAll("/", ".");
			packageNames.add(name);
		}catch(RuntimeException e){
			Log.printStacktrace(e);
		}

	}

	public static void main(String[] args) {
		PackageFinder finder = new PackageFinder();
		finder.findPackages("C:/Telmezo/Applicare/server/applicare.war");
	}
}
