/*
 * Deletes monitoring rows older than a cutoff date from a fixed list of tables over one JDBC
 * connection, optionally keeping rows inside stored preserve windows. cleanup loads the windows
 * and keeps those starting at or before the cutoff. It then runs either the plain delete list or
 * the same list with a NOT BETWEEN clause per window appended. Every delete binds the cutoff as
 * its one parameter, and with isDerby set each table is compacted right after its delete. Progress
 * messages are printed and collected for getProgress.
 */
package com.telmezo.data;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dataPreserve.dao.DataPreserve;
import com.telmezo.dataPreserve.dao.DataPreserveImpl;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.support.JdbcUtils;

public class DataCleanup {

	/**
	 * Every statement is prepared on this caller-supplied connection; this class neither commits
	 * nor closes it.
	 */
	private Connection c;
	/**
	 * Cutoff date. Rows whose time column is strictly earlier are deleted, and it also decides
	 * which preserve windows apply.
	 */
	private Date date;
	/**
	 * Controls only the compaction after each delete; vendor-specific SQL and parameter types are
	 * chosen from vendor instead.
	 */
	private boolean isDerby;
	/**
	 * Number of matched windows. It stays 0 when none are stored, which selects the plain delete
	 * path.
	 */
	private int preserveCount;
	/**
	 * Each window kept here becomes one NOT BETWEEN clause on every delete.
	 */
	private List<DataPreserve> preserveDateListMatched = new ArrayList<DataPreserve>();
	/**
	 * Read once per instance and compared case-sensitively against "Oracle" and "Derby".
	 */
	private String vendor = ApplicareProperties.get("applicare.dbVendor");
	
	
	/**
	 * Holds every logged message, one per line, for getProgress.
	 */
	private StringBuilder sb = new StringBuilder();

	public DataCleanup(Connection c, Date date, boolean isDerby){
		this.c = c;
		this.date = date;
		this.isDerby = isDerby;
		
	}

	public void cleanup(){
		
		DataPreserveImpl daoImpl = new DataPreserveImpl();
		daoImpl.setDataSource(new SingleConnectionDataSource(c, true));
		List<DataPreserve> preserveDateList = new ArrayList<DataPreserve>();
		preserveDateList = daoImpl.getPreservesDateTime();
		if(preserveDateList.size() > 0)
		{
			for(DataPreserve def : preserveDateList)
			{	
				// A window starting after the cutoff cannot overlap rows older than it, so it is
				// skipped. With a cutoff of day 30, a window from day 10 to 40 is kept and one
				// from day 35 to 40 is dropped.
				if(def.getFromDate() <= date.getTime())
				{	preserveDateListMatched.add(def);}
			}
			// Matches are appended to a field, so a second cleanup call on the same instance adds
			// them again and repeats their clauses.
			preserveCount = preserveDateListMatched.size();
		}
		
		if(preserveCount > 0)
		{	
			getExcuteCleanupWithPreserve();
		}
		else
		{	
			getExcuteCleanupWithOutPreserve();

		}
	
	}

