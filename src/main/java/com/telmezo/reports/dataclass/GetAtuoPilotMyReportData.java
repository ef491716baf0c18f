/*
 * Supplies choices for the report screens as fixed vectors of report types, chart labels and
 * order-by labels. It also looks up favourite-report descriptions and ids in my_reports through a
 * MySQLUtils instance held per object.
 */
package com.telmezo.reports.dataclass;

import com.telmezo.utils.MySQLUtils;

import java.util.Vector;

/*
 * 
 *  This class is used to get the details related
 *  to the userdefined reports from MySQLUtils.  
 *  
 */
public class GetAtuoPilotMyReportData
{
    MySQLUtils msu = new MySQLUtils();
   	/**
   	 * getMessage returns this value, and nothing in the class changes it, so it is always a single
   	 * space.
   	 */
   	String message = " ";
     
    /**
     * This method returns vector containing
     * report types. 
     * @return vector report_type
     */
	public Vector getReportType()
	     {           
         Vector v_report_type = new Vector();
		 v_report_type.add("Custom Analyzer Report");
		 v_report_type.add("Detection Report");
		 v_report_type.add("Server Analyzer Report");
		 v_report_type.add("IntelliCheck Report");
		 return v_report_type;
		 
     }
	public Vector getReportNameForReportScheduler(String report_title){
		
		Vector v_report_desc = new Vector();
		// The title goes inside quotes in the SQL text, so quoteLiteral first doubles each single
		// quote. For example, it's becomes it''s.
		String sql = "select report_desc from my_reports where report_title='" +
					quoteLiteral(report_title) + "'" + " order by report_desc";
		v_report_desc = msu.getSingleColumnStringVector(sql);
		return v_report_desc;	
	}
	
	public Vector getReportID(String report_title)
	{
		String sql = "select rl from my_reports where report_title='" +	quoteLiteral(report_title) + "'" + " order by report_desc";
		return msu.getSingleColumnStringVector(sql);
	}
	
	public Vector getLabel()
	{
		Vector v_label = new Vector();
		v_label.add("CPU Used");
		v_label.add("Heap Used");
		v_label.add("Queue Size");
		v_label.add("Throughput");
		v_label.add("Waiters Count");
		return v_label;
	}
	
	/**
	 * Same labels as getLabel with Date added, kept in alphabetical order.
	 */
	public Vector getOrderByLabelWeblogicAnalyzerReport()
	{
		Vector v_label = new Vector();
		v_label.add("CPU Used");
		v_label.add("Date");
		v_label.add("Heap Used");
		v_label.add("Queue Size");
		v_label.add("Throughput");
		v_label.add("Waiters Count");
		return v_label;
	}
	
	public String getMessage() {
		return message;
	}

	/**
	 * A doubled quote is how SQL writes one quote inside a quoted literal. Backslashes are
	 * doubled as well, since MySQL reads a backslash in a literal as an escape. A null value is
	 * returned unchanged.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}
	public Vector getOrderByForCustomMonitorReport(){
		Vector v_orderby = new Vector();
		v_orderby.add("Date");
		v_orderby.add("Property Values");
		return v_orderby;
	}
}
