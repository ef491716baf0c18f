/*
 * Runs targets of an Ant build file from inside the program: init reads the build file (build.xml
 * in the base folder when none is named), setProperties hands in properties the targets use, and
 * runTarget runs one target, its output going to the log stream of the console.
 */
package com.telmezo.knombook.utils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

public class AntRunner {

	private Project project;

	public void init(String buildFile, String baseDir) throws Exception {
		project = new Project();
		project.setBaseDir(new File(baseDir));
		DefaultLogger logger = new DefaultLogger();
		logger.setOutputPrintStream(System.out);
		logger.setErrorPrintStream(System.err);
		logger.setMessageOutputLevel(Project.MSG_INFO);
		project.addBuildListener(logger);
		project.init();
		File file = buildFile == null ? new File(baseDir, "build.xml") : new File(buildFile);
		project.setUserProperty("ant.file", file.getAbsolutePath());
		ProjectHelper.configureProject(project, file);
	}

	public void setProperties(Map properties, boolean overwrite) {
		for (Iterator iter = properties.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			String name = entry.getKey().toString();
			String value = String.valueOf(entry.getValue());
			if (overwrite) {
				project.setUserProperty(name, value);
			} else {
				project.setNewProperty(name, value);
			}
		}
	}

	public void runTarget(String target) throws Exception {
		project.executeTarget(target);
	}
}