	/**
	 * Child rows go before their parents wherever a subquery selects parent ids: int_hist_detail
	 * before int_hist_master, the three network_monitor tables before network_monitor,
	 * synth_sub_txn before synth_txn, and tux_queue_entry before tux_qm_entry. Reversing a pair
	 * would leave the child rows unmatched, because the parent rows would already be gone.
	 */
	private void getExcuteCleanupWithOutPreserve() {
		execute("delete from alert_queue where created_time < ?");
		execute("delete from autoclean_recomm where dt < ?");
		execute("delete from blackbox where dt < ?");
		execute("delete from business_txn_avg where dt < ?");
		execute("delete from checks where dt < ?");
		execute("delete from collections_info where dt < ?");
		execute("delete from db_monitoring_data where recorded < ?");
		execute("delete from detector where dt < ?");
		execute("delete from domain_info where dt < ?");
		execute("delete from eum_entry where RECORDED < ?");
		execute("delete from eum_entry_slow where RECORDED < ?");
		execute("delete from eum_summary_day where RECORDED < ?");
		execute("delete from eum_summary_hour where RECORDED < ?");
		execute("delete from eum_summary_minute where RECORDED < ?");
		execute("delete from events_cal where dt < ?");
		execute("delete from http_errors where started < ?");
		// On Oracle the time column name is written in double quotes; other vendors use it bare.
		if(vendor.equals("Oracle"))
		{
			execute("delete from http_response where \"time\" < ?");
		}
		else
		{
			execute("delete from http_response where time < ?");
		}
		execute("delete from intelli_check where dt < ?");
		execute("delete from int_hist_detail where mid in (select id from int_hist_master where FROM_TIME < ? )");
		execute("delete from int_hist_master where FROM_TIME < ?");
		// Runs after int_hist_detail is pruned, so it removes keys that no remaining detail row
		// references. It takes no cutoff, hence the parameterless variant.
		executeWithoutParam("delete from int_hist_key where id not in (select distinct kid from int_hist_detail)");
		execute("delete from int_profiling_hist where FROM_TIME < ?");
		execute("delete from jdbc_connections where dt < ?");
		execute("delete from log_monitor where logged_time < ?");
		execute("delete from memory_usage_data_bea where dt < ?");
		execute("delete from memory_usage_data_ibm where dt < ?");
		execute("delete from memory_usage_data_sun where dt < ?");
		execute("delete from metric_values where recorded < ?");
		execute("delete from monitor_data where dt < ?");
		execute("delete from network_call_data where STARTED < ?");
		execute("delete from network_call_stats where sys_time < ?");
		execute("delete from network_monitor_host_port where id in (select id from network_monitor where started < ?)");
		execute("delete from network_monitor_host where id in (select id from network_monitor where started < ?)");
		execute("delete from network_monitor_stats where id in (select id from network_monitor where started < ?)");
		execute("delete from network_monitor where started < ?");
		execute("delete from oshistory_detail where dt < ?");
		execute("delete from other_transactions where started < ?");
		execute("delete from processes_snaps where processInfo_time < ?");
		execute("delete from rem_entry where started < ?");
		execute("delete from rmt_cmd_run where started < ?");
		execute("delete from rmt_cmd_run_detail where started < ?");
		execute("delete from session_info where session_id < ?");
		execute("delete from server_monitor_entry where RECORDED < ?");
		execute("delete from slow_txn where started < ?");
		execute("delete from sql_errors where excep_at < ?");
		execute("delete from synth_sub_txn where id in (select id from synth_txn where started < ?)");
		execute("delete from synth_txn where started < ?");
		execute("delete from sys_call_stats where sys_time < ?");
		execute("delete from txn where started < ?");
		execute("delete from txn_count where started < ?");
		execute("delete from txn_slow where started < ?");
		execute("delete from tux_entry where started_min < ?");
		execute("delete from tux_queue_entry where pid in (select id from tux_qm_entry where polled < ?) ");
		execute("delete from tux_qm_entry where polled < ?");
		
	}

