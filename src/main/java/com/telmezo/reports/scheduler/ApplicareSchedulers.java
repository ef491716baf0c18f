/*
 * Holds two in-memory Quartz schedulers behind one instance created when the class loads. The
 * report scheduler has ten worker threads and is created at startup only when the server runtime
 * reports admin mode. The general scheduler has two worker threads and is always created. Each is
 * built from an explicit Properties set, gets its own scheduler, trigger and job listeners, and is
 * started before the constructor returns. Callers go through getInstance and then fetch a
 * scheduler. The report scheduler can be rebuilt when it is absent or shut down, or stopped under
 * the instance lock.
 */
package com.telmezo.reports.scheduler;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.reports.mailauto.ApplicareQuartzSchedulerJobListener;
import com.telmezo.reports.mailauto.ApplicareQuartzSchedulerListener;
import com.telmezo.reports.mailauto.ApplicareQuartzSchedulerTriggerListener;
import com.telmezo.reports.mailauto.ApplicareReportQuartzSchedulerJobListener;
import com.telmezo.reports.mailauto.ApplicareReportQuartzSchedulerListener;
import com.telmezo.reports.mailauto.ApplicareReportQuartzSchedulerTriggerListener;
import com.telmezo.utils.Log;

import java.util.Properties;

import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerListener;
import org.quartz.impl.StdSchedulerFactory;

public class ApplicareSchedulers {

	/**
	 * Set once by the static initializer. It stays null if construction throws, and getInstance
	 * then returns null.
	 */
	private static ApplicareSchedulers _instance;
	/**
	 * On a non-admin server this is null until a rebuild method creates it. Each rebuild replaces
	 * the reference with a new scheduler.
	 */
	private Scheduler applicareReportQuartzScheduler;
	private Scheduler applicareQuartzScheduler;

	static{
	// Any exception from construction, including one from the runtime service, is logged and
	// swallowed here, so loading the class itself does not fail.
	try {
		_instance = new ApplicareSchedulers();
		} 
	catch (Exception se) 
		{
		Log.logMessage("ApplicareSchedulers Exception" + se.getMessage());
		se.printStackTrace();
		}	
	}
	
	private ApplicareSchedulers()
	{
		if(ServerRuntimeService.getInstance().isAdmin()){    // the report scheduler is only started when running on the admin server
			initializeApplicareReportQuartzScheduler();
		}
		// Built on every server, and after the report scheduler when that one applies.
		initializeApplicareQuartzScheduler();
	}
	
	public static ApplicareSchedulers getInstance()
	{
		return _instance;
	}


	/**
	 * Returns true only when this call took a live scheduler down. A null scheduler, one already
	 * shut down, or a SchedulerException all give false. The field still points at the stopped
	 * instance, so a later getApplicareRunningReportQuartzScheduler call sees isShutdown and
	 * builds a new one.
	 */
	public boolean shutdownApplicareRunningReportQuartzScheduler(){
		boolean shutdownStatus = false;
		synchronized (this) {
			Scheduler sched = this.applicareReportQuartzScheduler;
			if(sched!=null){
				try{
					if(!sched.isShutdown()){
						sched.shutdown();
						shutdownStatus = true;
					}
				}
				catch(SchedulerException e){
					// The same message is logged at both level 4 and level 0.
					Log.logMessage("Exception while trying to shutdown scheduler :"+e.getMessage(),Log.FATAL);
					Log.logMessage("Exception while trying to shutdown scheduler :"+e.getMessage(),Log.DEBUG);
					e.printStackTrace();				
				}
			}
		}
		return shutdownStatus;
	}
	
