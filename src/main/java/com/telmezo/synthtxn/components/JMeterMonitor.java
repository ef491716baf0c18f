/*
 * Runs the config's settings as a JMeter script. It borrows an executor from a pool, writes the
 * script and a log target as temp files under APPLICARE_HOME/tmp, and runs the script. It then
 * takes the total time and any errors from the log. No errors means success; otherwise the first
 * error's label and message become the failure message. Empty output is treated as a run that did
 * not finish. The executor is released and both temp files are deleted in a finally.
 */
package com.telmezo.synthtxn.components;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.jmeter.JMeterExecutor;
import com.telmezo.jmeter.JMeterExecutorManager;
import com.telmezo.jmeter.JMeterParser;
import com.telmezo.synthtxn.domain.JMeterError;
import com.telmezo.synthtxn.domain.MonitorConfig;
import com.telmezo.synthtxn.domain.MonitorResult;
import com.telmezo.utils.FileUtil;
import com.telmezo.utils.Log;

import java.io.File;
import java.util.List;

public class JMeterMonitor extends MonitorComponent {

	public JMeterMonitor(MonitorConfig config) {
		super(config);
	}

	@Override
	protected MonitorResult execute() {
		JMeterExecutor executor = null;
		
		MonitorResult result = new MonitorResult();
		try {
			// If borrowing throws, the outer catch returns a FAILED result.
			executor = JMeterExecutorManager.getInstance().borrow();
			
			Log.debug("Start Jmeter Monitor for Name: " + config.getName());
			
			File tmpDir = new File(ApplicareProperties.APPLICARE_HOME + "/tmp");
			if ( !tmpDir.exists() ) {
				// Creates only the last directory level; createTempFile needs the directory to
				// exist.
				tmpDir.mkdir();
			}

			File jmx = null;
			File log = null;
			try {
				// the prefix must be 3 characters at least, whatever the monitor's name
				jmx = File.createTempFile("jmx" + config.getName(), ".jmx", tmpDir);
				log = File.createTempFile("jmx" + config.getName(), ".xml",
						tmpDir);

				FileUtil.writeContents(jmx.getAbsolutePath(), config.getSettings());
				executor.runScript(jmx.getAbsolutePath(), log.getAbsolutePath());

				String output = FileUtil.getContents(log.getAbsolutePath());
				result.setOutput(output);
				
				// A null or whitespace-only log counts as not completed, not as success.
				if ( output != null && output.trim().length() > 0 ) {
					JMeterParser parser = new JMeterParser(output);
					
					result.setExecutionTime(parser.getTotalTime());
					
					List<JMeterError> errors = parser.getErrors();
					if ( errors.size() == 0 ) {
						result.setResult(MonitorResult.SUCCESS);						
					} else {
						result.setResult(MonitorResult.FAILED);
						// Only the first of several errors is reported.
						result.setMessage(errors.get(0).getLabel() + " : " + errors.get(0).getMessage());
					}
				} else {
					result.setResult(MonitorResult.FAILED);
					result.setMessage("Script execution failed to complete in a timely manner");
				}
			} finally {
				if ( executor != null ) {
					JMeterExecutorManager.getInstance().release(executor);
				}
				if ( jmx != null ) {
					jmx.delete();
				}
				if ( log != null ) {
					log.delete();
				}
			}
		} catch(Throwable e) {
			Log.error("Error running jmeter script: " + config.getName(), e);
			result.setResult(MonitorResult.FAILED);
			result.setMessage(e.getMessage());
		}
		
		return result;
	}
}
