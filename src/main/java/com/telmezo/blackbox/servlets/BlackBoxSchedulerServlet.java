/*
 * Handles the Black Box scheduling requests by matching the suffix of the "q" parameter. The get,
 * save and delete commands go through BlackBoxDao and reply with the schedule listing the DAO
 * builds. Any other request turns a frequency code into a Quartz cron expression and updates or
 * inserts the server's row in blackbox_scheduler over plain JDBC. When a row changes, it registers
 * a BlackBoxJob for that server on the shared scheduler and stores the scheduler in the servlet
 * context. It then forwards to ConfigureBlackBox.jsp with a status message.
 */
package com.telmezo.blackbox.servlets;

import com.telmezo.blackbox.BlackBoxJob;
import com.telmezo.blackbox.dao.BlackBoxDao;
import com.telmezo.blackbox.dao.BlackBoxDaoImpl;
import com.telmezo.reports.scheduler.ApplicareSchedulers;
import com.telmezo.utils.Log;
import com.telmezo.utils.ServiceLocator;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;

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

/**
 * This class acts as the servlet for Black Box scheduling.
 *
 */
public class BlackBoxSchedulerServlet extends HttpServlet {

	/**
	 * One DAO instance for the servlet, so every request the container routes here uses it.
	 */
	BlackBoxDao dao = new BlackBoxDaoImpl();

