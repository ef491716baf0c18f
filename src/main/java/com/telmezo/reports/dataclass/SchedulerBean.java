/*
 * Reads report definitions and their email schedules from the database and groups them by report
 * title into four fixed buckets for display. getScheduledReports and getMyReports query through
 * the shared MySQLUtils helper, which returns each result row as a list of column values.
 * getCustomRports instead opens its own pooled connection through getConnection and builds one
 * bean per row. getScheduledReports merges all joined rows of one report id into a single six-slot
 * row, and turns the frequency and clock columns into readable text through getReportScheduledTime
 * and time_calculate. The message field holds the constructor's connection test result and any
 * later connection failure, which callers read through getMessage.
 */
package com.telmezo.reports.dataclass;

import com.telmezo.reports.BeanClasses.CustomReportMBean;
import com.telmezo.utils.Log;
import com.telmezo.utils.MySQLUtils;
import com.telmezo.utils.ServiceLocator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.sql.DataSource;

public class SchedulerBean {

	//~ Instance fields ========================================================
	ServiceLocator sl =null;
	DataSource ds = null;
	Connection conn = null;
	Statement stmt = null;
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	/**
	 * Shared query helper; getScheduledReports and getMyReports read through it and get each row
	 * as a List of column values in select order.
	 */
	MySQLUtils msu = new MySQLUtils();
	List list =null;
	/**
	 * Status text for callers; the constructor replaces it, and getConnection overwrites it when
	 * obtaining a connection fails.
	 */
	String message = " ";
	//Constructor
    public SchedulerBean() {
    	// The helper's connection test runs once per construction, and its returned text becomes
    	// the initial message.
    	message = msu.testConnection();
    }
    //~ Methods ================================================================
    
