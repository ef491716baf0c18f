/*
 * Builds SQL query text for monitoring and tuning reports, and runs none of it itself: each method
 * returns a string, and the caller prepares it and binds the `?` placeholders in the order they
 * appear. Field names coming from the report screen go through
 * `ReportFieldsHelper.getColumnNameForQuery` before they are spliced into select lists or ORDER BY
 * clauses. Free-text values such as server, MBean and data source names are embedded as quoted
 * literals after `escapeLiteral`. Date ranges and session or tuning keys are always left as
 * placeholders. Instances hold no fields, so the methods are independent and may be called in any
 * order.
 */
package com.telmezo.reports.Daos;

import com.telmezo.utils.ReportFieldsHelper;

public class DeviceDAOOracle implements DeviceDAO 
{
	/**
	 * Instances keep no state from construction, so every query depends only on the arguments of
	 * the method that builds it.
	 */
	DeviceDAOOracle(String config) {}
	
	/**
	 * Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. it's becomes
	 * it''s. A null input returns null, which string concatenation then writes as the text null
	 * between the quotes.
	 */
	private static String escapeLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns text with exactly two placeholders, the start and end of the v.dt range, which the
	 * caller binds in that order. Server, MBean and property names are embedded as escaped
	 * literals, and groupby and orderby are mapped to column names first.
	 */
	public String getMBeanRangeWiseRecord(String server_name, String yy_from, String mon_from,
			String dat_from, String yy_to, String mon_to, String dat_to,String mbean_name,String mbean_property,String groupby,String orderby) throws DataAccessException {
		
		ReportFieldsHelper reportFieldsHelper = new ReportFieldsHelper();
		orderby = reportFieldsHelper.getColumnNameForQuery(orderby);
		groupby = reportFieldsHelper.getColumnNameForQuery(groupby);
		
		String prop_value = "prop_value";
		
		// Properties whose name starts with heap are scaled from bytes to megabytes, so 2097152
		// becomes 2.00 after the round to two decimals. A null property name throws here.
		if(mbean_property.startsWith("heap"))
		{
			prop_value = "prop_value/(1024*1024)";
		}
		
		String sql = null;
		
		// The mapped groupby must not be null because equals is called on it. When both keys map
		// to the same column, it is written once; otherwise groupby sorts first and orderby breaks
		// ties.
		if(groupby.equals(orderby))
		{
			sql = "select v.dt as dt, round(v."+prop_value.toLowerCase()+",2) prop_value " +
			",v.mpi_rl,p.property,v.session_id as session_id  from " +
			"mbean_property_values v " +
			",mbean_prop_identifier  t, runtime_mbean_properties p where v.mpi_rl =t.rl and t.mbean_prop_rl = p.rl and t.mbean_name='"+escapeLiteral(mbean_name)+"' " +
			"and p.property='"+escapeLiteral(mbean_property)+"' and t.server_name_id='"+escapeLiteral(server_name)+"' and " +
			"v.dt between"+" ?  and "+" ? "+" order by "
			+groupby;
		}
		else
		{
			sql = "select v.dt as dt, round(v."+prop_value.toLowerCase()+",2) prop_value " +
			",v.mpi_rl,p.property,v.session_id as session_id  from " +
			"mbean_property_values v " +
			",mbean_prop_identifier  t, runtime_mbean_properties p where v.mpi_rl =t.rl and t.mbean_prop_rl = p.rl and t.mbean_name='"+escapeLiteral(mbean_name)+"' " +
			"and p.property='"+escapeLiteral(mbean_property)+"' and t.server_name_id='"+escapeLiteral(server_name)+"' and " +
			"v.dt between"+" ?  and "+" ? "+" order by "
			+groupby+","+orderby;
		}
				
		return sql;
	}

	/**
	 * Three placeholders: tune_id and valid_tuning_session for the inner lookup, then tune_id
	 * again for the outer filter. The < comparison needs the inner query to return at most one
	 * row, or the database rejects the statement.
	 */
	public String getTuningBeanMaxMin() 
	{
		String sql = null;
		sql = 
		"select min(session_id),max(session_id) from tune_sessions where session_id<(select session_id " +
		"from tune_sessions  where tune_id=? and valid_tuning_session=? ) and  tune_id=?";
		
		return sql;		
	}
	
