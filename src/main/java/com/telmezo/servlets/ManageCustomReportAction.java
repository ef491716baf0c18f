/*
 * Works in two phases. When RL values are posted, it removes their Quartz jobs and queues deletes
 * of their email_ids, reports_scheduler and my_reports rows as one JDBC batch in a single
 * transaction. It then reloads the reports of the form's ReportType. Quartz jobs are removed at
 * once and are not restored by a database rollback, and any posted RL ends in a redirect rather
 * than a forward.
 */
package com.telmezo.servlets;

import com.telmezo.advisor.utils.CustomCheckParameter;
import com.telmezo.advisor.utils.DBUtils;
import com.telmezo.reports.dataclass.SchedulerBean;
import com.telmezo.reports.scheduler.ApplicareSchedulers;
import com.telmezo.utils.Log;
import com.telmezo.utils.MySQLUtils;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;

/**
 * Deletes the selected custom reports and their scheduled jobs, then shows the
 * custom reports of the form's ReportType.
 */
public class ManageCustomReportAction extends Action implements
		CustomCheckParameter {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// No cache page
		response.setHeader("Cache-Control", "no-cache"); // HTTP 1.1
		response.setHeader("Pragma", "no-cache"); // HTTP 1.0
		response.setDateHeader("Expires", 0); // Prevents caching at the proxy
												// server

		String toPage = "fail";

		toPage = "fillsuccess";
		ActionErrors errors = new ActionErrors();

		ManageCustomReportForm myForm = (ManageCustomReportForm) form;
		boolean processStatusFlag=true;
		if (myForm.getCustomReportRL() != null) {
			String rlArray[] = myForm.getCustomReportRL();
			DBUtils dbUtils = DBUtils.getInstance();

			if(rlArray != null && rlArray.length > 0 ) {
				MySQLUtils msu=new MySQLUtils();
				String sqlquery=null;
				Vector v_scheduler=null;
				Scheduler sched=null;
				ApplicareSchedulers applicareSchedulers=ApplicareSchedulers.getInstance();
				sched=applicareSchedulers.getApplicareReportQuartzScheduler();
				// With no connection, the deletion block is skipped and the action goes on to
				// reload and redirect as usual.
				Connection conn=dbUtils.getConnection();
				if(conn != null)
				{
				  Statement stmt=null;
				  try{
					  
					  // Auto-commit is off so that every queued delete lands in one transaction,
					  // which the code commits or rolls back.
					  conn.setAutoCommit(false);
					  stmt=conn.createStatement();
		
					  // Parsing each RL as a long turns " 42 " into 42. A non-numeric value throws
					  // NumberFormatException, which the general catch turns into a rollback and a
					  // 500 response.
					  for(int i =0 ; i < rlArray.length; i++) {
						  // rl values are numeric; parse them before building SQL
						  String rl = rlArray[i] == null ? null : String.valueOf(Long.parseLong(rlArray[i].trim()));
						  /** Delete job from Quartz Scheduler **/
						 sqlquery="select report_id from reports_scheduler where rl="+rl;
						 // Each report id scheduled for this RL drives one job removal and two
						 // deletes; an RL with no schedule rows only loses its my_reports row.
						 v_scheduler=msu.getSingleColumnStringVector(sqlquery);
						 if(!v_scheduler.isEmpty())
						 {
							 for(int index_scheduler=0;index_scheduler<v_scheduler.size();index_scheduler++)
							 {
								 try{
										// Jobs are named job5 plus the report id, in group groupe.
										// A failure is only logged, so the database rows are still
										// deleted.
										sched.deleteJob("job5" + v_scheduler.get(index_scheduler).toString(), "groupe");
								  }catch(SchedulerException e)
								  {
									 Log.logMessage("SchedulerException :" + e.getMessage(),Log.DEBUG);
								  }catch(Exception e)
								  {
									  Log.logMessage("Exception :" + e.getMessage(),Log.DEBUG);
								  }
								 stmt.addBatch("delete from email_ids where email_index="+v_scheduler.get(index_scheduler).toString());
								 stmt.addBatch("delete from reports_scheduler where report_id="+v_scheduler.get(index_scheduler).toString());
							 }		 
						 }
						 stmt.addBatch("delete from my_reports where rl="+rl);
						} 
					    // executeBatch returns one update count per queued statement, in the order
					    // they were added. commit happens only if processStatusFlag is true after
					    // the loop.
					    int[] i=stmt.executeBatch();   
					    for(int l=0;l<i.length;l++)
					    {
					    	if(i[l]>=0)
					    	{
				    		  processStatusFlag=true;
				    		}
				    		else
				    		{
					    	  processStatusFlag=false;
				    		}
					    }			    
					    if(processStatusFlag)
					    {
					       conn.commit();
					    }
				  }catch(BatchUpdateException be)
				  {       Log.logMessage("Exception while executing  the Batch query in Scheduled_Reports_Display.jsp:"+be.getMessage(),Log.DEBUG);
				  	      // The update counts show how far the batch got before it failed. After
				  	      // logging them, the transaction is rolled back and a 500 is sent, and
				  	      // returning null tells Struts not to forward.
				  	      int updates[] = be.getUpdateCounts();
	
				  	      for (int i = 0; i < updates.length; i++)
				  	      {
				  	        Log.logMessage("Statement["+i+"] :" + updates[i]);
				  	      }
				  	    processStatusFlag=false; 	
				  	    conn.rollback();
				  	    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "The selected custom reports could not be deleted.");
				  	    return null;
				  }catch(Exception se)
				  {
					  processStatusFlag=false;
					  conn.rollback();
					  Log.logMessage("Exception while getting Statement:"+se.getMessage(),Log.DEBUG);
					  se.printStackTrace();
					  response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "The selected custom reports could not be deleted.");
					  return null;
				  }finally{
				  try 
				  {
					  if(stmt != null )
					  {
						
						  stmt.clearBatch();
						  stmt.close();
					  }
				  } 
				  catch (SQLException sqlException) 
				  {
					Log.logMessage("Exception while closing the preaparedStatement "+sqlException.getMessage());
				  }
				  if(conn!=null)
					{
					  try{
					      
					      conn.setAutoCommit(true);
					      conn.close();
					  }catch(Exception e){Log.logMessage("Exception IN NewJobListener.java " + e.getMessage());}
					}
				  }
				}
		  	}
	  	}                       
		//here we will fill my bean with the LIst of custom results
		SchedulerBean schedulerBean=new SchedulerBean();
		// The list is reloaded after any deletion, so it reflects the removed reports.
		String reportType =myForm.getReportType();                   
		List result = schedulerBean.getCustomRports(reportType);
		myForm.setResult(result);

		String[] rlArray =  myForm.getCustomReportRL();
		// Any posted RL, deleted or not, leads to a redirect to the administration page with
		// reportType in the query string. null is returned because the response is already
		// committed.
		if (rlArray != null && rlArray.length > 0) {
			toPage = "success";
			response.sendRedirect("reports/AutoPilotCustomReportAdministration.jsp?reportType="+reportType);
		      return null;
			} else
			toPage = "fillsuccess";
		// Return the mapping's success destination
		return (mapping.findForward(toPage));
	}
}
