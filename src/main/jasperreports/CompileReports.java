/*
 * Build step (run by the pom at process-classes, not part of the application): compiles every
 * report template <src>/**.jrxml into <dest>/**.jasper at the same relative path, so that
 * com/telmezo/reports/report/<name>.jasper is on the class path. It is run with the compile class
 * path as its own class path, which the JDK compiler of JasperReports then uses for the report
 * expressions.
 */
import java.io.File;

import net.sf.jasperreports.engine.JasperCompileManager;

public class CompileReports {
	public static void main(String[] args) throws Exception {
		File src = new File(args[0]);
		File dest = new File(args[1]);
		compile(src, dest);
	}

	private static void compile(File dir, File dest) throws Exception {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory()) {
				compile(f, new File(dest, f.getName()));
			} else if (f.getName().endsWith(".jrxml")) {
				File out = new File(dest, f.getName().substring(0, f.getName().length() - 6) + ".jasper");
				if (out.exists() && out.lastModified() >= f.lastModified())
					continue;
				dest.mkdirs();
				System.out.println("Compiling report " + f.getPath());
				JasperCompileManager.compileReportToFile(f.getPath(), out.getPath());
			}
		}
	}
}