	/**
	 * Picks one of three query shapes from the mapped chart type. Each shape has the single
	 * session_id placeholder and orders rows by dt.
	 */
	public String getTuningRecordQuery(String chartType,String datasourcename) 
	{
		
		ReportFieldsHelper reportFieldsHelper = new ReportFieldsHelper();
		chartType = reportFieldsHelper.getColumnNameForQuery(chartType);
		String sql = "";
		
		// The match ignores case, so both heap_used and HEAP_USED select the megabyte-scaled heap
		// query.
		if(chartType.equalsIgnoreCase("Heap_Used")){
			sql = "select  dt,round(heap_used/(1024*1024),2) as heap_used from  monitor_data where session_id=? order by dt"; 
		}
		
		else if(chartType.equalsIgnoreCase("Waiters_Count")){
			// Waiter counts live in db_monitoring_data, so this shape joins through monitor_data
			// to reach session_id and dt. It keeps only rows of the named data source.
			sql = "select monitor_data.dt,db_monitoring_data.waiters_count from db_monitoring_data,monitor_data,data_source_info "+
			"where db_monitoring_data.mdrl=monitor_data.rl and db_monitoring_data.dbrl=data_source_info.rl and data_source_info.data_source_name='"+escapeLiteral(datasourcename)+"' and monitor_data.session_id=? order by monitor_data.dt";
			
		}
		else{
			// Any other chart type is used directly as a monitor_data column, so the mapping must
			// yield a real column name.
			sql = "select  dt,"+chartType+" from  monitor_data where session_id=? order by dt"; 
		}
		
		return sql;		
	}
	
	/**
	 * Filters monitor rows by the server named in session_info over a dt range, bound through the
	 * two placeholders as start then end.
	 */
	public String getThreadPoolInfoRecordQuery(String customField1,String customField2,String customField3,String server_name,String yy_from,String mon_from,String dat_from,String yy_to,String mon_to,String dat_to,String groupby,String orderby) throws DataAccessException
	{	
		
		ReportFieldsHelper reportFieldsHelper = new ReportFieldsHelper();
		customField1 = reportFieldsHelper.getColumnNameForQuery(customField1);
		customField2 = reportFieldsHelper.getColumnNameForQuery(customField2);
		customField3 = reportFieldsHelper.getColumnNameForQuery(customField3);
		
		orderby = reportFieldsHelper.getColumnNameForQuery(orderby);
		groupby = reportFieldsHelper.getColumnNameForQuery(groupby);
		
		String sql = null;
		
		// Same ordering rule as the MBean query: a single sort key when both map to the same
		// column, otherwise groupby then orderby.
		if(groupby.equals(orderby))
		{
			sql = "select m.dt as dt,m.session_id as session_id," +
			"round(m.heap_used/(1024*1024),2) as heap_used,m.queue_size as queue_size,"+
			"m.waiters_count as waiters_count ,m.throughput as throughput,m.cpuusedpercent as cpuusedpercent from "+
			" monitor_data  m,session_info s where m.session_id=s.session_id  and s.server_name ='"+escapeLiteral(server_name)+"' and m.dt between "+
			" ?  and "+" ?"+
			" order by "+orderby;
		}else{	
			sql = "select m.dt as dt,m.session_id as session_id," +
			"round(m.heap_used/(1024*1024),2) as heap_used,m.queue_size as queue_size,"+
			"m.waiters_count as waiters_count ,m.throughput as throughput,m.cpuusedpercent as cpuusedpercent from "+
			" monitor_data  m,session_info s where m.session_id=s.session_id  and s.server_name ='"+escapeLiteral(server_name)+"' and m.dt between "+
			" ?  and "+" ?"+
			" order by "+groupby+","+orderby;
		}
		
		return sql;
	}
	
	/**
	 * Bind the detector timestamp first and the server id second. The serverName argument is not
	 * embedded, so it must be supplied as the second bind value.
	 */
	public String getMbeanTypeInCurrentSessionForDetector(Long sessionIdInLong,String serverName) throws DataAccessException {
		String sql = null;
		sql = "select distinct a.mbean_type from runtime_mbean_types a, runtime_mbean_properties b, detector c where "+
		" c.dt=?"+" and a.rl=b.mbean_type_rl and b.rl=c.mbean_prop_rl and  c.server_name_id=?";	
		return sql;
	}
	
