/*
 * Servlet context listener that registers the daily job activating ignore entries. On startup it
 * launches a background thread that waits ten seconds, then gets the shared Quartz scheduler from
 * ApplicareSchedulers and starts it. The thread then replaces any existing IntelliCheckIgnoreJob
 * with a fresh one bound to a cron trigger. On shutdown the listener stops that scheduler. The
 * static sched field is written both by the background thread and by contextDestroyed.
 */
package com.telmezo.detection;

import com.telmezo.reports.scheduler.ApplicareSchedulers;
import com.telmezo.utils.Log;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;

public class IntellicheckIgnoreListener implements ServletContextListener {

	  static       Scheduler    sched = null;
	  
	  public IntellicheckIgnoreListener(){
		  
	  }
	  
	  public void contextInitialized( ServletContextEvent sce )
	  {
		  
		 // Running the work on its own thread lets contextInitialized return at once, instead of
		 // blocking web application startup for the ten-second delay.
		 final 	Runnable runner = new Runnable() {
		    public void run() {
		    	 // delay our execution for 10 seconds
		        try
		        {
		            Thread.sleep( 10000 );
		          }
		          catch ( InterruptedException e ){}
		          
		          // An interrupted sleep is ignored, so scheduling simply goes ahead early. If
		          // getting the scheduler fails, sched may stay null, and the scheduling block
		          // below then throws and is logged.
		          try
				    {
		        	  ApplicareSchedulers applicareSchedulers = ApplicareSchedulers.getInstance();
		              sched     = applicareSchedulers.getApplicareQuartzScheduler();
				    	try
				    	{
				    	  if ( !sched.isStarted() )sched.start();
				    	}
				    	catch ( SchedulerException e )
				    	{
				    	  // Wrapping the SchedulerException lets the outer catch log it, and the
				    	  // start message below is skipped.
				    	  throw new RuntimeException( e );
				    	}
				      
				    	Log.logMessage( "Scheduler was started...");
				    }
		            catch ( Exception se )
				    {
				      Log.logMessage( "Exception while getting the Scheduler object " 
				                    + "from StdSchedulerFactory :" + "IntelliCheckIgnore Scheduler can't proceed" 
				                    + se.getMessage(), Log.FATAL );
				      se.printStackTrace();
				    }
		          
		          
		          
		          
		          try
				    {
		        	  // every day at 10:15
		        	  String cronExpression = "0 15 10 * * ? *";
		        	    JobDetail job = new JobDetail( "IntelliCheckIgnoreJob",
				                                     "groupe",IntelliCheckIgnoreActiveJob.class);
				 
					    CronTrigger ctr = new CronTrigger("IntelliCheckIgnoreTrigger", 
					                                      "DEFAULT");
					    
					      ctr.setCronExpression( cronExpression );
					    
					      
					     
						    // IntelliCheckIgnoreActiveJob looks for this key and does nothing
						    // without it.
						    job.getJobDataMap().put( "IntelliCheck", "IntelliCheck" );

						    
					   
					    // Deleting first lets a redeploy reschedule cleanly, since scheduleJob
					    // rejects a job whose name and group already exist.
					    sched.deleteJob( "IntelliCheckIgnoreJob", "groupe" );
					    sched.scheduleJob(job, ctr);
				     
				    
				    }
				    catch ( Exception e )
				    {
				    	Log.logMessage( "Exception while scheduling job :" + "IntelliCheckIgnore Scheduler can\ufffdt schedule job.:" + e.getMessage(), Log.FATAL );
				    	Log.logMessage("Exception while scheduling job in IntellicheckIgnoreListener.java :" + "IntelliCheckIgnore Scheduler can\ufffdt schedule job.:" + e.getMessage(), Log.DEBUG );
				    	e.printStackTrace();
				    }
					  
		    }
		  };
		  Thread thread = new Thread(runner);
		  
		  thread.start();
	  }

	  
	  public void contextDestroyed( ServletContextEvent sce )
	  {
		  ApplicareSchedulers applicareSchedulers = ApplicareSchedulers.getInstance();
	      sched     = applicareSchedulers.getApplicareQuartzScheduler();
	      
	     
	     try
	     {
	       // This stops the whole scheduler returned by ApplicareSchedulers, so any other jobs it
	       // runs stop as well.
	       sched.shutdown(); 
	     }
	     catch ( SchedulerException ex )
	     {
	         Log.logMessage( "Error stopping Quartz" 
	                       + ex.getMessage(), Log.FATAL );
	     }
	  }

}