	/**
	 * Sorts the report scheduler into one of three states and repairs it before returning it. When
	 * it is null or shut down, a new one is built. When it is in standby, start is called on the
	 * existing instance. When it is running, it is left alone. For example, on a non-admin server
	 * the field starts null, so the first call here creates and starts the report scheduler. If
	 * the state check throws, no flag is set and the current field is returned unchanged.
	 */
	public Scheduler getApplicareRunningReportQuartzScheduler(){
		Scheduler sched;
		boolean schedularFlag = false;
		boolean schedulerPassed = false;	
		boolean schedulerRunning = false;
		synchronized (this) {
			sched = this.applicareReportQuartzScheduler;
			if(sched!=null){
				try{
					if(sched.isShutdown()){
						schedularFlag=true;
						Log.logMessage("Scheduler is in Shutdown state ="+schedularFlag,Log.DEBUG);
					}else if(sched.isInStandbyMode()){
						schedulerPassed=true;
						Log.logMessage("Scheduler is in Passed state ="+schedulerPassed,Log.DEBUG);
					}else{
						schedulerRunning=true;
						Log.logMessage("Scheduler is in Running state ="+schedulerRunning,Log.DEBUG);
					}
				}
				catch(SchedulerException e){
					Log.logMessage("Exception while checking whether scheduler is running or not:"+e.getMessage(),Log.DEBUG);
					e.printStackTrace();				
				}catch (Exception e) {
					Log.logMessage("Exception while checking whether scheduler is running or not:"+e.getMessage(),Log.DEBUG);
					e.printStackTrace();
				}
			}else{
				schedularFlag = true;
			}
			if(schedularFlag){
				initializeApplicareReportQuartzScheduler();
			}
			if(schedulerPassed){
				try{
					sched.start();
				}catch (SchedulerException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Reads the field again rather than returning sched, because the rebuild branch may have
		// replaced it.
		return this.applicareReportQuartzScheduler;
	}
	
	public Scheduler getApplicareReportQuartzScheduler() {
		return this.applicareReportQuartzScheduler;
	}
	
	public Scheduler getApplicareQuartzScheduler() {
		return this.applicareQuartzScheduler;
	}
	
	
	
	/**
	 * With RAMJobStore, jobs and triggers live only in memory, so a rebuilt scheduler starts with
	 * nothing scheduled. The threadCount of 10 caps concurrent report jobs at ten. A trigger that
	 * fires more than 60000 ms late counts as misfired. Exceptions are printed but not rethrown,
	 * so the field may be left unchanged, or may hold a scheduler that was created but never
	 * started.
	 */
	private void initializeApplicareReportQuartzScheduler(){
		try{
	    Properties props = new Properties();
	    props.setProperty("org.quartz.scheduler.instanceName", "ApplicareReportQuartzScheduler");
	    props.setProperty("org.quartz.Scheduler.rmi.export", "false");
	    props.setProperty("org.quartz.Scheduler.rmi.proxy", "false");
	    props.setProperty("org.quartz.Scheduler.wrapJobExecutionInUserTransaction", "false");
	    props.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
	    props.setProperty("org.quartz.threadPool.threadCount", "10");
	    props.setProperty("org.quartz.threadPool.threadPriority", "5");
	    props.setProperty("org.quartz.threadPool.threadsInheritContextClassLoaderOfInitializingThread", "true");
	    props.setProperty("org.quartz.jobStore.misfireThreshold", "60000");
	    props.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
	    
		StdSchedulerFactory sf = new StdSchedulerFactory(props);
		applicareReportQuartzScheduler = sf.getScheduler();				
		applicareReportQuartzScheduler.addSchedulerListener(new ApplicareReportQuartzSchedulerListener());
		TriggerListener triggerListener = new ApplicareReportQuartzSchedulerTriggerListener();
		applicareReportQuartzScheduler.addGlobalTriggerListener(triggerListener);
		JobListener jobListener = new ApplicareReportQuartzSchedulerJobListener();
		applicareReportQuartzScheduler.addGlobalJobListener(jobListener);
		
		// Calls start only if this scheduler has not already been started.
		if(!applicareReportQuartzScheduler.isStarted())
		{
			applicareReportQuartzScheduler.start();
		}
		}
		catch(SchedulerException e)
		{
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds whatever the current scheduler's state, unlike
	 * getApplicareRunningReportQuartzScheduler, and returns the new field value.
	 */
	public Scheduler restartApplicareReportQuartzScheduler() {	
		synchronized (this) {
			shutdownApplicareRunningReportQuartzScheduler();
			initializeApplicareReportQuartzScheduler();
			return this.applicareReportQuartzScheduler;
		}
	}
	
	/**
	 * Set up the same way as the report scheduler, but with two worker threads and its own
	 * listener classes, so at most two of its jobs run at once.
	 */
	private void initializeApplicareQuartzScheduler(){
		try{
	    Properties props = new Properties();
	    props.setProperty("org.quartz.scheduler.instanceName", "ApplicareQuartzScheduler");
	    props.setProperty("org.quartz.Scheduler.rmi.export", "false");
	    props.setProperty("org.quartz.Scheduler.rmi.proxy", "false");
	    props.setProperty("org.quartz.Scheduler.wrapJobExecutionInUserTransaction", "false");
	    props.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
	    props.setProperty("org.quartz.threadPool.threadCount", "2");
	    props.setProperty("org.quartz.threadPool.threadPriority", "5");
	    props.setProperty("org.quartz.threadPool.threadsInheritContextClassLoaderOfInitializingThread", "true");
	    props.setProperty("org.quartz.jobStore.misfireThreshold", "60000");
	    props.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
	    
		StdSchedulerFactory sf = new StdSchedulerFactory(props);
        sf.initialize(props);
		applicareQuartzScheduler = sf.getScheduler();				
		applicareQuartzScheduler.addSchedulerListener(new ApplicareQuartzSchedulerListener());
		TriggerListener triggerListener = new ApplicareQuartzSchedulerTriggerListener();
		applicareQuartzScheduler.addGlobalTriggerListener(triggerListener);
		JobListener jobListener = new ApplicareQuartzSchedulerJobListener();
		applicareQuartzScheduler.addGlobalJobListener(jobListener);
		
		if(!applicareQuartzScheduler.isStarted())
		{
			applicareQuartzScheduler.start();
		}
		}
		catch(SchedulerException e)
		{
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