	/**
	 * Three placeholders, bound as range start, range end, then server id.
	 */
	public String getMbeanTypeForDetector(String serverName, String yy_from, String mon_from, String dat_from, String yy_to,
			String mon_to, String dat_to) throws DataAccessException {		
		String sql = null;
		sql = "select distinct a.mbean_type from runtime_mbean_types a, runtime_mbean_properties b, detector c where "+
		" c.dt between ? and ? and a.rl=b.mbean_type_rl and b.rl=c.mbean_prop_rl and  c.server_name_id=?";	
		return sql;
	}
	
	/**
	 * Bind order is detector dt, server id, then MBean type, matching their order in the WHERE
	 * clause.
	 */
	public String getAllDataInCurrentSessionForDetector(String serverName, String mbeanType) throws DataAccessException {	
		String sql = null;
		sql = "select  a.mbean_name,b.property,a.property_value,a.trigger_type,a.dt from "+
		"detector a, runtime_mbean_properties b, runtime_mbean_types c where a.dt=? and a.server_name_id=? and a.mbean_prop_rl=b.rl and " +
		" b.mbean_type_rl = c.rl and c.mbean_type=?";
		return sql;
	}
	
	/**
	 * Like the single-timestamp query but over a range: bind start, end, server id, then MBean
	 * type.
	 */
	public String getAllDataForAllMbeanForDetector(String serverName, String mbeanType, String yy_from,	String mon_from,
			String dat_from, String yy_to,String mon_to,String dat_to) throws DataAccessException {			
		String sql = null;		
		sql = "select  a.mbean_name,b.property,a.property_value,a.trigger_type,a.dt from "+
		"detector a, runtime_mbean_properties b, runtime_mbean_types c where a.dt between ? and ? and a.server_name_id=? and a.mbean_prop_rl=b.rl and b.mbean_type_rl=c.rl and c.mbean_type=?";	
	return sql;
	}
	
	/**
	 * Narrows the range query to one MBean: bind start, end, server id, MBean type, then MBean
	 * name.
	 */
	public String getAllDataForAMbeanForDetector(String serverName, String mbeanType,String mBeanName, String yy_from,	String mon_from,
			String dat_from, String yy_to,String mon_to,String dat_to) throws DataAccessException {			
		String sql = null;		
		sql = "select  a.mbean_name,b.property,a.property_value,a.trigger_type,a.dt from "+
		"detector a, runtime_mbean_properties b, runtime_mbean_types c where a.dt between ? and ? and a.server_name_id=? and a.mbean_prop_rl=b.rl" +
		" and b.mbean_type_rl=c.rl and c.mbean_type=? and a.mbean_name=?";	
	return sql;
	}
	
	/**
	 * Three placeholders: tune_id, valid_tuning_session, then test_type. Sorting by session_id
	 * then dt keeps each session's samples together and in time order.
	 */
	public String getSqlQueryForGCTuningData() throws DataAccessException 
	{	
		String sql = "";		
		sql = 
		"select  dt,m.session_id as session_id, round(heap_used/(1024*1024),2) as heap_used" +
		",test_condition from  monitor_data m, session_info s  where "+
		"m.session_id in(select session_id from session_info where session_id in(select session_id from tune_sessions where "+ 
		"tune_id=? and valid_tuning_session=? ) and test_type=? )"+
		" and m.session_id=s.session_id order by session_id,dt";
		
		return sql;	
	}
	
	/**
	 * One placeholder, the session_id whose test type and start and end states are read.
	 */
	public String getTuningTypeQuery() throws DataAccessException {
		String sql = null;
		sql = "select test_type,start_state,end_state from session_info where "+" session_id=?";		
		return sql;
	}

