/*
 * Quartz job class, also declared as a servlet, whose shown logic builds the plain-text mail body
 * for a scheduled report. Its fields hold mail settings, JasperReports objects and JDBC handles as
 * per-instance state. With Quartz's default job factory a new instance is created for each
 * execution, so nothing in these fields carries over between runs.
 */
package com.telmezo.reports.mailauto;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.reports.servlets.ReportServlet;
import com.telmezo.utils.Log;
import com.telmezo.utils.MySQLUtils;
import com.telmezo.utils.ServiceLocator;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServlet;
import javax.sql.DataSource;

import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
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

/**
 * Makes the scheduled report REPORT_ID (row of reports_scheduler) as a PDF of the custom report
 * it names (row of my_reports, chosen by its report_title) over the last time_period_days days,
 * and mails it to the To and Cc addresses of email_ids. Failures are logged and passed to Quartz;
 * the temp file is deleted by the mailer.
 */
public void execute(JobExecutionContext context)
	        throws JobExecutionException {
	Object reportId = context.getJobDetail().getJobDataMap().get("REPORT_ID");
	File file = null;
	try {
		sl = ServiceLocator.getInstance();
		conn = sl.getDataSource().getConnection();
		pstmt = conn.prepareStatement("select m.rl, m.report_desc, m.server_name, m.cust_col1, m.cust_col2, m.cust_col3, m.order_by, m.group_by, m.report_title, s.time_period_days"
				+ " from reports_scheduler s, my_reports m where s.rl = m.rl and s.report_id = ?");
		pstmt.setInt(1, Integer.parseInt(String.valueOf(reportId)));
		rs = pstmt.executeQuery();
		if (!rs.next()) {
			Log.logMessage("DumbJob: no scheduled report " + reportId, Log.WARN);
			return;
		}
		String reportName = rs.getString(2);
		String title = rs.getString(9);
		Map<String, String[]> values = new HashMap<String, String[]>();
		Calendar to = Calendar.getInstance();
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DATE, -Math.max(rs.getInt(10), 1));
		String[][] dates = { { "yy_from", "" + from.get(Calendar.YEAR) }, { "mon_from", "" + (from.get(Calendar.MONTH) + 1) },
				{ "dat_from", "" + from.get(Calendar.DATE) }, { "yy_to", "" + to.get(Calendar.YEAR) },
				{ "mon_to", "" + (to.get(Calendar.MONTH) + 1) }, { "dat_to", "" + to.get(Calendar.DATE) } };
		for (String[] d : dates)
			values.put(d[0], new String[] { d[1] });
		values.put("server_name", new String[] { rs.getString(3) });
		values.put("serverName", new String[] { rs.getString(3) });
		values.put("customField1", new String[] { rs.getString(4) });
		values.put("customField2", new String[] { rs.getString(5) });
		values.put("customField3", new String[] { rs.getString(6) });
		values.put("customField1Name", new String[] { rs.getString(4) });
		values.put("customField2Name", new String[] { rs.getString(5) });
		values.put("customField3Name", new String[] { rs.getString(6) });
		values.put("orderby", new String[] { rs.getString(7) });
		values.put("groupby", new String[] { rs.getString(8) });
		List<String> data = new ArrayList<String>();
		for (int i = 4; i <= 6; i++) {
			if (rs.getString(i) != null && rs.getString(i).length() > 0)
				data.add(rs.getString(i));
		}
		values.put("listForData", data.toArray(new String[data.size()]));
		String target = "Custom Analyzer Report".equals(title) ? "" : "Server Analyzer Report".equals(title) ? "WebLogicAnalyzerReport"
				: "IntelliCheck Report".equals(title) ? "IntelliCheckIncidentsDetectorDisplayReport" : "detectionReport";

		List<String> toList = new ArrayList<String>();
		StringBuilder cc = new StringBuilder();
		pstmt1 = conn.prepareStatement("select email_id, status from email_ids where email_index = ?");
		pstmt1.setInt(1, Integer.parseInt(String.valueOf(reportId)));
		rs1 = pstmt1.executeQuery();
		while (rs1.next()) {
			if ("Cc".equalsIgnoreCase(rs1.getString(2)))
				cc.append(cc.length() > 0 ? "," : "").append(rs1.getString(1));
			else
				toList.add(rs1.getString(1));
		}
		conn.close();
		JasperPrint print = ReportServlet.fill(target, values, new HashMap<String, Object>());
		flag = print != null && print.getPages().size() > 0;
		emailListToAddress = toList.toArray(new String[toList.size()]);
		emailSubjectTxt = "Applicare Report: " + reportName;
		emailMsgTxt = getMessageForBody(flag, reportName);

		SendingEmail sender = new SendingEmail();
		if (flag) {
			File tmpDir = new File(ApplicareProperties.APPLICARE_HOME + "/tmp");
			tmpDir.mkdirs();
			file = new File(tmpDir, reportName.replaceAll("[^A-Za-z0-9_-]", "_") + "-" + System.currentTimeMillis() + ".pdf");
			JasperExportManager.exportReportToPdfFile(print, file.getAbsolutePath());
			sender.setFileLocation(file.getAbsolutePath());
		}
		sender.setFlag(flag);
		if (cc.length() > 0)
			sender.setCcField(cc.toString());
		sender.setEmailListToAddress(emailListToAddress);
		sender.setEmailSubjectTxt(emailSubjectTxt);
		sender.setEmailMsgTxt(emailMsgTxt);
		sender.postMail(emailListToAddress, emailSubjectTxt, emailMsgTxt);
	} catch (Exception e) {
		Log.error("DumbJob: failed to send scheduled report " + reportId, e);
		throw new JobExecutionException(e);
	} finally {
		try {
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (file != null && file.exists())
			file.delete();
	}
}
}
