/*
 * Runs JMeter test scripts in non-GUI mode through a class loader built over ApacheJMeter.jar
 * under APPLICARE_HOME. runScript calls JMeter's NewDriver.start by reflection on a new thread and
 * polls the returned object's isTestEnded every 100 ms. The calling thread blocks on join until
 * that thread finishes. A run that times out is stopped through the object's stopTest, and
 * isValid is cleared and never set back to true.
 * main is a manual harness that loops over a fixed script.
 */
package com.telmezo.jmeter;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.synthtxn.domain.JMeterError;
import com.telmezo.utils.FileUtil;
import com.telmezo.utils.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class JMeterExecutor {

	/**
	 * Stays null if building the URL throws. runScript's loadClass then fails inside its own
	 * catch, and the run prints a stack trace and clears isValid.
	 */
	private DynamicClassLoader loader;
	
	public boolean isValid = true;

	public JMeterExecutor() {
		try {
			File f = new File(ApplicareProperties.APPLICARE_HOME + "/bin/jakarta-jmeter/bin/ApacheJMeter.jar");
			Log.info("JMeter jar: "+f.getAbsolutePath());
			
			// A missing jar is only logged; the loader is still built over the path.
			if(!f.exists()) {
				Log.error("JMeter jars not found...");
			}
						
			loader = new DynamicClassLoader(new URL[] {f.toURI().toURL()});
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
		
	public void runScript(final String script, final String log) throws Exception {
		Thread t = new Thread(new Runnable() {
			public void run() {
				String jmeterHome = ApplicareProperties.APPLICARE_HOME + "/bin/jakarta-jmeter";
				// System properties are JVM-wide, so concurrent runs share these values.
				System.setProperty("jmeter.home", jmeterHome);
				System.setProperty("file_format.testlog", "2.0");
				
				// -n selects non-GUI mode, -t names the test plan, and -l names the results log.
				ArrayList<String> args = new ArrayList<String>();
				args.add("-n");
				args.add("-t");
				args.add(script);
				args.add("-l");
				args.add(log);
				
				// JMeter's own class lookups go through the context loader, so it must point at
				// the jar before start runs.
				Thread.currentThread().setContextClassLoader(loader);
				
				try {
					Class initialClass = loader.loadClass("org.apache.jmeter.NewDriver");
					// new String[0].getClass() selects the start(String[]) overload.
					Method startup = initialClass.getMethod("start", new String[0].getClass());
					startup.setAccessible(true);
					Object meter = startup.invoke(null, new Object[] { args.toArray(new String[0]) });
					
					// timeout counts 100 ms polls, so 3000 polls gives about 300 seconds before
					// giving up.
					int count = 0;
					int timeout = 3000;
					Method ended = meter.getClass().getMethod("isTestEnded");

					// Poll every 100 ms until the test ends or the timeout is reached
					while(true) {
						try { Thread.sleep(100); } catch(InterruptedException ie) {}
						
						// This exception is caught below and only printed, so runScript still
						// returns normally. Callers must check isValid to detect a timeout.
						if(++count > timeout) {
							isValid = false;
							meter.getClass().getMethod("stopTest").invoke(meter);
							throw new Exception("Timeout: Jmeter script failed to finish in a timely manner");
						}
						
						ended.setAccessible(true);
						boolean isEnded = (Boolean) ended.invoke(meter);
						
						if(isEnded) {
							break;					
						} 
					}
					// Keeps the thread alive three more seconds after the end is reported, and
					// join waits for this too.
					Thread.sleep(3000);
					
				} catch(Exception e) {
					isValid = false;
					e.printStackTrace();
				}
			}
		});
		
		t.start();
		// join makes runScript blocking. Failures inside the thread never reach the caller, so its
		// throws clause only carries join's InterruptedException.
		t.join();
		t = null;
	}
	
	/**
	 * One thread loops forever: it runs the script, parses the result log with JMeterParser,
	 * prints the error count and deletes the log. Any exception exits the JVM.
	 */
	public static void main(String[] args) { 
		for(int i=0; i<1; i++) {
			final JMeterExecutor executor = new JMeterExecutor();
			Thread t = new Thread(new Runnable() {
				public void run() {
					int i = 0;
					while(true) {		
						File script = null;
						File log = null;
						try {
							i++;
							
							script = new File("C:/Telmezo/JPetstore/jakarta-jmeter-2.3.2/bin/UEM-BTM.jmx");
							log = File.createTempFile("test", ".xml",new File("e:/"));
							
							executor.runScript(script.getAbsolutePath(), log.getAbsolutePath());
							
							String output = FileUtil.getContents(log.getAbsolutePath());
							JMeterParser parser = new JMeterParser(output);
							List<JMeterError> errors = parser.getErrors();
							System.out.println(errors.size());
						} catch(Exception e) {
							e.printStackTrace();
							System.exit(0);
						} finally {
							// executor is final and never null here, so release runs after every
							// iteration while the same executor is reused.
							if(executor != null)
								JMeterExecutorManager.getInstance().release(executor);
							
							if(log != null)
								log.delete();
						}
					}
				}
			});
			t.start();
		}
	}
}