	/**
	 * This method handles the Black Box scheduling requests and forwards to ConfigureBlackBox.jsp when saving directly
	 * @param request an HttpServletRequest object that contains the request the client has made of the servlet
	 * @param  response an HttpServletResponse object that contains the response the servlet sends to the client
	 * @throws IOException if an input or output error is detected when the servlet handles the request
	 * @throws ServletException if the request could not be handled
	 */
	public void  service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		String command = request.getParameter("q");
		// A missing "q" becomes an empty string, so the suffix checks below run without a null and
		// the request falls through to the JSP branch.
		command = (command == null) ? "":command;
		// Matches by suffix, so any prefix before the command name is accepted. The listing is
		// written as bytes in the platform default charset.
		if(command.endsWith("blackBoxGetSchedule")){
			StringBuilder sb = dao.getSchedules();
			response.getOutputStream().write(sb.toString().getBytes());
		}else if(command.endsWith("blackBoxSaveSchedule")){
			String server = request.getParameter("serverName");
			String frequency = request.getParameter("frequency");
			// The default fires every five minutes at second 0. An unlisted code such as "5m"
			// keeps this expression and is stored as the raw code instead of a label.
			String cronExpression = "0 0/5 * * * ?";
			if(frequency.equalsIgnoreCase("1h")){
				// Minute field "0/60" starts at minute 0 with a step of 60, so it fires only at
				// minute 0, once an hour.
				cronExpression = "0 0/60 * * * ?";
				frequency = "Every Hour";
			}else if(frequency.equalsIgnoreCase("2h")){
				// "0/2" in the hour field fires at 00:00, 02:00, 04:00 and so on. The 3h, 4h, 8h
				// and 12h cases use the same pattern with their own step.
				cronExpression = "0 0 0/2 * * ?";
				frequency = "Every Two Hour";
			}else if(frequency.equalsIgnoreCase("3h")){
				cronExpression = "0 0 0/3 * * ?";
				frequency = "Every Three Hour";
			}else if(frequency.equalsIgnoreCase("4h")){
				cronExpression = "0 0 0/4 * * ?";
				frequency = "Every Four Hour";
			}else if(frequency.equalsIgnoreCase("8h")){
				cronExpression = "0 0 0/8 * * ?";
				frequency = "Every Eight Hour";
			}else if(frequency.equalsIgnoreCase("12h")){
				cronExpression = "0 0 0/12 * * ?";
				frequency = "Every Twelve Hour";
			}
			// Unlike the fallback branch, nothing here calls ScheduledJob. The reply is the
			// refreshed listing after the DAO call.
			dao.insertBlackBoxScheduler(server, frequency, cronExpression);
			StringBuilder sb = dao.getSchedules();
			response.getOutputStream().write(sb.toString().getBytes());			
		}
		else if(command.endsWith("blackBoxDeleteSchedule")){
			String idString = request.getParameter("ids");
			// A value of "3,7" becomes {"3","7"}, and the ids are handed to the DAO as strings.
			String[] ids = idString.split(",");
			dao.deleteSchedules(ids);
			StringBuilder sb = dao.getSchedules();
			response.getOutputStream().write(sb.toString().getBytes());
		}else{
			// Disables caching of the page rendered by the forward at the end of this branch.
			response.setHeader("Cache-Control","no-cache");
			response.setHeader("Pragma","no-cache");
			response.setDateHeader("Expires",0);
			response.setContentType("text/html");

			String server_name          =null;
			String frequency            ="?";
			String message              =" ";
			boolean flagCount           =true;
			Scheduler sched             = null;
			ServletContext sc           = null;
			sc = getServletConfig().getServletContext();


			server_name = request.getParameter("serverName");
			frequency = request.getParameter("frequency");
			// Keeps the raw code, for example "4h", for the JSP, because frequency is overwritten
			// below with a display label.
			String frequencyCode = frequency;
			String cronExpression="0 0/5 * * * ?";
			if (frequency.equalsIgnoreCase("1h")) {
				cronExpression = "0 0/60 * * * ?";
				frequency = "Every Hour";
			} else if (frequency.equalsIgnoreCase("2h")) {
				cronExpression = "0 0 0/2 * * ?";
				frequency = "Every Two Hour";
			} else if (frequency.equalsIgnoreCase("3h")) {
				cronExpression = "0 0 0/3 * * ?";
				frequency = "Every Three Hour";
			} 
			else if (frequency.equalsIgnoreCase("4h")) {
				cronExpression = "0 0 0/4 * * ?";
				frequency = "Every Four Hour";
			}
			else if (frequency.equalsIgnoreCase("8h")) {
				cronExpression = "0 0 0/8 * * ?";
				frequency = "Every Eight Hour";
			}
			else if (frequency.equalsIgnoreCase("12h")) {
				cronExpression = "0 0 0/12 * * ?";
				frequency = "Every Twelve Hour";
			}

			Connection conn1 =null;
			if(conn1==null){
				// getConnection returns null when no data source or connection is available.
				// prepareStatement then throws, the generic catch empties the message and the page
				// is still forwarded.
				conn1 =getConnection();
			}
			PreparedStatement pstmt1 =null;
			PreparedStatement pstmt =null;
			ResultSet rs =null;
			try{
				int count =0;
				// Works as an upsert keyed by server. An existing row gets the new frequency and
				// cron, otherwise a row is inserted. count holds the rows affected.
				String sql = "select * from blackbox_scheduler where server=?";
				pstmt =conn1.prepareStatement(sql);
				pstmt.setString(1, server_name);
				rs =pstmt.executeQuery();
				if(rs.next()){
					pstmt1 = conn1.prepareStatement("update blackbox_scheduler set frequency=? , cronexpression=? where server=?");
					pstmt1.setString(1, frequency);
					pstmt1.setString(2, cronExpression);
					pstmt1.setString(3, server_name);
					count =pstmt1.executeUpdate();
				}else{
					pstmt1 = conn1.prepareStatement("insert into blackbox_scheduler(server,frequency,cronexpression) values(?,?,?)");
					pstmt1.setString(1, server_name);
					pstmt1.setString(2, frequency);
					pstmt1.setString(3, cronExpression);
					count = pstmt1.executeUpdate();
				}

				// When zero rows are affected, the Quartz job is left untouched.
				if(count>0){
					flagCount =true;
				}else{
					flagCount =false;
				}

				if(flagCount){
					sched = getSchedulerForScheduleReport();
					boolean flagScheduleJob         = false;
					// Replaces any earlier job for this server, so a changed frequency takes
					// effect with the new cron.
					flagScheduleJob=ScheduledJob(sched,server_name,cronExpression);
					if(flagScheduleJob){
						Log.logMessage("Your blackbox is scheduled successfully with primary key"+server_name,Log.DEBUG);
						message=" Your blackbox has been successfully  scheduled for "+server_name;
						// Publishes the scheduler under the servlet-context attribute "scheduler".
						sc.setAttribute("scheduler", sched);
					}else{
						Log.logMessage("Your blackbox is not scheduled successfully there is some error",Log.DEBUG);
						message="";
					}
				}
			}catch(SQLException se){
				// On any failure the message is blank, which the JSP receives as the outcome.
				message="";
				Log.logMessage("Exception while executing  the Batch query"+se.getMessage(),Log.FATAL);
				Log.logMessage("Exception while executing  the Batch query in BlackBoxSchedulerServlet.java" + "  while flag flase:"+se.getMessage(),Log.DEBUG);
				se.printStackTrace();
			}catch(Exception e){
				message="";
				Log.logMessage("Exception while executing  the Batch query in ConfigureBlackBox.jsp" + "  while flag flase:"+e.getMessage(),Log.DEBUG);
				e.printStackTrace();
			}finally{
				// Each resource is closed in its own try, so a failure closing one does not skip
				// the rest.
				if(rs!=null){
					try{    rs.close(); } catch(SQLException se){ Log.logMessage("Exception while closing ResultSet,PreparedStatement and Connection "+se.getMessage()); }catch(Exception se){  Log.logMessage("Exception while closing ResultSet,PreparedStatement and Connection "+se.getMessage());  }
				}
				if(pstmt!=null){
					try{    pstmt.close();    }  catch(SQLException se){  Log.logMessage("Exception while closing ResultSet,PreparedStatement and Connection "+se.getMessage());  }catch(Exception se){    Log.logMessage("Exception while closing ResultSet,PreparedStatement and Connection "+se.getMessage());  }
				}
				try{
					if(pstmt1!=null){
						pstmt1.close();
					}
				}catch(SQLException sqlException){
					Log.logMessage("Exception while closing the preaparedStatement "+sqlException.getMessage());
				}
				if(conn1!=null){
					try{    conn1.close();    }catch(SQLException e){  Log.logMessage("Exception while closing connection in save of  ConfigureBlackBox.jsp "+e.getMessage());  }
				}
				// Runs in finally, so the page is rendered after success and after errors alike.
				// The message goes both as a request attribute and as a query parameter.
				request.setAttribute("message", message);
				request.setAttribute("frequency", frequencyCode);

				RequestDispatcher rd = request.getRequestDispatcher("/blackbox/ConfigureBlackBox.jsp?message="+message);
				rd.forward(request,response);
			}
		}
	}

	/**
	 * This method is used to get the JDBC connection
	 * @return Connection instance
	 */
	public Connection getConnection(){
		ServiceLocator sl= null;
		DataSource ds= null;
		Connection con= null;
		// Exceptions from the lookup and the connect are only logged. The caller gets null in
		// either case and must handle it.
		sl = ServiceLocator.getInstance();
		try{
			ds = sl.getDataSource();
		}
		catch(Exception e){
			Log.logMessage("Exception while getting dataSource:"+e.getMessage(),Log.FATAL);
			e.printStackTrace() ;
		}
		try{
			if(ds!=null)
			{
				con = ds.getConnection();
			}
		}
		catch(SQLException e){
			Log.logMessage("Exception while getting Connection:"+e.getMessage(),Log.FATAL);
			e.printStackTrace() ;
		}
		catch(Exception e){
			Log.logMessage("Exception while getting Connection:"+e.getMessage(),Log.FATAL);
			e.printStackTrace() ;
		}
		return con;
	}

	/**
	 * This method is used to get the scheduler object
	 * @return Scheduler instance
	 */
	Scheduler getSchedulerForScheduleReport()
	{
		Scheduler           sched                = null;
		boolean             schedulerPassed      =false;
		boolean             schedulerRunning     = false;	// does Scheduler is running
		ApplicareSchedulers applicareSchedulers  = ApplicareSchedulers.getInstance();

		// Takes the shared Quartz scheduler from the ApplicareSchedulers singleton instead of
		// creating one.
		sched            = applicareSchedulers.getApplicareQuartzScheduler();

		try{
			// Starts the scheduler only if it is not yet started. A SchedulerException is
			// swallowed, so the scheduler is returned even if start failed.
			if (!sched.isStarted()) {
				sched.start();
			}
		}
		catch (SchedulerException e) {
		}
		if(schedulerPassed)
		{
			try {
				sched.start();
			} catch (SchedulerException e) {
				e.printStackTrace();
			}
		}

		return sched;
	}


	/**
	 * This method is used to configure scheduled job for blackbox 
	 * @param sched instance of Scheduler 
	 * @param server name of the server for which blackbox job is to be configured
	 * @param cron_expression cron expression for scheduling the job
	 * @return boolean value indicating true if job is scheduled else false
	 */
	boolean ScheduledJob(Scheduler sched,String server,String cron_expression)
	{
		boolean isJobisScheduled = false;
		Date date = null;
		// Names are derived from the server, so each server has one job. For server "srvA" the job
		// is "job5srvA" in group "groupe" and the trigger is "myTrigger" followed by "srvA".
		JobDetail job = new JobDetail("job5"+server, "groupe", BlackBoxJob.class);
		CronTrigger trigger = new CronTrigger("myTrigger"+server,"DEFAULT");

		try
		{
			// A ParseException is only printed, and scheduling goes ahead with the trigger as it
			// stands.
			trigger.setCronExpression(cron_expression);
		}
		catch (ParseException e){e.printStackTrace();}

		// The job data carries the server name under the key "server".
		job.getJobDataMap().put("server", server);

		try
		{
			// Deleting first lets the same job name be scheduled again. Quartz rejects a duplicate
			// job name, and deleting a job also removes its triggers.
			sched.deleteJob("job5"+server,"groupe");
		} catch (SchedulerException e1){e1.printStackTrace();}

		try
		{

			date = sched.scheduleJob(job, trigger);
			// Success is judged by finding the job name in group "groupe", ignoring case. Any
			// exception leaves the result false.
			String jobNameArray[]=sched.getJobNames("groupe");
			for(int count=0;count<jobNameArray.length;count++){
				if(jobNameArray[count].equalsIgnoreCase("job5"+server)){
					isJobisScheduled=true;
				}
			}
		}
		catch (SchedulerException e) {e.printStackTrace();}

		return isJobisScheduled;
	}
}
