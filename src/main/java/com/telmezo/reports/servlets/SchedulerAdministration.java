/*
 * Controls the shared report Quartz scheduler. A POST with action "shutdown" shuts it down through
 * ApplicareSchedulers. "start" restarts it, starts it if needed, re-registers a DumbJob with a
 * cron trigger for each reports_scheduler row, and publishes the scheduler in the servlet context.
 * Jobs use the same job, group and trigger naming as RequestSchedulerServlet. A missing or other
 * action does nothing but forward, and every request ends at SchedularIndicator.jsp.
 */
package com.telmezo.reports.servlets;

import com.telmezo.reports.mailauto.DumbJob;
import com.telmezo.reports.scheduler.ApplicareSchedulers;
import com.telmezo.utils.Log;
import com.telmezo.utils.ServiceLocator;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;

public class SchedulerAdministration extends HttpServlet 
{
	
	/**
	 * Only POST is handled; other methods fall through to HttpServlet's defaults.
	 */
	public void doPost	(	HttpServletRequest request, 
			HttpServletResponse response 
			)throws ServletException, IOException
	{
		
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);
		response.setContentType("text/html");
		response.getWriter();

		Scheduler sched = null;
		String action = null;
		action = request.getParameter("action");
		ServletContext sc=getServletConfig().getServletContext();
		// The null check comes first, so a request without an action skips both branches; the
		// comparison ignores case.
		if (action!=null && action.equalsIgnoreCase("shutdown"))
		{
			ApplicareSchedulers applicareSchedulers = ApplicareSchedulers.getInstance();
			applicareSchedulers.shutdownApplicareRunningReportQuartzScheduler();
		}
		else if(action!=null && action.equalsIgnoreCase("start"))
		{
			action = null;
			ServiceLocator sl= null;
			DataSource ds = null;
			Connection conn = null;
			PreparedStatement pstmtq=null;
			ResultSet rst = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			SchedulerFactory sf = null;
			ApplicareSchedulers applicareSchedulers = ApplicareSchedulers.getInstance();
			// start() is only called when the restarted scheduler reports it has not started, and
			// a failure there is only printed.
			sched=applicareSchedulers.restartApplicareReportQuartzScheduler();
			try
			{
				if (!sched.isStarted()) 
					sched.start();
			}
			catch (SchedulerException e5)
			{
				e5.printStackTrace();
			}
			
			
			try 
			{
				sl = ServiceLocator.getInstance();
				ds = sl.getDataSource();
				
			} 
			catch (Exception e) 
			{
				Log.logMessage("Jobs are not scheduled, Exception while getting dataSource: Report Scheduler can\ufffdt schedule job:"+e.getMessage(),Log.FATAL);
			}
			
			try
			{
					if (ds != null) 
					{
						conn = ds.getConnection();
					}
					
					String sqlq="select count(*) from reports_scheduler";
					if(conn!=null)
					{
					try
					{
												
						pstmtq = conn.prepareStatement(sqlq);
						rst = pstmtq.executeQuery();
							if (rst.next()) {
							rst.getString(1);
							}
							
					}
					catch(Exception e)
					{
						Log.logMessage("Exception "+e.getMessage());
					}
					finally 
					{
						try 
						{
							if (rst != null)
							{
								rst.close();
							}
						}
						catch (SQLException sqlException) 
						{
							Log.logMessage("Exception while closing the ResultSet "+sqlException.getMessage());
						}
						try 
						{
							if (pstmtq != null)
							{
								pstmtq.close();
							}
						}
						catch (SQLException sqlException) 
						{
							Log.logMessage("Exception while closing the preaparedStatement "+sqlException.getMessage());
						}
					}

				// The first column names the job and trigger and fills REPORT_ID, and the seventh
				// is the stored cron expression.
				String sql = "select report_id,frequency,time_period_days,time_hour,"+
				"time_min,status,cron_expression from reports_scheduler";
			
				
					pstmt = conn.prepareStatement(sql);
					rs = pstmt.executeQuery();
				 	long endTime=System.currentTimeMillis()+40000L;
                                         
				// re-create a cron job for every stored schedule
				while(rs.next())
                                  {
			  					JobDetail job = new JobDetail("job5"+rs.getString(1), "groupe", DumbJob.class);
			  					CronTrigger trigger = new CronTrigger("myTrigger"+rs.getString(1),"DEFAULT");
									
				
								// An invalid stored expression is logged and only that row is
								// skipped.
								try
								{
									trigger.setCronExpression(rs.getString(7));
								}
								catch (Exception e2)
								{
									Log.logMessage("Report Scheduler can not schedule job for report "+rs.getString(1)+" : invalid cron expression :"+e2.getMessage(),Log.FATAL);
									continue;
								}
								job.getJobDataMap().put("REPORT_ID", new Integer(rs.getInt(1)));
			
				                                          	
													// Deleting the old job first lets a repeated start
													// replace jobs instead of failing on duplicates. A
													// SchedulerException here is not caught per row, so
													// it ends the loop and leaves the remaining rows
													// unscheduled.
													sched.deleteJob("job5"+rs.getString(1), "groupe");
															
														sched.scheduleJob(job, trigger);																																					
				
				
					}
				}
			
			// The scheduler is only published when the whole loop finishes; any exception skips
			// this line.
			sc.setAttribute("scheduler",sched);			
			}
			catch (Exception e)
			{
				Log.logMessage("Exception while scheduling job :Report Scheduler can\ufffdt schedule job.:"+e.getMessage(),Log.FATAL);
					Log.logMessage("Exception while scheduling job in SchedulerAdministration.java :Report Scheduler can\ufffdt schedule job.:"+e.getMessage(),Log.DEBUG);
				e.printStackTrace();
			}
			finally 
			{
						// The result set, statement and connection are each closed in their own
						// try, so one failure does not block the rest.
						try 
						{
							if (rs != null)
							{
								rs.close();
							}
						}
						catch (SQLException sqlException) 
						{
							Log.logMessage("Exception while closing the ResultSet "+sqlException.getMessage());
						}
					try 
					{
						if (pstmt != null)
						{
							pstmt.close();
						}
					}
					catch (SQLException sqlException) 
					{
						Log.logMessage("Exception while closing the preaparedStatement "+sqlException.getMessage());
					}
					if (conn != null) {
						try 
						{
							conn.close();
						} 
						catch (SQLException e1) 
						{
							Log.logMessage("Exception while closing the Connection "+e1.getMessage());
						}
					}
			
			
				
		
			}
		}
		// Every action, including none, ends at the indicator page.
		RequestDispatcher rd = request.getRequestDispatcher("/reports/SchedularIndicator.jsp");
		rd.forward(request, response);
		} 	
	


}