	/**
	 * Runs the same statements in the same order as the plain path, each followed by one NOT
	 * BETWEEN clause per matched window on the same column. A row is therefore deleted only when
	 * it is older than the cutoff and outside every window.
	 */
	private void getExcuteCleanupWithPreserve() {
		
		execute(new StringBuilder("delete from alert_queue where created_time < ?")
				.append(getPreservedDateQueryString("created_time")).toString());
		
		execute(new StringBuilder("delete from autoclean_recomm where dt < ?")
		.append(getPreservedDateQueryString("dt")).toString());
		
		execute(new StringBuilder("delete from blackbox where dt < ?")
		.append(getPreservedDateQueryString("dt")).toString());
		
		execute(new StringBuilder("delete from business_txn_avg where dt < ?")
		.append(getPreservedDateQueryString("dt")).toString());
		
		execute(new StringBuilder("delete from checks where dt < ?")
		.append(getPreservedDateQueryString("dt")).toString());
		
		execute(new StringBuilder("delete from collections_info where dt < ?")
		.append(getPreservedDateQueryString("dt")).toString());
		
		execute(new StringBuilder("delete from db_monitoring_data where recorded < ?")
		.append(getPreservedDateQueryString("recorded")).toString());
		
		execute(new StringBuilder("delete from detector where dt < ?")
		.append(getPreservedDateQueryString("dt")).toString());
		
		execute(new StringBuilder("delete from domain_info where dt < ?")
		.append(getPreservedDateQueryString("dt")).toString());
		
		execute(new StringBuilder("delete from eum_entry where RECORDED < ?")
		.append(getPreservedDateQueryString("RECORDED")).toString());
		
		execute(new StringBuilder("delete from eum_entry_slow where RECORDED < ?")
		.append(getPreservedDateQueryString("RECORDED")).toString());
		
		execute(new StringBuilder("delete from eum_summary_day where RECORDED < ?")
		.append(getPreservedDateQueryString("RECORDED")).toString());
		
		execute(new StringBuilder("delete from eum_summary_hour where RECORDED < ?")
		.append(getPreservedDateQueryString("RECORDED")).toString());
		
		execute(new StringBuilder("delete from eum_summary_minute where RECORDED < ?")
		.append(getPreservedDateQueryString("RECORDED")).toString());
		
		execute(new StringBuilder("delete from events_cal where dt < ?")
		.append(getPreservedDateQueryString("dt")).toString());
		
		execute(new StringBuilder("delete from http_errors where started < ?")
		.append(getPreservedDateQueryString("started")).toString());
		
		// http_response's time column is bound as a long, so its windows are written as epoch
		// milliseconds rather than timestamp literals (quoted on Oracle, bare elsewhere).
		if(vendor.equals("Oracle"))
		{
			execute(new StringBuilder("delete from http_response where \"time\" < ?")
			.append(getPreservedDateQueryStringOracle("\"time\"","http_response")).toString());
		}
		else if(vendor.equals("Derby"))
		{
		   execute(new StringBuilder("delete from http_response where time < ?")
		   .append(getPreservedDateQueryStringDerby("time","http_response")).toString());
		}
		else
		{
			execute(new StringBuilder("delete from http_response where time < ?")
			.append(getPreservedDateQueryStringDerby("time","http_response")).toString());
		}
		
		execute(new StringBuilder("delete from intelli_check where dt < ?")
		.append(getPreservedDateQueryString("dt")).toString());
		
		// For subquery deletes the window clause goes inside the subquery, before the closing
		// parenthesis, so it filters the parent rows being selected.
		execute(new StringBuilder("delete from int_hist_detail where mid in (select id from int_hist_master where FROM_TIME < ?")
		.append(getPreservedDateQueryString("FROM_TIME")).append(" )").toString());
		
		execute(new StringBuilder("delete from int_hist_master where FROM_TIME < ?")
		.append(getPreservedDateQueryString("FROM_TIME")).toString());
		
		executeWithoutParam("delete from int_hist_key where id not in (select distinct kid from int_hist_detail)");
		
		execute(new StringBuilder("delete from int_profiling_hist where FROM_TIME < ?")
		.append(getPreservedDateQueryString("FROM_TIME")).toString());
		
		execute(new StringBuilder("delete from jdbc_connections where dt < ?")
		.append(getPreservedDateQueryString("dt")).toString());
		
		execute(new StringBuilder("delete from log_monitor where logged_time < ?")
		.append(getPreservedDateQueryString("logged_time")).toString());
		
		execute(new StringBuilder("delete from memory_usage_data_bea where dt < ?")
		.append(getPreservedDateQueryString("dt")).toString());
		
		execute(new StringBuilder("delete from memory_usage_data_ibm where dt < ?")
		.append(getPreservedDateQueryString("dt")).toString());
		
		execute(new StringBuilder("delete from memory_usage_data_sun where dt < ?")
		.append(getPreservedDateQueryString("dt")).toString());
		
		execute(new StringBuilder("delete from metric_values where recorded < ?")
		.append(getPreservedDateQueryString("recorded")).toString());
		
		execute(new StringBuilder("delete from monitor_data where dt < ?")
		.append(getPreservedDateQueryString("dt")).toString());
		
		execute(new StringBuilder("delete from network_call_data where STARTED < ?")
		.append(getPreservedDateQueryString("STARTED")).toString());
		
		execute(new StringBuilder("delete from network_call_stats where sys_time < ?")
		.append(getPreservedDateQueryString("sys_time")).toString());
		
		execute(new StringBuilder("delete from network_monitor_host_port where id in (select id from network_monitor where started < ?")
		.append(getPreservedDateQueryString("started")).append(" )").toString());
		
		execute(new StringBuilder("delete from network_monitor_host where id in (select id from network_monitor where started < ?")
		.append(getPreservedDateQueryString("started")).append(")").toString());
		
		execute(new StringBuilder("delete from network_monitor_stats where id in (select id from network_monitor where started < ?")
		.append(getPreservedDateQueryString("started")).append(")").toString());
		
		execute(new StringBuilder("delete from network_monitor where started < ?")
		.append(getPreservedDateQueryString("started")).toString());
		
		execute(new StringBuilder("delete from oshistory_detail where dt < ?")
		.append(getPreservedDateQueryString("dt")).toString());
		
		execute(new StringBuilder("delete from other_transactions where started < ?")
		.append(getPreservedDateQueryString("started")).toString());
		
		execute(new StringBuilder("delete from processes_snaps where processInfo_time < ?")
		.append(getPreservedDateQueryString("processInfo_time")).toString());
		
		execute(new StringBuilder("delete from rem_entry where started < ?")
		.append(getPreservedDateQueryString("started")).toString());
		
		execute(new StringBuilder("delete from rmt_cmd_run where started < ?")
		.append(getPreservedDateQueryString("started")).toString());
		
		execute(new StringBuilder("delete from rmt_cmd_run_detail where started < ?")
		.append(getPreservedDateQueryString("started")).toString());
		
		execute(new StringBuilder("delete from session_info where session_id < ?")
		.append(getPreservedDateQueryString("session_id")).toString());
		
		execute(new StringBuilder("delete from server_monitor_entry where RECORDED < ?")
		.append(getPreservedDateQueryString("RECORDED")).toString());
		
		execute(new StringBuilder("delete from slow_txn where started < ?")
		.append(getPreservedDateQueryString("started")).toString());
		
		execute(new StringBuilder("delete from sql_errors where excep_at < ?")
		.append(getPreservedDateQueryString("excep_at")).toString());
		
		execute(new StringBuilder("delete from synth_sub_txn where id in (select id from synth_txn where started < ?")
		.append(getPreservedDateQueryString("started")).append(" )").toString());
		
		execute(new StringBuilder("delete from synth_txn where started < ?")
		.append(getPreservedDateQueryString("started")).toString());
		
		execute(new StringBuilder("delete from sys_call_stats where sys_time < ?")
		.append(getPreservedDateQueryString("sys_time")).toString());
		
		execute(new StringBuilder("delete from txn where started < ?")
		.append(getPreservedDateQueryString("started")).toString());
		
		execute(new StringBuilder("delete from txn_count where started < ?")
		.append(getPreservedDateQueryString("started")).toString());
		
		execute(new StringBuilder("delete from txn_slow where started < ?")
		.append(getPreservedDateQueryString("started")).toString());
		
		execute(new StringBuilder("delete from tux_entry where started_min < ?")
		.append(getPreservedDateQueryString("started_min")).toString());
		
		execute(new StringBuilder("delete from tux_queue_entry where pid in (select id from tux_qm_entry where polled < ?")
		.append(getPreservedDateQueryString("polled")).append(" )").toString());
		
		execute(new StringBuilder("delete from tux_qm_entry where polled < ?")
		.append(getPreservedDateQueryString("polled")).toString());
		
		
	

	}
	/**
	 * Builds the window filter for a timestamp column from Timestamp.toString values written as
	 * quoted literals. Two windows on dt give " AND (dt NOT BETWEEN '<from1>' AND '<to1>') AND (dt
	 * NOT BETWEEN '<from2>' AND '<to2>')". With no matched windows it returns an empty string.
	 */
	private String getPreservedDateQueryString(String columnName)
	{	String result = "";
	    long from; 
	    long to ;
		for(DataPreserve dp:preserveDateListMatched)
		{	
		    from = dp.getFromDate();
		    to = dp.getToDate();
		    Timestamp fd = new Timestamp(from);
			Timestamp td = new Timestamp(to);
			Timestamp dt = new Timestamp(date.getTime());
			// BETWEEN includes both bounds, so a row stamped exactly at a window's start or end is
			// kept.
			result += " AND ("+columnName+" NOT BETWEEN '"+ fd + "' AND '" + td +"')";
		}
	
	return result;
	}
	/**
	 * Oracle variant. For http_response the bounds are the raw epoch milliseconds in quotes, e.g.
	 * " AND ("time" NOT BETWEEN '1000' AND '2000')". Any other table gets timestamp literals, as
	 * in getPreservedDateQueryString.
	 */
	private String getPreservedDateQueryStringOracle(String columnName,String table)
	{	
		String result = "";
	    long from; 
	    long to ;
	    Timestamp fd;
		Timestamp td;
		Timestamp dt ;
		
		for(DataPreserve dp:preserveDateListMatched)
		{	
			
			if("http_response".equalsIgnoreCase(table))
			{
				from = dp.getFromDate();
			    to = dp.getToDate();
			    result += " AND ("+columnName+" NOT BETWEEN '"+ from + "' AND '" + to +"')";				
			}
			else
			{
				from = dp.getFromDate();
			    to = dp.getToDate();
			    fd = new Timestamp(from);
				td = new Timestamp(to);
				dt = new Timestamp(date.getTime());
				result += " AND ("+columnName+" NOT BETWEEN '"+ fd + "' AND '" + td +"')";			
			}
			
		}
	
	    return result;
	}
	
