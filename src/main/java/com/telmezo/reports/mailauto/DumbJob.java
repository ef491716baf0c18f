/*
 * Quartz job class, also declared as a servlet, whose shown logic builds the plain-text mail body
 * for a scheduled report. Its fields hold mail settings, JasperReports objects and JDBC handles as
 * per-instance state. With Quartz's default job factory a new instance is created for each
 * execution, so nothing in these fields carries over between runs.
 */
package com.telmezo.reports.mailauto;

import com.telmezo.utils.MySQLUtils;
import com.telmezo.utils.ServiceLocator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServlet;
import javax.sql.DataSource;

import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.view.JasperViewer;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class DumbJob extends HttpServlet implements Job {


	private String           emailMsgTxt        = "Online Order Confirmation Message. Also include the Tracking Number.";
	private String           emailSubjectTxt    = "checking mail"; 
	private String           emailFromAddress   = "report.sender@mail.example";
	private String[]         emailListToAddress = {"recipient.one@mail.example", "recipient.two@mail.example"};

 private JasperReport jasperReport;
	private JasperViewer jasperViewer; 
	private JasperPrint jasperPrint; 
	private Map parameters;
	ServiceLocator sl = null;
	DataSource ds = null; 
	InitialContext ctx = null;
	Connection conn=null;
	String message5=" ";
	PreparedStatement pstmt = null;
    PreparedStatement pstmt1 = null;
    PreparedStatement pstmt3=null;
     PreparedStatement pstmtDetector=null;
     ResultSet rsDetector=null;
  PreparedStatement pstmtDetector2=null;
     ResultSet rsDetector2=null;
Statement stmti=null;
ResultSet rsi = null;
    ResultSet rs = null;
    ResultSet rs1 = null;
    ResultSet rs3 = null;   				   
  boolean flag=false;
     private final JRExporterParameter JRExproterParameter = null;
 /**
  * Each job instance creates its own MySQLUtils when it is constructed.
  */
 MySQLUtils msu=new MySQLUtils();
	
	/**
	 * Quartz creates job instances through a public no-argument constructor, so this constructor
	 * must remain.
	 */
	public DumbJob()
	{
		
		
	}
	   /**
	    * flag selects the text: true gives the delivery notice naming reportname, and false gives
	    * the no-records notice. reportname is concatenated as given, so a null name prints as
	    * "null".
	    */
	   public String getMessageForBody(boolean flag,String reportname)
       {
        String messages=null;
        
      if(flag)
        {
        
        messages
        = "The Applicare Report Scheduler has generated the attached report: \n\n\n"
        + "Name: "
        + reportname
        + "\n\n"
        + "\nIf you would like to change the schedule for delivery of this report, you can do so in Applicare Report Scheduler. ";
            
            
        }
        else
        {
        	
        	messages
        	="Applicare scheduled report "+reportname+" could not be generated." +" There were no records in the database for the criteria specified.";
            // This assignment sets the text returned when flag is false, with the report name on
            // its own line between blank lines.
            messages="The Applicare scheduled report could not be generated.\n\n\n"+" Name: "+reportname+"\n\n"+"\n There were no records in the database for the criteria specified.";
        }
        return messages; 
        
      }

public void execute(JobExecutionContext context)
	        throws JobExecutionException {
	 
}
}
