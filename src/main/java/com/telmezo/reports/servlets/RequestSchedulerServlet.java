/*
 * Schedules a report for emailed delivery from a submitted form. The form's 12-hour time and
 * day-of-week choice are turned into a 24-hour Quartz cron expression. service stores one
 * reports_scheduler row and one email_ids row per recipient in a single transaction. It then calls
 * getSchedulerForScheduleReport and ScheduledJob to register a DumbJob keyed by the row's
 * generated id. The transaction is committed whether or not the job registration succeeds; only a
 * failed batch entry or an exception rolls it back. getConnection supplies the pooled connection,
 * and every path through the database work ends by forwarding a result message to the scheduler
 * JSP.
 */
package com.telmezo.reports.servlets;

import com.telmezo.reports.mailauto.DumbJob;
import com.telmezo.reports.scheduler.ApplicareSchedulers;
import com.telmezo.utils.Log;
import com.telmezo.utils.ServiceLocator;

import java.io.IOException;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.Date;
import java.util.StringTokenizer;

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

public class RequestSchedulerServlet extends HttpServlet
{ 
	

	/**
	 * Handles every HTTP method. The numeric parameters go through Integer.parseInt, so a missing
	 * or non-numeric my_reports, Period, Time or TimeMin throws NumberFormatException before any
	 * database work starts.
	 */
	public void service(HttpServletRequest request,
						HttpServletResponse response)	
			throws IOException, ServletException
	{
		// These three headers keep browsers and proxies from caching the result page.
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);
		response.setContentType("text/html");
		response.getWriter();
		ServletContext sc=null;
		sc = getServletConfig().getServletContext();
		Scheduler sched= null;
		String message = " ";
		Connection conn = null;
		String action = null;
		String frequency = "?";	
		int Period = 1;
		int Time = 1;
		int TimeMin = 0;
		String Time_AM_PM = "AM";
		String msg="";
		String msgcc="";
		String textfield="";
		String textfieldcc="";
		int index= 0;
		action = request.getParameter("action");
		   int temp_time=1;
		 
		String report_type=null;
		
		report_type = request.getParameter("report_type");
		//getting selected report id
		int reportId=Integer.parseInt(request.getParameter("my_reports"));
		//getting the email fields

			textfield=request.getParameter("textfield");
			textfieldcc=request.getParameter("textfieldcc");
		//getting period
		Period=Integer.parseInt(request.getParameter("Period"));
		//getting frequency
		frequency =  request.getParameter("frequency");

		//getting time 
	
		Time=Integer.parseInt(request.getParameter("Time"));
		TimeMin=Integer.parseInt(request.getParameter("TimeMin"));
			
		Time_AM_PM=request.getParameter("Time_AM_PM");
		// temp_time keeps the hour as entered; Time is reset from it after the batch, by which
		// point the insert has already stored the 24-hour value.
		temp_time=Time;
		// convert the 12-hour input to a 24-hour value
		if(Time_AM_PM.equalsIgnoreCase("AM"))
		{
			Time=Time+0;
			if(Time==12)
			Time=0;
		}
		else if(Time_AM_PM.equalsIgnoreCase("PM"))
		{
			if(Time<12)
			Time=Time+12;
				
			else if(Time==12)
			Time=12;
	
		
		}
			
		String email=textfield;
		String emailcc=textfieldcc;
	
		String cronExpression="0 0/5 * * * ?";	
		
		// Quartz fields are seconds, minutes, hours, day-of-month, month and day-of-week. For 7 PM
		// and minute 30, frequency "?" gives "0 30 19 ? * SUN-SAT" (every day), while "MON,FRI"
		// gives "0 30 19 ? * MON,FRI".
		if (frequency.equalsIgnoreCase("?"))
		{	 
			cronExpression= "0"+" "+TimeMin +" "+Time+" "+ "?"+" "+"*"+" "+"SUN-SAT";
		}		
		else if(!frequency.equalsIgnoreCase("?"))
		cronExpression= "0"+" "+TimeMin +" "+Time+" "+ "?"+" "+"*"+" "+frequency;
		
	
		int ch=0;
		