	/**
	 * Derby variant. It makes the same choice, but writes http_response bounds as unquoted
	 * numbers, e.g. " AND (time NOT BETWEEN 1000 AND 2000)".
	 */
	private String getPreservedDateQueryStringDerby(String columnName,String table)
	{	
		String result = "";
	    long from; 
	    long to ;
	    Timestamp fd;
		Timestamp td;
		Timestamp dt ;
		
		for(DataPreserve dp:preserveDateListMatched)
		{	
			
			if("http_response".equalsIgnoreCase(table))
			{
				from = dp.getFromDate();
			    to = dp.getToDate();
			    result += " AND ("+columnName+" NOT BETWEEN "+ from + " AND " + to +")";
			    
			}
			else
			{
				from = dp.getFromDate();
			    to = dp.getToDate();
			    fd = new Timestamp(from);
				td = new Timestamp(to);
				dt = new Timestamp(date.getTime());
				result += " AND ("+columnName+" NOT BETWEEN '"+ fd + "' AND '" + td +"')";
			}
			
		}
	
		
		
	return result;
	}
	



	/**
	 * Runs one delete with a single placeholder bound to the cutoff, then compacts the table when
	 * isDerby is set. Any exception is logged and swallowed, so cleanup moves on to the next
	 * table.
	 */
	private void execute(String sql){
		PreparedStatement p = null;
		CallableStatement cs = null;
		// The table name comes from the SQL text itself. Skipping the 12 characters of "delete
		// from " and stopping at the next space turns "delete from alert_queue where ..." into
		// "ALERT_QUEUE", used for logging and as the compaction target.
		String table = sql.substring(12);
		table = table.substring(0, table.indexOf(" "));
		table = table.trim().toUpperCase();

		log("Deleting records from table: " + table);
		try{
			p = c.prepareStatement(sql);
			if(vendor.equals("Oracle") || vendor.equals("Derby"))
			{
				// The name was upper-cased, so the match ignores case. http_response takes the
				// cutoff as epoch milliseconds (on every vendor) and every other table as a
				// Timestamp.
				if("http_response".equalsIgnoreCase(table))
				{	p.setLong(1, date.getTime());	}
				else
				{	p.setTimestamp(1, new Timestamp(date.getTime()));   }
		    }
			else if("http_response".equalsIgnoreCase(table))
		    {	p.setLong(1, date.getTime());    }
			else
		    {	p.setTimestamp(1, new Timestamp(date.getTime()));    }
			
			p.execute();

			if(isDerby){
				log("Compacting table: " + table);
				// Derby's in-place compress procedure on schema APP, with its purge, defragment
				// and truncate flags all set to 1, run after the delete.
				cs = c.prepareCall("CALL SYSCS_UTIL.SYSCS_INPLACE_COMPRESS_TABLE(?, ?, ?, ?, ?)");
				cs.setString (1, "APP");
				cs.setString (2, table);
				cs.setShort  (3, (short)1);
				cs.setShort  (4, (short)1);
				cs.setShort  (5, (short)1);
				cs.execute();
			}
		}catch(Exception e){
			log("Error while deleting records from " + table);
			e.printStackTrace();
		}finally{
			JdbcUtils.closeStatement(cs);
			JdbcUtils.closeStatement(p);
		}
	}