    public Vector getScheduledReports()
    {
    	// Returns a Vector of four Vectors in the fixed order Server Analyzer, Custom Analyzer,
    	// Detection, IntelliCheck. Each inner entry is one scheduled report as a six-slot list:
    	// report id, description, schedule text, time_period_days, the To address list and the Cc
    	// address list.
    	LinkedList list = new LinkedList();
    	List listresult = new ArrayList();
    	Vector v = new Vector();
    	Vector v_weblogic = new Vector();
    	Vector v_custom = new Vector();
    	Vector v_Detection = new Vector();
    	Vector v_IntelliCheck = new Vector();
    	// Row columns by index: 0 report_desc, 1 report_title, 2 report_id, 3 frequency, 4
    	// time_period_days, 5 time_hour, 6 time_min, 7 scheduler status, 8 email_id, 9 email
    	// status. A report with several addresses yields one row per address, all sharing the id
    	// at index 2.
    	String str = "select m.report_desc,m.report_title,r.report_id,r.frequency,r.time_period_days,r.time_hour,r.time_min,r.status,e.email_id,e.status from my_reports m,reports_scheduler r,email_ids e where (r.rl=m.rl)and(r.report_id=e.email_index) order by m.report_desc";
		listresult = msu.getMultiColumnObjectList(str);
		ListIterator ite = listresult.listIterator();
		Object reportId = null;
		// The TreeSet keeps each report id once and walks the ids in natural sort order, so output
		// rows follow id order rather than the description order of the query.
		TreeSet set = new TreeSet();
		List row = null;
		boolean flag = false;
		// The first pass only collects the distinct report ids from column 2.
		while(ite.hasNext())
		{
			row = (List)ite.next();
			set.add(row.get(2));
		}
		Iterator iter = set.iterator();
		while(iter.hasNext())
		{
		
			reportId = iter.next();
			// Every id rescans the whole result from the start, so the work grows with the number
			// of ids times the number of rows.
			ite = listresult.listIterator();
			StringBuffer emailTo = new StringBuffer(" "); 
	    	StringBuffer emailCc = new StringBuffer(" ");
			LinkedList list_emailTo = new LinkedList();
			LinkedList list_emailCc = new LinkedList();
			
			if(!list_emailTo.isEmpty())
				list_emailTo.clear();
			if(!list_emailCc.isEmpty())
				list_emailCc.clear();
			// Each category list starts as six single-space placeholders, so the index-based get,
			// remove and add below always find a slot. A placeholder also makes the first
			// equalsIgnoreCase comparison fail, so the real value is written.
			LinkedList list_custom = new LinkedList();
			list_custom.add(" ");//report_id
			list_custom.add(" ");//reportDesc
			list_custom.add(" ");//interval_string
			list_custom.add(" ");//no_of_days
			list_custom.add(" ");//email to
			list_custom.add(" ");//email cc
	    	LinkedList list_weblogic = new LinkedList();
	    	list_weblogic.add(" ");//report_id
	    	list_weblogic.add(" ");//reportDesc
	    	list_weblogic.add(" ");//interval_string
	    	list_weblogic.add(" ");//no_of_days
	    	list_weblogic.add(" ");//email to
	    	list_weblogic.add(" ");//email cc
	    	LinkedList list_Detection = new LinkedList();
	    	list_Detection.add(" ");//report_id
	    	list_Detection.add(" ");//reportDesc
	    	list_Detection.add(" ");//interval_string
	    	list_Detection.add(" ");//no_of_days
	    	list_Detection.add(" ");//email to
	    	list_Detection.add(" ");//email cc
	    	LinkedList list_IntelliCheck = new LinkedList();
	    	list_IntelliCheck.add(" ");//report_id
	    	list_IntelliCheck.add(" ");//reportDesc
	    	list_IntelliCheck.add(" ");//interval_string
	    	list_IntelliCheck.add(" ");//no_of_days
	    	list_IntelliCheck.add(" ");//email to
	    	list_IntelliCheck.add(" ");//email cc
			while(ite.hasNext())
			{
				row = (List)ite.next();
				// Compared with equals on the column objects, which match in type because both
				// come from the same result list.
				flag = row.get(2).equals(reportId);
				if(flag)
				{
					// contains compares every column of the row for equality, so a row is classed
					// by whichever title string appears in any column, normally report_title.
					if(row.contains("Server Analyzer Report"))
					{
						// Each slot is replaced only when the new value differs ignoring case, so
						// after the scan a slot holds the value from the last matching row of this
						// id.
						if(!list_weblogic.get(0).toString().equalsIgnoreCase(row.get(2).toString()))
						{
							list_weblogic.remove(0);
					    	list_weblogic.add(0,row.get(2));//report_id
						}
						if(!list_weblogic.get(1).toString().equalsIgnoreCase(row.get(0).toString()))
						{
							list_weblogic.remove(1);
					    	list_weblogic.add(1,row.get(0));//reportDesc
						}
						// Address routing also uses contains over all columns, normally matching
						// the email status column; a row with neither To nor Cc adds no address.
						if(row.contains("To"))
				    	{
							list_emailTo.add(row.get(8));	
				    	}
				    	else if(row.contains("Cc"))
				    	{
				    		list_emailCc.add(row.get(8));	
				    	}
				    	// Columns 3 to 7 must be non-null, since each is turned into a String with
				    	// toString before the call.
				    	String report_time = getReportScheduledTime(row.get(3).toString(), row.get(4).toString(), row.get(5).toString(), row.get(6).toString(), row.get(7).toString());
				    	if(!list_weblogic.get(2).toString().equalsIgnoreCase(report_time))
						{
				    		list_weblogic.remove(2);
				    		list_weblogic.add(2,report_time);//interval_string
						}
				    	// Slot 3 keeps the raw time_period_days column object, not a string.
				    	if(!list_weblogic.get(3).toString().equalsIgnoreCase(row.get(4).toString()))
						{
				    		list_weblogic.remove(3);
				    		list_weblogic.add(3,row.get(4));//no_of_days
						}
				    	// Emptying the other three lists marks this category as the one found. The
				    	// selection below relies on the winning list having size six and the rest
				    	// size zero.
				    	if(!list_custom.isEmpty())
							list_custom.clear();
						if(!list_Detection.isEmpty())
							list_Detection.clear();
						if(!list_IntelliCheck.isEmpty())
							list_IntelliCheck.clear();
					}
					else if(row.contains("Custom Analyzer Report"))
					{
						// The same slot filling as the Server Analyzer branch, applied to Custom
						// Analyzer rows.
						if(!list_custom.get(0).toString().equalsIgnoreCase(row.get(2).toString()))
						{
							list_custom.remove(0);
					    	list_custom.add(0,row.get(2));//report_id
						}
						if(!list_custom.get(1).toString().equalsIgnoreCase(row.get(0).toString()))
						{
							list_custom.remove(1);
					    	list_custom.add(1,row.get(0));//reportDesc
						}
						if(row.contains("To"))
				    	{
							list_emailTo.add(row.get(8));	
				    	}
				    	else if(row.contains("Cc"))
				    	{
				    		list_emailCc.add(row.get(8));	
				    	}
				    	String report_time = getReportScheduledTime(row.get(3).toString(), row.get(4).toString(), row.get(5).toString(), row.get(6).toString(), row.get(7).toString());
				    	if(!list_custom.get(2).toString().equalsIgnoreCase(report_time))
						{
				    		list_custom.remove(2);
				    		list_custom.add(2,report_time);//interval_string
						}
				    	if(!list_custom.get(3).toString().equalsIgnoreCase(row.get(4).toString()))
						{
				    		list_custom.remove(3);
				    		list_custom.add(3,row.get(4));//no_of_days
						}
				    	
				    	if(!list_weblogic.isEmpty())
							list_weblogic.clear();
						if(!list_Detection.isEmpty())
							list_Detection.clear();
						if(!list_IntelliCheck.isEmpty())
							list_IntelliCheck.clear();
					}
					else if(row.contains("Detection Report"))
					{
						// The same slot filling, applied to Detection rows.
						if(!list_Detection.get(0).toString().equalsIgnoreCase(row.get(2).toString()))
						{
							list_Detection.remove(0);
					    	list_Detection.add(0,row.get(2));//report_id
						}
						if(!list_Detection.get(1).toString().equalsIgnoreCase(row.get(0).toString()))
						{
							list_Detection.remove(1);
					    	list_Detection.add(1,row.get(0));//reportDesc
						}
						if(row.contains("To"))
				    	{
							list_emailTo.add(row.get(8));	
				    	}
				    	else if(row.contains("Cc"))
				    	{
				    		list_emailCc.add(row.get(8));	
				    	}
				    	String report_time = getReportScheduledTime(row.get(3).toString(), row.get(4).toString(), row.get(5).toString(), row.get(6).toString(), row.get(7).toString());
				    	if(!list_Detection.get(2).toString().equalsIgnoreCase(report_time))
						{
				    		list_Detection.remove(2);
				    		list_Detection.add(2,report_time);//interval_string
						}
				    	if(!list_Detection.get(3).toString().equalsIgnoreCase(row.get(4).toString()))
						{
				    		list_Detection.remove(3);
				    		list_Detection.add(3,row.get(4));//no_of_days
						}
				    	if(!list_weblogic.isEmpty())
							list_weblogic.clear();
						if(!list_custom.isEmpty())
							list_custom.clear();
						if(!list_IntelliCheck.isEmpty())
							list_IntelliCheck.clear();
					}
					else if(row.contains("IntelliCheck Report"))
					{
						// The same slot filling, applied to IntelliCheck rows.
						if(!list_IntelliCheck.get(0).toString().equalsIgnoreCase(row.get(2).toString()))
						{
							list_IntelliCheck.remove(0);
					    	list_IntelliCheck.add(0,row.get(2));//report_id
						}
						if(!list_IntelliCheck.get(1).toString().equalsIgnoreCase(row.get(0).toString()))
						{
							list_IntelliCheck.remove(1);
					    	list_IntelliCheck.add(1,row.get(0));//reportDesc
						}
						if(row.contains("To"))
				    	{
							list_emailTo.add(row.get(8));	
				    	}
				    	else if(row.contains("Cc"))
				    	{
				    		list_emailCc.add(row.get(8));	
				    	}
				    	String report_time = getReportScheduledTime(row.get(3).toString(), row.get(4).toString(), row.get(5).toString(), row.get(6).toString(), row.get(7).toString());
				    	if(!list_IntelliCheck.get(2).toString().equalsIgnoreCase(report_time))
						{
				    		list_IntelliCheck.remove(2);
				    		list_IntelliCheck.add(2,report_time);//interval_string
						}
				    	if(!list_IntelliCheck.get(3).toString().equalsIgnoreCase(row.get(4).toString()))
						{
				    		list_IntelliCheck.remove(3);
				    		list_IntelliCheck.add(3,row.get(4));//no_of_days
						}
				    	if(!list_weblogic.isEmpty())
							list_weblogic.clear();
						if(!list_custom.isEmpty())
							list_custom.clear();
						if(!list_Detection.isEmpty())
							list_Detection.clear();
					}
				}
			}
			// The chained size comparisons pick the one list that is longer than the others.
			// Example: a Detection id leaves Detection at 6 and the rest at 0, so the first six
			// tests fail and the seventh, with its inner test, adds the Detection list. If no row
			// matched any title, all four stay at 6, every strict comparison fails and the id is
			// left out.
			if((list_weblogic.size() > list_custom.size())&&(list_weblogic.size() > list_IntelliCheck.size()))
			{
				if(list_weblogic.size() > list_Detection.size())
				{
					// Slots 4 and 5 receive the To and Cc LinkedLists themselves, so each output
					// row nests two address lists rather than joined text.
					list_weblogic.remove(4);
			    	list_weblogic.add(4,list_emailTo);
			    	list_weblogic.remove(5);
			    	list_weblogic.add(5,list_emailCc);
			    	v_weblogic.add(list_weblogic);
				}
				else
				{
					list_Detection.remove(4);
			    	list_Detection.add(4,list_emailTo);
			    	list_Detection.remove(5);
			    	list_Detection.add(5,list_emailCc);
			    	v_Detection.add(list_Detection);
				}
				
			}
			else if((list_weblogic.size() > list_custom.size())&&(list_weblogic.size() > list_Detection.size()))
			{
				if(list_weblogic.size() > list_IntelliCheck.size())
				{
					list_weblogic.remove(4);
			    	list_weblogic.add(4,list_emailTo);
			    	list_weblogic.remove(5);
			    	list_weblogic.add(5,list_emailCc);
			    	v_weblogic.add(list_weblogic);
				}
				else
				{
					list_IntelliCheck.remove(4);
			    	list_IntelliCheck.add(4,list_emailTo);
			    	list_IntelliCheck.remove(5);
			    	list_IntelliCheck.add(5,list_emailCc);
			    	v_IntelliCheck.add(list_IntelliCheck);
				}
			}
			else if((list_weblogic.size() > list_IntelliCheck.size())&&(list_weblogic.size() > list_Detection.size()))
			{
				if(list_weblogic.size() > list_custom.size())
				{
					list_weblogic.remove(4);
			    	list_weblogic.add(4,list_emailTo);
			    	list_weblogic.remove(5);
			    	list_weblogic.add(5,list_emailCc);
			    	v_weblogic.add(list_weblogic);
				}
				else
				{
					list_custom.remove(4);
			    	list_custom.add(4,list_emailTo);
			    	list_custom.remove(5);
			    	list_custom.add(5,list_emailCc);
			    	v_custom.add(list_custom);
				}
			}
			else if((list_custom.size() > list_IntelliCheck.size())&&(list_custom.size() > list_weblogic.size()))
			{
				if(list_custom.size() > list_Detection.size())
				{
					list_custom.remove(4);
			    	list_custom.add(4,list_emailTo);
			    	list_custom.remove(5);
			    	list_custom.add(5,list_emailCc);
			    	v_custom.add(list_custom);
				}
				else
				{
					list_Detection.remove(4);
			    	list_Detection.add(4,list_emailTo);
			    	list_Detection.remove(5);
			    	list_Detection.add(5,list_emailCc);
			    	v_Detection.add(list_Detection);
				}
			}
			else if((list_custom.size() > list_Detection.size())&&(list_custom.size() > list_weblogic.size()))
			{
				if(list_custom.size() > list_IntelliCheck.size())
				{
					list_custom.remove(4);
			    	list_custom.add(4,list_emailTo);
			    	list_custom.remove(5);
			    	list_custom.add(5,list_emailCc);
			    	v_custom.add(list_custom);
				}
				else
				{
					list_IntelliCheck.remove(4);
			    	list_IntelliCheck.add(4,list_emailTo);
			    	list_IntelliCheck.remove(5);
			    	list_IntelliCheck.add(5,list_emailCc);
			    	v_IntelliCheck.add(list_IntelliCheck);
				}
			}
			else if((list_custom.size() > list_Detection.size())&&(list_custom.size() > list_IntelliCheck.size()))
			{
				if(list_custom.size() > list_weblogic.size())
				{
					list_custom.remove(4);
			    	list_custom.add(4,list_emailTo);
			    	list_custom.remove(5);
			    	list_custom.add(5,list_emailCc);
			    	v_custom.add(list_custom);
				}
				else
				{
					list_weblogic.remove(4);
			    	list_weblogic.add(4,list_emailTo);
			    	list_weblogic.remove(5);
			    	list_weblogic.add(5,list_emailCc);
			    	v_weblogic.add(list_weblogic);
				}
			}
			else if((list_Detection.size() > list_custom.size())&&(list_Detection.size() > list_weblogic.size()))
			{
				if(list_Detection.size() > list_IntelliCheck.size())
				{
					list_Detection.remove(4);
			    	list_Detection.add(4,list_emailTo);
			    	list_Detection.remove(5);
			    	list_Detection.add(5,list_emailCc);
			    	v_Detection.add(list_Detection);
				}
				else
				{
					list_IntelliCheck.remove(4);
			    	list_IntelliCheck.add(4,list_emailTo);
			    	list_IntelliCheck.remove(5);
			    	list_IntelliCheck.add(5,list_emailCc);
			    	v_IntelliCheck.add(list_IntelliCheck);
				}
			}
			else if((list_Detection.size() > list_custom.size())&&(list_Detection.size() > list_IntelliCheck.size()))
			{
				if(list_Detection.size() > list_weblogic.size())
				{
					list_Detection.remove(4);
			    	list_Detection.add(4,list_emailTo);
			    	list_Detection.remove(5);
			    	list_Detection.add(5,list_emailCc);
			    	v_Detection.add(list_Detection);
				}
				else
				{
					list_weblogic.remove(4);
			    	list_weblogic.add(4,list_emailTo);
			    	list_weblogic.remove(5);
			    	list_weblogic.add(5,list_emailCc);
			    	v_weblogic.add(list_weblogic);
				}
			}
			else if((list_Detection.size() > list_weblogic.size())&&(list_Detection.size() > list_IntelliCheck.size()))
			{
					if(list_Detection.size() > list_custom.size())
					{
						list_Detection.remove(4);
				    	list_Detection.add(4,list_emailTo);
				    	list_Detection.remove(5);
				    	list_Detection.add(5,list_emailCc);
				    	v_Detection.add(list_Detection);
					}
					else
					{
						list_custom.remove(4);
				    	list_custom.add(4,list_emailTo);
				    	list_custom.remove(5);
				    	list_custom.add(5,list_emailCc);
				    	v_custom.add(list_custom);
					}
			}
			else if((list_IntelliCheck.size() > list_weblogic.size())&&(list_IntelliCheck.size() > list_Detection.size()))
			{
					if(list_IntelliCheck.size() > list_custom.size())
					{
						list_IntelliCheck.remove(4);
				    	list_IntelliCheck.add(4,list_emailTo);
				    	list_IntelliCheck.remove(5);
				    	list_IntelliCheck.add(5,list_emailCc);
				    	v_IntelliCheck.add(list_IntelliCheck);
					}
					else
					{
						list_custom.remove(4);
				    	list_custom.add(4,list_emailTo);
				    	list_custom.remove(5);
				    	list_custom.add(5,list_emailCc);
				    	v_custom.add(list_custom);
					}
			}
			else if((list_IntelliCheck.size() > list_weblogic.size())&&(list_IntelliCheck.size() > list_custom.size()))
			{
					if(list_IntelliCheck.size() > list_Detection.size())
					{
						list_IntelliCheck.remove(4);
				    	list_IntelliCheck.add(4,list_emailTo);
				    	list_IntelliCheck.remove(5);
				    	list_IntelliCheck.add(5,list_emailCc);
				    	v_IntelliCheck.add(list_IntelliCheck);
					}
					else
					{
						list_Detection.remove(4);
				    	list_Detection.add(4,list_emailTo);
				    	list_Detection.remove(5);
				    	list_Detection.add(5,list_emailCc);
				    	v_Detection.add(list_Detection);
					}
			}
			else if((list_IntelliCheck.size() > list_Detection.size())&&(list_IntelliCheck.size() > list_custom.size()))
			{
					if(list_IntelliCheck.size() > list_weblogic.size())
					{
						list_IntelliCheck.remove(4);
				    	list_IntelliCheck.add(4,list_emailTo);
				    	list_IntelliCheck.remove(5);
				    	list_IntelliCheck.add(5,list_emailCc);
				    	v_IntelliCheck.add(list_IntelliCheck);
					}
					else
					{
						list_weblogic.remove(4);
				    	list_weblogic.add(4,list_emailTo);
				    	list_weblogic.remove(5);
				    	list_weblogic.add(5,list_emailCc);
				    	v_weblogic.add(list_weblogic);
					}
			}
			
		}
		// This order fixes the index callers use: 0 server, 1 custom, 2 detection, 3 IntelliCheck.
		// Each inner Vector is present even when it is empty.
		v.add(v_weblogic);
		v.add(v_custom);	
		v.add(v_Detection);	
		v.add(v_IntelliCheck);		
    	return v;
    }
    /**
     * Builds text such as Everyday at 2:30 PM. frequency holds a day code, or ? for daily; any
     * other code leaves the prefix empty, so the text starts with at. time_period_days is not read
     * here.
     */
    public String getReportScheduledTime(String frequency, String time_period_days, String time_hour, String time_min, String status)
    {
		String result="";
		String time="";
		
		// Matching ignores case, so sun and SUN both give Every Sunday.
		if(frequency.equalsIgnoreCase("?"))
		{
			result= "Everyday";
		}
		else if(frequency.equalsIgnoreCase("SUN"))
		{
			result= "Every Sunday";
		}
		else if(frequency.equalsIgnoreCase("MON"))
		{
			result= "Every Monday";
		}
		else if(frequency.equalsIgnoreCase("TUE"))
		{
			result= "Every Tuesday";
		}
		else if(frequency.equalsIgnoreCase("WED"))
		{
			result= "Every Wednesday";
		}
		else if(frequency.equalsIgnoreCase("THU"))
		{
			result= "Every Thursday";
		}
		else if(frequency.equalsIgnoreCase("FRI"))
		{
			result= "Every Friday";
		}
		else if(frequency.equalsIgnoreCase("SAT"))
		{
			result= "Every Saturday";
		}
		// The status passed on has no effect on the output, because time_calculate always sets it
		// from the hour.
		time=time_calculate(time_hour, time_min, status);
		result = result + " at " + time;
		return result;
		
	}
    /**
     * Converts a 24-hour hour and minute into 12-hour text. Both strings must parse as int, or a
     * NumberFormatException propagates. The minute is printed as parsed, without padding.
     */
    public String time_calculate(String hours,String mins,String status)
	{
		int hour = Integer.parseInt(hours);
		int min = Integer.parseInt(mins);
		
		if(hour < 12)
			status="AM";
		if(hour > 12)
		{
			status="PM";
			hour = hour - 12;
		}
		if(hour == 12)
		{
			status="PM";
		}
		// This is checked after the over-12 step, so only an input hour of 0 reaches it. Examples:
		// 0 and 5 give 12:5 AM, 12 and 0 give 12:0 PM, 14 and 30 give 2:30 PM.
		if(hour == 0)
		{
			hour = 12;
			status="AM";
		}
		return (hour + ":" + min + " " + status );
	}
	
