/*
 * Rewrites jar, war and ear archives in memory so that selected class files pass through bytecode
 * transformation, then writes the result to a file. instrument(String, String) picks a processor
 * by file suffix. processEar hands nested archives to processWar or processJar, processWar handles
 * WEB-INF/classes and WEB-INF/lib, and processJar handles every class file. Every output archive
 * starts with the MARKER entry, and any processor that meets MARKER in its input returns null so
 * an archive is never instrumented twice. All calls share the static buf and config, so they must
 * not run concurrently; config is assigned only in main.
 */
package com.telmezo.profiling.util;

import com.telmezo.aop.agent.BytecodeTransformer;
import com.telmezo.aop.agent.Config;
import com.telmezo.aop.agent.Transformer;
import com.telmezo.aop.agent.aspects.Aspect;
import com.telmezo.aop.agent.aspects.CollectionsAspect;
import com.telmezo.aop.agent.aspects.TraceAspect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.apache.commons.io.IOUtils.closeQuietly;

public class StaticInstrument {

    /**
     * One read buffer for every processor. Nesting is safe in sequence because each entry is fully
     * drained into its own ByteArrayOutputStream before a nested processor reuses the buffer.
     */
    private static byte[] buf = new byte[10240];
    private static Config config = null;
    public static final String MARKER = "Applicare_Instrumented";

