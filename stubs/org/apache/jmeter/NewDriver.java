/*
 * Stand-in for the patched JMeter launcher the synthetic monitors load from
 * $APPLICARE_HOME/bin/jakarta-jmeter/bin/ApacheJMeter.jar (JMeterExecutor): stock JMeter's
 * NewDriver has no start(String[]) and nothing to ask whether the test has ended or to stop it.
 * start runs the real JMeter without GUI as a child process (so its System.exit and its libraries
 * stay out of the server's JVM): <jmeter.home>/bin/jmeter when that exists, else "jmeter" on the
 * PATH, with the arguments it is given (-n -t script -l log) and the results written as XML. Its
 * output goes to <jmeter.home>/bin/jmeter-run.log. stopTest ends that process. This class is
 * packed alone into that jar (see README).
 */
package org.apache.jmeter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewDriver
{
	public static TestRun start(String[] args) throws IOException
	{
		String home = System.getProperty("jmeter.home", ".");
		File jmeter = new File(home, "bin/jmeter");
		List<String> command = new ArrayList<String>();
		command.add(jmeter.canExecute() ? jmeter.getAbsolutePath() : "jmeter");
		command.addAll(Arrays.asList(args));
		command.add("-Jjmeter.save.saveservice.output_format=xml");
		ProcessBuilder builder = new ProcessBuilder(command);
		builder.redirectErrorStream(true);
		builder.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(home, "bin/jmeter-run.log")));
		return new TestRun(builder.start());
	}

	/**
	 * One JMeter run; it has ended when its process has.
	 */
	public static class TestRun
	{
		private final Process process;

		TestRun(Process process)
		{
			this.process = process;
		}

		public boolean isTestEnded()
		{
			return !process.isAlive();
		}

		public void stopTest()
		{
			process.destroy();
		}
	}
}