		boolean flage=false;
		String sql = "select report_id from reports_scheduler where report_id=?";
		PreparedStatement pstmt1 = null;	
		Statement stmt2 = null;
		PreparedStatement stmt3 = null;
		
		
	
		ResultSet rs1 = null;
		
	if (!flage)
	{
		conn=getConnection();
		Statement stmt = null;
		int nextindex = 0;
		try
		{
			
			// Auto-commit is off so that the scheduler row and its email rows are committed or
			// rolled back together.
			conn.setAutoCommit(false);
			
			stmt = conn.createStatement();
			int count = 0;
			
			{	
				// The report id goes into the rl column, time_hour receives the converted 24-hour
				// value, and the AM/PM string is stored in status.
				stmt3 = conn.prepareStatement("insert into reports_scheduler ("+
					        "rl,"+
							"frequency,"+
							"time_period_days,"+
							"time_hour,"+
							"time_min,"+
							"status,"+
						    "cron_expression"+
						  ")"+
						  " values(?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
				stmt3.setInt(1, reportId);
				stmt3.setString(2, frequency);
				stmt3.setInt(3, Period);
				stmt3.setInt(4, Time);
				stmt3.setInt(5, TimeMin);
				stmt3.setString(6, Time_AM_PM);
				stmt3.setString(7, cronExpression);
				count = stmt3.executeUpdate();
			}
			
		
		
			// The generated key of the new row becomes nextindex, which links the email rows and
			// names the Quartz job; it stays 0 if no key comes back.
			if(count > 0)
			{
				ResultSet rs = stmt3.getGeneratedKeys();
								
				if (rs.next())
					nextindex = rs.getInt(1);
			}
							
			Log.logMessage("primary key for this new scheduled report ="+nextindex,Log.DEBUG);
		
			String em="";
			// Recipients are comma-separated; StringTokenizer skips empty entries, so "a,,b"
			// yields two rows. Single quotes are doubled so that each address stays inside its SQL
			// string literal.
			StringTokenizer emailTo = new StringTokenizer(email, ",");
			while (emailTo.hasMoreTokens()) 
			{
			   em= emailTo.nextToken();
			 
			   stmt.addBatch("insert into email_ids values("+nextindex+",'"+em.replace("'", "''")+"'"+",'To')");

			}
			
			
			
			StringTokenizer emailCc = new StringTokenizer(emailcc, ",");
			while (emailCc.hasMoreTokens()) 
			{
			   em= emailCc.nextToken();
			
			   stmt.addBatch("insert into email_ids values("+nextindex+",'"+em.replace("'", "''")+"'"+",'Cc')");

			}
	
			
			// Some drivers report a failed row as EXECUTE_FAILED in the counts instead of
			// throwing; any such entry clears flagCount and leads to the rollback below.
			int[] updateCounts = stmt.executeBatch();

				boolean flagCount = true;

			for (int k = 0;k < updateCounts.length;k++)
			{
					if (updateCounts[k] == Statement.EXECUTE_FAILED){
						flagCount = false;

					}
			}

			
			Time= temp_time;
			
		
				if (!flagCount){
					conn.rollback();
					message="Your report has not been scheduled.";
				}
				if (flagCount){
					
						Log.logMessage("values are successfully inserted in to data base and primary key for my_reports is "+reportId,Log.DEBUG);
						Log.logMessage("values are successfully inserted in to data base and primary key for reports_scheduler is "+nextindex,Log.DEBUG);
						sched = getSchedulerForScheduleReport();
						boolean flagScheduleJob=false;
						// Both branches commit, so the schedule row is kept even when the job
						// could not be registered; SchedulerAdministration's start action
						// re-creates jobs from the table later.
						flagScheduleJob=ScheduledJob(sched,nextindex,cronExpression);
						if(flagScheduleJob)
						{	
								Log.logMessage("Your report is scheduled successfully with primary key"+nextindex,Log.DEBUG);	
								conn.commit();
								message="Your report has been successfully  scheduled.";
								// The same "scheduler" context attribute is also set by
								// SchedulerAdministration.
								sc.setAttribute("scheduler",sched);			
						}		
						else
						{
							Log.logMessage("Your report is not scheduled successfully there is some error",Log.DEBUG);	

							message="Your report has been successfully scheduled. Scheduler may not running you can start it from Reports Gallery :: Report Scheduler Indicator";
							conn.commit();
							
						}
			
			}
			 
		}    
		catch(BatchUpdateException be )
		{   
			//handling SQLException
			Log.logMessage("Exception while executing  the Batch query"+be.getMessage(),Log.FATAL);
			Log.logMessage("Exception while executing  the Batch query in RequestSchedulerServlet.java  while flag false:"+be.getMessage(),Log.DEBUG);
			int[] counts = be.getUpdateCounts();
			for (int i = 0; i < counts.length; i++) {
			       Log.logMessage("Statement[" + i + "] :" + counts[i]);
			    }
			try
			{
				message="";
				conn.rollback();
			}
			catch (SQLException e1) 
			{
				
				e1.printStackTrace();
			}
		}
		
			catch(java.sql.SQLException se)
		{   
			//handling SQLException
			
			try
			{
				message="";
				conn.rollback();
				
			}
			catch(SQLException exc)
			{
				
				Log.logMessage("Exception while calling rollback"+se.getMessage(),Log.FATAL);
				
				exc.printStackTrace();
				
				
			}
			Log.logMessage("Exception while executing  the Batch query"+se.getMessage(),Log.FATAL);
			Log.logMessage("Exception while executing  the Batch query in RequestSchedulerServlet.java  while flag flase:"+se.getMessage(),Log.DEBUG);
			 se.printStackTrace();
			 return;
			
			
		
	   
		}	
		catch(Exception e)
		   {
			
				try
				{
					message="";
					conn.rollback();
					
				}
				catch(SQLException exc)
				{
					exc.printStackTrace();
				}
				Log.logMessage("Exception while executing  the Batch query in Applicare_ReportsScheduler.jsp  while flag flase:"+e.getMessage(),Log.DEBUG);
				e.printStackTrace();	
				return;
		   }
		
		finally
		{
			// Each statement is closed in its own try, so a failure closing one does not stop the
			// others or the connection.
			try 
			{
				if (stmt != null){
					stmt.clearBatch();
					stmt.close();
				}
				}
			catch (SQLException sqlException) 
			{
					Log.logMessage("Exception while closing the preaparedStatement "+sqlException.getMessage());
			}
			
			
			try 
			{
				if (stmt2 != null){
					stmt2.close();
				}
				}
			catch (SQLException sqlException) 
			{
					Log.logMessage("Exception while closing the preaparedStatement "+sqlException.getMessage());
			}
			
			try 
			{
				if (stmt3 != null){
					stmt3.close();
				}
				}
			catch (SQLException sqlException) 
			{
					Log.logMessage("Exception while closing the preaparedStatement "+sqlException.getMessage());
			}
	
		if (conn != null) {
				try {

					// Auto-commit is restored before close so that the pooled connection is handed
					// back in its default mode.
					conn.setAutoCommit(true);
					conn.close();

				}
				catch (SQLException e1) {
				Log.logMessage("Exception while closing connection in save of  Applicare_ReportsScheduler.jsp " +e1.getMessage());
				}

			}		
		
		
		
		// This sits inside finally, so it runs on every path, including the returns in the catch
		// blocks; the message travels both as a request attribute and as a query parameter.
		request.setAttribute("message",message);
		RequestDispatcher rd = request.getRequestDispatcher("/reports/AutoPilot_ReportsSchedular.jsp?message="+message);
		rd.forward(request, response);
		}
	}
	}
		
	
			