	/**
	 * Uses the same three-placeholder session filter as the GC query, bound in the same order.
	 * Each shape also returns the session's heap, thread pool and connection pool settings next to
	 * the chosen metric.
	 */
	public String getResultForEachSessionSql(String chartType,String datasourcename) throws DataAccessException {
		
		String sql = null;
		ReportFieldsHelper reportFieldsHelper = new ReportFieldsHelper();
		chartType = reportFieldsHelper.getColumnNameForQuery(chartType);
		
		// Heap is scaled to megabytes, as in the other heap queries.
		if(chartType.equalsIgnoreCase("Heap_Used")){
		sql = 
		"select  m.dt as dt,m.session_id as session_id, round(heap_used/(1024*1024),2) as heap_used, " +
		"s.heap_param, s.thread_pool_size,"+
		"sic.jdbc_initial_capacity, sic.jdbc_max_capacity " +
		"from monitor_data m, session_info s,session_info_cp sic,db_monitoring_data dbm, data_source_info dsi where "+
		"m.session_id in(select session_id from session_info where session_id in(select session_id "+
		"from tune_sessions where tune_id=? and valid_tuning_session=? ) and test_type=? )"+
		" and m.session_id=s.session_id and dbm.mdrl=m.rl and dbm.dbrl=dsi.rl and s.session_id=sic.session_id and dsi.data_source_name='"+escapeLiteral(datasourcename)+"'"+" order by session_id,dt";
		}
		else if(chartType.equalsIgnoreCase("Waiters_Count")){						
			// Takes waiters_count from db_monitoring_data, which is already joined for the data
			// source filter.
			sql = "select m.dt as dt,m.session_id as session_id,dbm.waiters_count, " +
			"s.heap_param, s.thread_pool_size, "+
			"sic.jdbc_initial_capacity, sic.jdbc_max_capacity " +
			"from monitor_data m, session_info s,session_info_cp sic,db_monitoring_data dbm, data_source_info dsi where "+
			"m.session_id in(select session_id from session_info where session_id in(select session_id "+
			"from tune_sessions where tune_id=? and valid_tuning_session=? ) and test_type=? )"+
			" and m.session_id=s.session_id and dbm.mdrl=m.rl and dbm.dbrl=dsi.rl and s.session_id=sic.session_id and dsi.data_source_name='"+escapeLiteral(datasourcename)+"'"+" order by session_id,dt";
		}else{			
		// Any other mapped chart type is spliced in unqualified, so it must name a column found in
		// only one of the joined tables.
		sql = "select  m.dt as dt,m.session_id as session_id,"+chartType+", s.heap_param, s.thread_pool_size," +
		"sic.jdbc_initial_capacity, sic.jdbc_max_capacity from"
		+" monitor_data m, session_info s,session_info_cp sic,db_monitoring_data dbm, data_source_info dsi where "
		+"m.session_id in(select session_id from session_info where session_id"
		+" in(select session_id from tune_sessions where tune_id=? and valid_tuning_session=? ) and test_type=?)"
		+" and m.session_id="
		+"s.session_id and dbm.mdrl=m.rl and dbm.dbrl=dsi.rl and "
		+"s.session_id=sic.session_id and dsi.data_source_name='"+escapeLiteral(datasourcename)+"'"+" order by session_id,dt";		
		}			
		return sql;
	}

	/**
	 * Returns just the session ids selected by the shared tune_id, validity and test_type filter,
	 * with three placeholders in that order.
	 */
	public String getTuningSessionQuery() throws DataAccessException {
		String sql = null;
		sql = "select session_id from session_info where session_id in(select session_id from tune_sessions "+
		"where tune_id=? and valid_tuning_session=? ) and test_type=?";
		return sql;
	}
	
