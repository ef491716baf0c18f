/*
 * Declares one method per chart or report, each returning the SQL text of that query rather than
 * its rows. The factories hand out the database-specific implementations, so callers get a query
 * string here and then run it themselves. Returned strings can hold ? placeholders, which the
 * caller must bind in the order the implementation's query uses them. Range methods take the from
 * and to dates as separate year, month and day strings.
 */
package com.telmezo.reports.Daos;

/**
 * This class is used to set all query for charts and reports
 */
 
public interface DeviceDAO 
{
	/**
	 * Builds the query for one mbean property of one server over a date range, sorted by the given
	 * group and order fields.
	 */
	public String getMBeanRangeWiseRecord(String server_name,String yy_from, String mon_from, String dat_from, String yy_to, String mon_to,String dat_to, String mbean_name,String mbean_property, String groupby,String orderby)throws DataAccessException;
	//for tuning session trend	
	public String getTuningBeanMaxMin()throws DataAccessException;
	//for tuning sesion trend	
	public String getTuningRecordQuery(String chartType,String datasourcename)throws DataAccessException;
	//for automatic detector
	public String getMbeanTypeInCurrentSessionForDetector(Long sessionIdInLong,String serverName) throws DataAccessException;
	/**
	 * The detector methods come in pairs: a current-session form keyed on one detector timestamp,
	 * and a date-range form.
	 */
	public String getMbeanTypeForDetector(String serverName,String yy_from, String mon_from, String dat_from, String yy_to, String mon_to,String dat_to) throws DataAccessException;
	public String getAllDataInCurrentSessionForDetector(String serverName,String mbeanType) throws DataAccessException;
	public String getAllDataForAllMbeanForDetector(String serverName,String mbeanType,String yy_from, String mon_from, String dat_from, String yy_to, String mon_to,String dat_to) throws DataAccessException;
	public String getAllDataForAMbeanForDetector(String serverName,String mbeanType,String mBeanName,String yy_from, String mon_from, String dat_from, String yy_to, String mon_to,String dat_to) throws DataAccessException;
	//for gc run trend in tuning session	
	public String getSqlQueryForGCTuningData()throws DataAccessException;
	public String getTuningTypeQuery()throws DataAccessException;
	//for tuning session trend and  tuning session report
	public String getResultForEachSessionSql(String chartType,String datasourcename)throws DataAccessException;
	public String getTuningSessionQuery()throws DataAccessException;
	//report for serverinstances
	public String getThreadPoolInfoRecordQuery(String customField1,String customField2,String customField3,String server_name,String dataSourceName,String yy_from, String mon_from, String dat_from, String yy_to, String mon_to,String dat_to,String groupby,String orderby)throws DataAccessException ;
	/**
	 * Shorter overload: no custom fields or group field, and the rows are sorted by orderby alone.
	 */
	public String getThreadPoolInfoRecordQuery(String server_name,String dataSourceName,String yy_from, String mon_from, String dat_from, String yy_to, String mon_to,String dat_to,String orderby)throws DataAccessException ;

}