	/**
	 * Returns null when either the data source lookup or getConnection fails; both failures are
	 * only logged.
	 */
	public Connection getConnection() {
		ServiceLocator sl= null;
		DataSource ds = null;
		Connection con = null;
		sl = ServiceLocator.getInstance();
		try {
			ds = sl.getDataSource();
		} catch (Exception e) {
			Log.logMessage("Exception while getting dataSource:"+e.getMessage(),Log.FATAL);
			e.printStackTrace();
		}
		try {
			if (ds != null) {
				con = ds.getConnection();
			}
		}catch (SQLException e) {
			Log.logMessage("Exception while getting Connection:"+e.getMessage(),Log.FATAL);
			e.printStackTrace();
		}
		catch (Exception e) {
			Log.logMessage("Exception while getting Connection:"+e.getMessage(),Log.FATAL);
			e.printStackTrace();
		}
		return con;
	}
	/**
	 * Returns the shared report Quartz scheduler held by the ApplicareSchedulers singleton.
	 */
	Scheduler getSchedulerForScheduleReport()
	{	
		Scheduler sched = null;
		ServletContext sc=null;
		boolean schedularFlag=false;
		boolean schedulerPassed = false;
		boolean schedulerRunning=false;
		
		ApplicareSchedulers applicareSchedulers = ApplicareSchedulers.getInstance();
		sched=applicareSchedulers.getApplicareReportQuartzScheduler();
		
		return sched;
	}
	
