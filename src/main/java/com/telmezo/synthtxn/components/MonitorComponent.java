/*
 * Base of every monitor type. run() ensures only one execution of a component is in progress at a
 * time. It runs the subclass's execute() on a new thread and adds the start stamp and config
 * fields to the result. It applies the SLA check and passes the result to
 * MonitorManager.addResult. MonitorJob calls setStart and checks isRunning before calling run.
 */
package com.telmezo.synthtxn.components;

import com.telmezo.synthtxn.MonitorManager;
import com.telmezo.synthtxn.domain.MonitorConfig;
import com.telmezo.synthtxn.domain.MonitorResult;
import com.telmezo.utils.Log;

public abstract class MonitorComponent {
	
	/**
	 * The lock makes the check and set of running one step; volatile lets isRunning see the
	 * current value from other threads.
	 */
	private Object lock = new Object();
	private volatile boolean running = false;
	/**
	 * Set by setStart before run; becomes the result's lastExecuted.
	 */
	private long start;
	
	protected MonitorConfig config;
	public MonitorComponent(MonitorConfig config) {
		this.config = config;
	}
	
 	public MonitorConfig getConfig() {
		return config;
	}

	public void setConfig(MonitorConfig config) {
		this.config = config;
	}

	public final void run() {
		synchronized(lock) {
			if ( running ) {
				Log.debug("Another job instance is still running and skipping this run");
				return;
			}
			
			running = true;
		}
		
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					MonitorResult result = execute();
					result.setLastExecuted(start);
					result.setCid(config.getId());
					result.setGroup(config.getGroup());
					result.setName(config.getName());
					// The SLA counts as met unless a non-failed run exceeds a positive slaMax.
					// With slaMax 2000 and executionTime 2500, it is marked not met and the
					// message is replaced. A slaMax of 0 or less disables the check.
					result.setMeetsSla(true);

					if ( result.getResult() != MonitorResult.FAILED ) {
						if ( config.getSlaMax() > 0 && result.getExecutionTime() > config.getSlaMax() ) {
							result.setMeetsSla(false);
							result.setMessage("Failed to meet transaction SLA");
						}
					}

					MonitorManager.getInstance().addResult(result, config);
				} finally {
					// Clearing the flag in finally means an exception from execute or addResult
					// cannot leave the component skipped forever, though no result is stored for
					// that run.
					running = false;
				}
			}
		});

		// Returns as soon as the thread starts, without waiting for the check to finish.
		t.start();
	}
	
	public boolean isRunning() {
		return running;
	} 
	
	public void setStart(long start) {
		this.start = start;
	}
	
	protected abstract MonitorResult execute();
}