    /**
     * Fixed conversion of one war into a sibling file; it is also the only place config gets a
     * value, with verbosity 2.
     */
    public static void main(String[] args) {
	try {
	    config = new Config("verbosity=2");

	    String fileName = "E:/workspace/JPetStore-5.0/build/wars/jpetstore.war";
	    byte[] b = null;
	    // Only .jar and .war suffixes are handled here; any other suffix leaves b null.
	    if (fileName.endsWith(".jar"))
		b = processJar(new FileInputStream(fileName), false);
	    else if (fileName.endsWith(".war"))
		b = processWar(new FileInputStream(fileName));

	    FileOutputStream fout = new FileOutputStream(
		    "E:/workspace/JPetStore-5.0/build/wars/jpetstore1.war");
	    fout.write(b);
	    fout.close();

	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Return codes: 1 means output written, 0 means unsupported suffix, -1 means the archive
     * already carried MARKER, and -2 means an exception was printed.
     */
    public static int instrument(String fileName, String output) {
	InputStream fin = null;
	FileOutputStream fout = null;
	try {
	    byte[] b = null;

	    // Suffixes are compared in lower case; rt.jar is matched by its whole file name. rt.jar must
	    // be tested before .jar because it also ends with .jar, and it gets collections-only instrumentation.
	    if (new File(fileName).getName().equalsIgnoreCase("rt.jar"))
		b = processJar(fin = new FileInputStream(fileName), true);
	    else if (fileName.toLowerCase().endsWith(".jar"))
		b = processJar(fin = new FileInputStream(fileName), false);
	    else if (fileName.toLowerCase().endsWith(".war"))
		b = processWar(fin = new FileInputStream(fileName));
	    else if (fileName.toLowerCase().endsWith(".ear"))
		b = processEar(fin = new FileInputStream(fileName));
	    else {
		return 0;
	    }

	    if (b == null) {
		return -1;
	    }
	    fout = new FileOutputStream(output);
	    fout.write(b);
	    fout.close();
	    return 1;
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    closeQuietly(fin);
	    closeQuietly(fout);
	}
	return -2;
    }

    /**
     * The marker entry is written before any copied entry, so it always comes first in the output.
     */
    private static ZipOutputStream getZipOut(OutputStream out) throws Exception {
	ZipOutputStream zout = new ZipOutputStream(out);

	// add dummy entry to prevent double processing
	zout.putNextEntry(new ZipEntry(MARKER));
	zout.closeEntry();
	return zout;
    }

    /**
     * Directory entries are dropped. Any entry ending in .jar or .war is rewritten, and everything
     * else is copied byte for byte.
     */
    public static byte[] processEar(InputStream in) throws Exception {
	ZipInputStream zin = null;
	ZipOutputStream zout = null;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	zout = getZipOut(out);

	zin = new ZipInputStream(in);
	ZipEntry entry = null;
	while ((entry = zin.getNextEntry()) != null) {
	    if (entry.isDirectory())
		continue;
	    // Returning here abandons the partly built output, and instrument(String, String) maps the
	    // null to -1.
	    if (entry.getName().equals(MARKER))
		return null;

	    // Only the name is carried over, so timestamps, comments and extra fields of the source
	    // entry are not kept.
	    zout.putNextEntry(new ZipEntry(entry.getName()));

	    ByteArrayOutputStream bout = new ByteArrayOutputStream();
	    int len;
	    while ((len = zin.read(buf)) > 0) {
		bout.write(buf, 0, len);
	    }

	    byte[] modified = null;
	    if (entry.getName().endsWith(".jar")) {
		modified = processJar(new ByteArrayInputStream(bout.toByteArray()),
			false);
	    } else if (entry.getName().endsWith(".war")) {
		modified = processWar(new ByteArrayInputStream(bout.toByteArray()));
	    }

	    // A null result covers entries that were not transformed as well as nested archives that
	    // already held MARKER; both keep their original bytes.
	    if (modified == null) {
		zout.write(bout.toByteArray());
	    } else
		zout.write(modified);

	    zout.closeEntry();
	    zin.closeEntry();
	}
	zout.close();
	return out.toByteArray();
    }

    public static byte[] processWar(InputStream in) throws Exception {

	ZipInputStream zin = null;
	ZipOutputStream zout = null;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	zout = getZipOut(out);

	zin = new ZipInputStream(in);
	ZipEntry entry = null;
	while ((entry = zin.getNextEntry()) != null) {
	    if (entry.isDirectory())
		continue;
	    if (entry.getName().equals(MARKER))
		return null;

	    zout.putNextEntry(new ZipEntry(entry.getName()));

	    ByteArrayOutputStream bout = new ByteArrayOutputStream();
	    int len;
	    while ((len = zin.read(buf)) > 0) {
		bout.write(buf, 0, len);
	    }

	    byte[] modified = null;
	    // 16 is the length of "WEB-INF/classes/" and 6 the length of ".class". For example,
	    // "WEB-INF/classes/com/x/Foo.class" gives "com/x/Foo", then "com.x.Foo".
	    if (entry.getName().endsWith(".class")
		    && entry.getName().startsWith("WEB-INF/classes/")) {
		String className = entry.getName().substring(16,
			entry.getName().length() - 6);
		className = className.replace('/', '.');
		modified = instrument(bout.toByteArray(), className);
	    }

	    // Nested libraries always get full trace instrumentation; other files such as pages or
	    // descriptors are copied unchanged.
	    if (entry.getName().endsWith(".jar")
		    && entry.getName().startsWith("WEB-INF/lib/")) {
		modified = processJar(new ByteArrayInputStream(bout.toByteArray()),
			false);
	    }

	    if (modified == null) {
		zout.write(bout.toByteArray());
	    } else
		zout.write(modified);

	    zout.closeEntry();
	    zin.closeEntry();
	}
	zout.close();

	return out.toByteArray();
    }

    public static byte[] processJar(InputStream in, boolean onlyCollections)
	    throws Exception {

	ZipInputStream zin = null;
	ZipOutputStream zout = null;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	zout = getZipOut(out);

	zin = new ZipInputStream(in);
	ZipEntry entry = null;
	while ((entry = zin.getNextEntry()) != null) {
	    if (entry.isDirectory())
		continue;
	    if (entry.getName().equals(MARKER))
		return null;

	    zout.putNextEntry(new ZipEntry(entry.getName()));

	    ByteArrayOutputStream bout = new ByteArrayOutputStream();
	    int len;
	    while ((len = zin.read(buf)) > 0) {
		bout.write(buf, 0, len);
	    }

	    byte[] modified = null;
	    if (entry.getName().endsWith(".class")) {
		// For example, "java/util/ArrayList.class" becomes "java.util.ArrayList", which is the
		// name matched by the filters.
		String className = entry.getName().substring(0,
			entry.getName().length() - 6);
		className = className.replace('/', '.');
		modified = onlyCollections ? instrumentWithCollections(
			bout.toByteArray(), className) : instrument(
			bout.toByteArray(), className);
	    }

	    if (modified == null) {
		zout.write(bout.toByteArray());
	    } else
		zout.write(modified);

	    zout.closeEntry();
	    zin.closeEntry();
	}
	zout.close();

	return out.toByteArray();
    }

    /**
     * Returns null when TraceAspect.canProfile refuses the class or Transformer.rejectByDefault
     * rejects it, and the caller then copies the original bytes.
     */
    public static byte[] instrument(byte[] bytecode, String name) {
	TraceAspect t = new TraceAspect(null);
	byte[] modified = null;
	if (t.canProfile(name) && !Transformer.rejectByDefault(name)) {
	    modified = BytecodeTransformer.transformMethodAsNeeded(bytecode,
		    config, new Aspect[] { t });
	}
	return modified;
    }

    /*
     * Only java List/Map classes are instrumented here
     */
    public static byte[] instrumentWithCollections(byte[] bytecode, String name) {
	CollectionsAspect c = new CollectionsAspect(null);
	byte[] modified = null;
	// matches needs the whole name to fit, and the dot is a regex wildcard. "java.util.ArrayList"
	// and "java.util.concurrent.ConcurrentHashMap" pass, "javax.swing.JList" also passes, and
	// "java.util.Hashtable" does not.
	boolean isCollection = name.matches("java.+List")
		|| name.matches("java.+Map");
	if (isCollection) {
	    modified = BytecodeTransformer.transformMethodAsNeeded(bytecode,
		    config, new Aspect[] { c });
	}
	return modified;
    }


}