	/**
	 * Builds job "job5"+id in group "groupe" and trigger "myTrigger"+id in DEFAULT, so id 42 gives
	 * job542 and myTrigger42. Returns true only if, after scheduleJob, that job name is listed in
	 * the group; any exception yields false.
	 */
	boolean ScheduledJob(Scheduler sched,int report_id,String cron_expression)
	{	
		boolean isJobisScheduled=false;
		Date date=null;

	
		//scheduling 
		
                  JobDetail job = new JobDetail("job5"+report_id, "groupe", DumbJob.class);
				  CronTrigger trigger = new CronTrigger("myTrigger"+report_id,"DEFAULT");
			
							try 
							{
							// A parse failure is only logged, and scheduling still goes ahead with
							// this trigger.
							trigger.setCronExpression(cron_expression);
							} 
									catch (ParseException e)
									{
										Log.logMessage("ParseException "+e.getMessage());
									}
									catch(Exception e)
									{
										Log.logMessage("Exception "+e.getMessage());
									}
			
	
					// DumbJob receives the scheduler row id through the REPORT_ID entry of the job
					// data map.
					job.getJobDataMap().put("REPORT_ID", new Integer(report_id));
                                           try{
			// The existing job of the same name is removed first, so that re-scheduling replaces
			// it instead of clashing with it in scheduleJob.
			sched.deleteJob("job5"+report_id, "groupe");
                                           }
			catch(SchedulerException e)
								{
								Log.logMessage("Exception "+e.getMessage(),Log.FATAL);
								}
								catch(Exception e)
								{
								Log.logMessage("Exception "+e.getMessage(),Log.ERROR);
								}
						
				    	try
								{
									date = sched.scheduleJob(job, trigger);
									String[] jobNameArray= sched.getJobNames("groupe");
							for(int count=0;count<jobNameArray.length;count++)
							{
								if((jobNameArray[count]).equalsIgnoreCase("job5"+report_id))
								{
									isJobisScheduled=true;
								}
							}
							
							
							return isJobisScheduled;
						}
	
							
								catch(SchedulerException e)
								{
								// This is the case service reports as "Scheduler may not running".
								Log.logMessage("SchedulerException "+e.getMessage(),Log.FATAL);
								Log.logMessage("You can start the Scheduler from Reports Gallery :: Report Scheduler Indicator "+e.getMessage(),Log.FATAL);

								}
								catch(Exception e)
								{
								Log.logMessage("Exception "+e.getMessage(),Log.ERROR);
								}
							
	
		return isJobisScheduled;
	}


	
	
	
}