	/**
	 * Overload that adds an optional data source filter. In this overload, null and the empty
	 * string are treated alike.
	 */
	public String getThreadPoolInfoRecordQuery(String customField1,String customField2,String customField3,String server_name,String dataSourceName,String yy_from,String mon_from,String dat_from,String yy_to,String mon_to,String dat_to,String groupby,String orderby) throws DataAccessException
	{
		String sql = "";
		ReportFieldsHelper reportFieldsHelper = new ReportFieldsHelper();
		customField1 = reportFieldsHelper.getColumnNameForQuery(customField1);
		customField2 = reportFieldsHelper.getColumnNameForQuery(customField2);
		customField3 = reportFieldsHelper.getColumnNameForQuery(customField3);
		
		orderby = reportFieldsHelper.getColumnNameForQuery(orderby);
		groupby = reportFieldsHelper.getColumnNameForQuery(groupby);
		
		// With a data source, rows are reached through db_monitoring_data and data_source_info,
		// and the server is matched on dsi.server_name.
		if(dataSourceName!=null && !dataSourceName.equalsIgnoreCase(""))
		{							
		
		if(groupby.equals(orderby))
		{
			sql = "select m.dt as dt,m.session_id as session_id," +
			"round(m.heap_used/(1024*1024),2) as heap_used,m.queue_size as queue_size,"+
			"m.waiters_count as waiters_count ,m.throughput as throughput,m.cpuusedpercent as cpuusedpercent from "+
			" monitor_data  m,session_info s,data_source_info dsi,db_monitoring_data dm where m.session_id=s.session_id and dm.mdrl=m.rl " +
			" and dm.dbrl=dsi.rl and dsi.server_name ='"+escapeLiteral(server_name)+
			"' and dsi.data_source_name='"+escapeLiteral(dataSourceName)+"' and m.dt between"+" ? and ?"+
			" order by "+orderby;
		}else{
			sql = "select m.dt as dt,m.session_id as session_id," +
			"round(m.heap_used/(1024*1024),2) as heap_used,m.queue_size as queue_size,"+
			"m.waiters_count as waiters_count ,m.throughput as throughput,m.cpuusedpercent as cpuusedpercent from "+
			" monitor_data  m,session_info s,data_source_info dsi,db_monitoring_data dm where m.session_id=s.session_id and dm.mdrl=m.rl " +
			" and dm.dbrl=dsi.rl and dsi.server_name='"+escapeLiteral(server_name)+
			"' and dsi.data_source_name='"+escapeLiteral(dataSourceName)+"' and m.dt "+" between ? and ?"+
			" order by "+groupby+","+orderby;
		}
		
		}
		
		else
		{
			// Without a data source, the server is matched on session_info as in the
			// twelve-argument overload. Both branches keep two dt placeholders.
			if(groupby.equals(orderby))
			{
				sql = "select m.dt as dt,m.session_id as session_id," +
				"round(m.heap_used/(1024*1024),2) as heap_used,m.queue_size as queue_size,"+
				"m.waiters_count as waiters_count ,m.throughput as throughput,m.cpuusedpercent as cpuusedpercent from "+
				" monitor_data  m,session_info s where m.session_id=s.session_id and s.server_name ='"+escapeLiteral(server_name)+
				"' and m.dt between"+" ? and ?"+
				" order by "+orderby;
			}else{
				sql = "select m.dt as dt,m.session_id as session_id," +
				"round(m.heap_used/(1024*1024),2) as heap_used,m.queue_size as queue_size,"+
				"m.waiters_count as waiters_count ,m.throughput as throughput,m.cpuusedpercent as cpuusedpercent from "+
				" monitor_data  m,session_info s where m.session_id=s.session_id and s.server_name='"+escapeLiteral(server_name)+
				"' and m.dt "+" between ? and ?"+
				" order by "+groupby+","+orderby;
			}
		}	
		
		return sql;
	}
	
	/**
	 * Always joins through data_source_info and filters on its server_name, and takes
	 * waiters_count from db_monitoring_data. There is one sort key and two dt placeholders.
	 */
	public String getThreadPoolInfoRecordQuery(String server_name,String dataSourceName,String yy_from,String mon_from,String dat_from,String yy_to,String mon_to,String dat_to,String orderby) throws DataAccessException
	{		
		String sql = "";
		ReportFieldsHelper reportFieldsHelper = new ReportFieldsHelper();
		orderby = reportFieldsHelper.getColumnNameForQuery(orderby);
			
			// The data source clause is added only for a non-empty name. For example, "" leaves
			// just the server filter, while pool1 appends and dsi.data_source_name='pool1'.
			sql = "select m.dt as dt,m.session_id as session_id," +
			"round(m.heap_used/(1024*1024),2) as heap_used,m.queue_size as queue_size,"+
			"dm.waiters_count as waiters_count ,m.throughput as throughput," +
			"m.cpuusedpercent as cpuusedpercent from "+
			" monitor_data  m,session_info s, db_monitoring_data dm, data_source_info dsi" +
			" where m.session_id=s.session_id  and dm.mdrl=m.rl  and dm.dbrl=dsi.rl  " +
			" and dsi.server_name='"+escapeLiteral(server_name)+"'"+
			((dataSourceName!=null && !dataSourceName.equalsIgnoreCase("")) ? " and dsi.data_source_name='"+escapeLiteral(dataSourceName)+"'" : "")+
			" and m.dt between "+
			" ?  and "+" ? "+"order by "+orderby;
		
		return sql;
	}
	
	
}
