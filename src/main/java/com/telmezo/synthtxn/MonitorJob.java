/*
 * Runs on each scheduler firing and starts every monitor that is due. It asks MonitorManager for
 * the configs due now and looks up a component for each. Components still busy from an earlier
 * firing are skipped. The rest share one start stamp and are launched one after another, with the
 * launches spread over roughly 30 seconds. Each launch returns at once because the component runs
 * its check on its own thread.
 */
package com.telmezo.synthtxn;

import com.telmezo.synthtxn.components.MonitorComponent;
import com.telmezo.synthtxn.domain.MonitorConfig;
import com.telmezo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class MonitorJob implements Job {

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		long start = System.currentTimeMillis();
		
		ArrayList<MonitorComponent> components = new ArrayList<MonitorComponent>();
		
		List<MonitorConfig> list = MonitorManager.getInstance().getNextExecutions();
		for ( MonitorConfig config : list ) {
			MonitorComponent monitor = MonitorManager.getInstance().getComponent(config);
			if ( !monitor.isRunning() ) {
				// Every component launched in this firing gets the same stamp, which later becomes
				// the result's lastExecuted and the base for its next execution time.
				monitor.setStart(start);
				components.add(monitor);
			} else {
				Log.info("Last job run not completed, skipping job: " + config.getName() + ", user: " + config.getUserId());
			}
		}
		
		if ( components.size() == 0 ) {
			return;
		}
		
		// Spreads the launches over 30 s using integer division: 4 components gives 7500 ms gaps,
		// and 7 gives 4285 ms. The sleep also follows the last launch.
		long sleepTime = (30*1000) / components.size();
		for ( MonitorComponent monitor : components ) {
			Log.debug("Starting job: " + monitor.getConfig().getName() + ", user: " + monitor.getConfig().getUserId());
			monitor.run();
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				// An interrupt during a gap stops the remaining components from being launched in
				// this firing.
				break;
			}
		}
	}
}
