/*
 * Gets the running-report Quartz scheduler from ApplicareSchedulers on a background thread after a
 * ten-second pause, and stores it as the "scheduler" servlet context attribute. It then reads
 * every row of reports_scheduler and registers one cron-triggered DumbJob per report. The worker
 * thread keeps its connection, statements and result sets in instance fields so that its finally
 * block can close whichever of them were opened. contextDestroyed later shuts down the same
 * scheduler through ApplicareSchedulers.
 */
package com.telmezo.reports.mailauto;

import com.telmezo.reports.scheduler.ApplicareSchedulers;
import com.telmezo.utils.Log;
import com.telmezo.utils.ServiceLocator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

/**
 * This listener obtains the report scheduler and sets it as a
 * global variable in the servlet context.
 * It then schedules a job for every entry of the reports_scheduler table.
 */
public class MyContextListener implements ServletContextListener {
    
    static StdSchedulerFactory sf = null;
    /**
     * Static, so every instance of this listener shares the scheduler that the worker thread
     * assigns here.
     */
    static Scheduler sched = null;
    ServiceLocator sl = null;
    DataSource ds = null;
    InitialContext ctx = null;
    /**
     * These stay null when an earlier step fails, and the finally block checks each one before
     * closing it.
     */
    Connection conn = null;
    PreparedStatement pstmtq = null;
    ResultSet rst = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    /**
     * Returns as soon as the worker thread has started, so servlet startup never waits for the
     * pause or the database work.
     */
    public void contextInitialized(final ServletContextEvent sce) {
    	
        /**
         * The report jobs are scheduled on a separate thread so that
         * the context startup is not blocked.
         */

        Thread thread = new Thread(new Runnable() {
            public void run() {

        		/**
        		 * Wait before fetching the scheduler
        		 */
        		try {
        			// An interrupt only ends the pause early, and the thread then goes on to fetch
        			// the scheduler and schedule jobs.
        			Thread.sleep(10000);
        		}
        		catch (InterruptedException e) {
        		}
        		
        		try {
        			ApplicareSchedulers applicareSchedulers = ApplicareSchedulers.getInstance();
        			// If this throws, sched keeps its earlier value, which is null on first start,
        			// and the deleteJob call below then fails into the scheduling catch block.
        			sched = applicareSchedulers.getApplicareRunningReportQuartzScheduler();
        			ServletContext sc = null;
        			Log.logMessage("Scheduler was started...");
        			sc = sce.getServletContext();
        			if (sc != null)
        				sc.setAttribute("scheduler", sched);
        			else {
        				Log.logMessage("unable to get the Servlet Context ");
        				Log.logMessage("unable to get the Servlet Context " + 0);
        			}
        		} 
        		catch (Exception se) {
        			Log.logMessage("Exception while getting the "
        					+ "Scheduler object from StdSchedulerFactory :"
        					+ "Report Scheduler can't proceed"+se.getMessage(), Log.FATAL);
        		}

        		try {
        			// If this fails, ds stays null, no connection is opened, and the work below
        			// reduces to the finally block.
        			sl = ServiceLocator.getInstance();
        			ds = sl.getDataSource();
        		}
        		catch (Exception e) {
        			Log.logMessage("Jobs are not scheduled, Exception while getting dataSource: Report Scheduler can\ufffdt schedule job:"+e.getMessage(), Log.FATAL);						
        		}

        		try	{
        			if (ds != null) {
        				conn = ds.getConnection();
        			}

        			String sqlq = "select count(*) from reports_scheduler";
        			// Without a connection neither query runs and no job is scheduled.
        			if (conn != null) {
        				pstmtq = conn.prepareStatement(sqlq);
        				rst = pstmtq.executeQuery();
        				if (rst.next()) {
        					rst.getString(1);
        				}

        				String sql = "select report_id,frequency,time_period_days,time_hour,time_min,status,cron_expression from reports_scheduler";
        				pstmt = conn.prepareStatement(sql);
        				rs = pstmt.executeQuery();
        				while (rs.next()) {
        					// Names come from report_id, so report 42 gets job "job542" in group
        					// "groupe" and trigger "myTrigger42" in group DEFAULT, one job per
        					// report.
        					JobDetail job = new JobDetail("job5" + rs.getString(1), "groupe", DumbJob.class);
        					CronTrigger trigger = new CronTrigger("myTrigger" + rs.getString(1), "DEFAULT");
        					// Reads column 7, cron_expression. A row with an invalid expression is
        					// logged and skipped, and the remaining rows are still scheduled.
        					try {
        						trigger.setCronExpression(rs.getString(7));
        					} catch (Exception ce) {
        						Log.logMessage("Invalid cron expression for report " + rs.getString(1) + ", job not scheduled: " + ce.getMessage(), Log.FATAL);
        						continue;
        					}
        					// Stores report_id as an integer in the job data map, where it is
        					// available to the job each time it fires.
        					job.getJobDataMap().put("REPORT_ID", rs.getInt(1));
        					// Removes any job already registered under this name, together with
        					// its triggers, so that scheduleJob does not fail on a duplicate name
        					// after a restart.
        					sched.deleteJob("job5" + rs.getString(1), "groupe");
        					sched.scheduleJob(job, trigger);
        				}
        			}
        		}
        		catch (Exception e){
        			Log.logMessage("Exception while scheduling job :Report Scheduler can\ufffdt schedule job.:"+e.getMessage(), Log.FATAL);
        			Log.logMessage("Exception while scheduling job in MyContextListener.java :Report Scheduler can\ufffdt schedule job.:"+e.getMessage(), Log.DEBUG);
        			e.printStackTrace(); 
        		}
        		finally{
        			// Close connection to DB
        			if(conn!=null){
        				if (rs != null) {
        					try {
        						rs.close();
        					} catch(SQLException se) {
        						Log.logMessage("Exception while closing ResultSet,PreparedStatement and Connection "+se.getMessage());
        					}
        					catch(Exception se){  
        						Log.logMessage("Exception while closing ResultSet,PreparedStatement and Connection "+se.getMessage());
        					}     
        				}

        				if (rst != null) {
        					try {
        						rst.close();
        					} catch(SQLException se) {
        						Log.logMessage("Exception while closing ResultSet,PreparedStatement and Connection "+se.getMessage());
        					}
        					catch(Exception se){  
        						Log.logMessage("Exception while closing ResultSet,PreparedStatement and Connection "+se.getMessage());
        					}     
        				}

        				if (pstmt != null) {
        					try {
        						pstmt.close();
        					} catch(SQLException se) {
        						Log.logMessage("Exception while closing ResultSet,PreparedStatement and Connection "+se.getMessage());
        					}
        					catch(Exception se){  
        						Log.logMessage("Exception while closing ResultSet,PreparedStatement and Connection "+se.getMessage());
        					}     
        				}

        				if (pstmtq != null) {
        					try {
        						pstmtq.close();
        					} catch(SQLException se) {
        						Log.logMessage("Exception while closing ResultSet,PreparedStatement and Connection "+se.getMessage());
        					}
        					catch(Exception se){  
        						Log.logMessage("Exception while closing ResultSet,PreparedStatement and Connection "+se.getMessage());
        					}     
        				}
        				try {
        					conn.close();                       //close the connection
        				} catch(SQLException se) {
        					Log.logMessage("Exception while closing the Connection "+se.getMessage());
        				}
        			}
        		}

            }
        });

        thread.start();
    } 
    
    
    /**
     * Shuts the scheduler down when the application stops. This runs even if the worker thread is
     * still in its ten-second pause.
     */
    public void contextDestroyed(ServletContextEvent sce) {
        ApplicareSchedulers applicareSchedulers = ApplicareSchedulers.getInstance();
        applicareSchedulers.shutdownApplicareRunningReportQuartzScheduler();
    }

}