	/**
	 * Loads every my_reports row whose report_title equals reportType, sorted by description, as
	 * CustomReportMBean objects built from the first nine columns; report_title itself is not
	 * passed to the bean. Returns an empty list when no connection can be obtained.
	 */
	public ArrayList getCustomRports(String reportType) {
		
			
			ArrayList collection = new ArrayList();
			Connection conn;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			String sql="select rl,report_desc,server_name,cust_col1,cust_col2,cust_col3,notes,order_by,group_by,report_title from my_reports where report_title=? order by report_desc";
			
			// Opens a pooled connection on every call; the finally block below closes it, so the
			// caller is left holding nothing open.
			conn = getConnection();
			if(conn!=null)
			{
				try {
					
					pstmt = conn.prepareStatement(sql);
					
					// Binding the title as a parameter keeps it out of the SQL text.
					pstmt.setString(1, reportType);
					rs = pstmt.executeQuery();
					while(rs.next()){
				
						//add to collection
						collection.add(new CustomReportMBean(rs.getInt(1),rs.getString(2),rs.getString(3),rs.getString(4),rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8),rs.getString(9)));
						
					
					}
				} catch (SQLException e) {
				
					// A query failure is printed, any rows read so far are dropped, and message is
					// set so the caller can tell the empty list from a real result.
					collection.clear();
					message = "System is unable to read the reports from database";
					e.printStackTrace();
					
				}finally{
					
					// Each close has its own try, so a failure closing one resource still lets the
					// later ones close, in the order result set, statement, connection.
					try{
						if(rs!=null)
							rs.close();
					}
					catch(SQLException e)
					{
						Log.logMessage("Exception while closing the ResultSet "+e.getMessage());
					}
					
					try
					{
						if(pstmt!=null)
							pstmt.close();
					}
					catch(SQLException e)
					{
						Log.logMessage("Exception while closing the preaparedStatement "+e.getMessage());
					}		
					
					try{
						if(conn!=null)
							conn.close();
					} catch (SQLException e) {
						
						e.printStackTrace();
					}
				}
			}
			return collection;
		}
	
	
	//List of all the reports present in my_reports table
	public Vector getMyReports() 
	{
			// Returns every my_reports row split into the same four-Vector layout as
			// getScheduledReports, keeping the query's description order within each group. Each
			// entry is a fresh ten-element copy of the row: rl, report_desc, server_name,
			// cust_col1 to cust_col3, notes, order_by, group_by, report_title.
			LinkedList list = new LinkedList();
			List listresult = new ArrayList();
			Vector v = new Vector();
			Vector v_weblogic = new Vector();
			Vector v_custom = new Vector();	
			Vector v_detection = new Vector();
			Vector v_intellicheck = new Vector();
			// Unlike getCustomRports, this query has no title filter and reads through the helper
			// rather than a local connection.
			String str = "select rl,report_desc,server_name,cust_col1,cust_col2,cust_col3,notes,order_by,group_by,report_title from my_reports order by report_desc";
			listresult = msu.getMultiColumnObjectList(str);
			ListIterator ite = listresult.listIterator();
			List row = null;
			while(ite.hasNext())
			{
				row = (List)ite.next();
				// A row whose columns equal none of the four titles is dropped; a row matching
				// several is placed only in the first group tested.
				if(row.contains("Server Analyzer Report"))
				{
					LinkedList list_weblogic = new LinkedList();
					list_weblogic.add(0, row.get(0));
			    	list_weblogic.add(1, row.get(1));
			    	list_weblogic.add(2, row.get(2));
			    	list_weblogic.add(3, row.get(3));
			    	list_weblogic.add(4,row.get(4));
			    	list_weblogic.add(5,row.get(5));
			    	list_weblogic.add(6,row.get(6));
			    	list_weblogic.add(7,row.get(7));
			    	list_weblogic.add(8,row.get(8));
			    	list_weblogic.add(9,row.get(9));
			    	v_weblogic.add(list_weblogic);
				}
				else if(row.contains("Custom Analyzer Report"))
				{
					LinkedList list_custom = new LinkedList();
					list_custom.add(0, row.get(0));
			    	list_custom.add(1, row.get(1));
			    	list_custom.add(2, row.get(2));
			    	list_custom.add(3, row.get(3));
			    	list_custom.add(4,row.get(4));
			    	list_custom.add(5,row.get(5));
			    	list_custom.add(6,row.get(6));
			    	list_custom.add(7,row.get(7));
			    	list_custom.add(8,row.get(8));
			    	list_custom.add(9,row.get(9));
			    	v_custom.add(list_custom);
				} 
				else if(row.contains("Detection Report"))
				{
					LinkedList list_detection = new LinkedList();
					list_detection.add(0, row.get(0));
			    	list_detection.add(1, row.get(1));
			    	list_detection.add(2, row.get(2));
			    	list_detection.add(3, row.get(3));
			    	list_detection.add(4,row.get(4));
			    	list_detection.add(5,row.get(5));
			    	list_detection.add(6,row.get(6));
			    	list_detection.add(7,row.get(7));
			    	list_detection.add(8,row.get(8));
			    	list_detection.add(9,row.get(9));
			    	v_detection.add(list_detection);
				} 
				else if(row.contains("IntelliCheck Report"))
				{
					LinkedList list_intellicheck = new LinkedList();
					list_intellicheck.add(0, row.get(0));
			    	list_intellicheck.add(1, row.get(1));
			    	list_intellicheck.add(2, row.get(2));
			    	list_intellicheck.add(3, row.get(3));
			    	list_intellicheck.add(4,row.get(4));
			    	list_intellicheck.add(5,row.get(5));
			    	list_intellicheck.add(6,row.get(6));
			    	list_intellicheck.add(7,row.get(7));
			    	list_intellicheck.add(8,row.get(8));
			    	list_intellicheck.add(9,row.get(9));
			    	v_intellicheck.add(list_intellicheck);
				}
			}
			v.add(v_weblogic);
			v.add(v_custom);	
			v.add(v_detection);	
			v.add(v_intellicheck);
			return v;
	}
	//connection to the DB through the data source
	public Connection getConnection()
	{
		// These locals shadow the fields of the same names, so this method leaves those fields
		// untouched. The returned connection belongs to the caller, who must close it.
		ServiceLocator sl =null;
	    DataSource ds = null;
	    String dbVendor = "";
	    Connection conn=null;
			// ServiceLocator.getInstance supplies the locator from which the DataSource is looked
			// up.
			sl = ServiceLocator.getInstance();
			try {
				ds = sl.getDataSource();
			} catch (Exception e) {
						// This text replaces the constructor's connection test result.
						message = "System is unable to establish the connection with database";
						Log.logMessage("Exception while getting dataSource:"+e.getMessage(),Log.DEBUG);
						e.printStackTrace();
			}
			// Returns null when either the data source lookup or the connection request fails;
			// each failure sets message, logs it and prints the stack trace.
			try {
				if(ds!=null)
				conn = ds.getConnection();
			
			}
			catch (SQLException e) {
				message = "System is unable to establish the connection with database";
				Log.logMessage("Exception while getting Connection:"+e.getMessage(),Log.DEBUG);
				e.printStackTrace();
			}
			catch (Exception e) {
				message = "System is unable to establish the connection with database";
				Log.logMessage("Exception while getting Connection:"+e.getMessage(),Log.DEBUG);
				e.printStackTrace();
			}
			return conn;
	}
	
	/**
	 * getConnection writes message only on failure, so once failure text is set it stays for the
	 * life of this object.
	 */
	public String getMessage() {
		return message;
	}
	
	
}