	/**
	 * Same as execute but for statements with no placeholder, so nothing is bound. Table name
	 * extraction, compaction and error handling match execute.
	 */
	private void executeWithoutParam(String sql){
		PreparedStatement p = null;
		CallableStatement cs = null;
		String table = sql.substring(12);
		table = table.substring(0, table.indexOf(" "));
		table = table.trim().toUpperCase();

		log("Deleting records from table: " + table);
		try{
			p = c.prepareStatement(sql);
			p.execute();

			if(isDerby){
				log("Compacting table: " + table);
				cs = c.prepareCall("CALL SYSCS_UTIL.SYSCS_INPLACE_COMPRESS_TABLE(?, ?, ?, ?, ?)");
				cs.setString (1, "APP");
				cs.setString (2, table);
				cs.setShort  (3, (short)1);
				cs.setShort  (4, (short)1);
				cs.setShort  (5, (short)1);
				cs.execute();
			}
		}catch(Exception e){
			log("Error while deleting records from " + table);
			e.printStackTrace();
		}finally{
			JdbcUtils.closeStatement(cs);
			JdbcUtils.closeStatement(p);
		}
	}

	/**
	 * Echoes to standard output and keeps a copy, so getProgress returns the whole log so far.
	 */
	private void log(String message){
		System.out.println(message);
		sb.append(message).append("\n");
	}

	public String getProgress(){
		return sb.toString();
	}
}
