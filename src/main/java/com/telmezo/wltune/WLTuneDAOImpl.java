/*
 * Stores and reads monitoring data through the inherited jdbcTemplate. The records are server
 * samples, waiter counts per data source, an MBean type and property catalog, per-server
 * identifier and persisted-sensor rows that point into that catalog, and sampled property values.
 * Most write methods read the applicare.dbVendor setting on every call and choose one of three SQL
 * forms: Oracle (one-row table dual), Derby (SYSIBM.SYSDUMMY1) or MySql. Any other value, or no
 * value, runs nothing and returns false. Rows must be written in dependency order: addRuntimeType,
 * then adAtributeToRuntime_mbean_properties, then insertMBean_prop_identifier or
 * insertMbean_prop_persisted, and only then insertMBeanPropertyValues. Each later insert finds the
 * earlier row's rl by subquery, and the Oracle and Derby forms skip the row when that lookup is
 * empty. Every write returns true when at least one row was affected.
 */
package com.telmezo.wltune;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.jmx_persist.beans.SensorsInfoBean;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;

/**
 * Every statement runs through the inherited jdbcTemplate, so connection handling and the
 * translation of SQLException into Spring's unchecked DataAccessException happen there. A database
 * failure therefore reaches the caller as an exception rather than as a false result, except in
 * the two methods below that catch and print it.
 */
public class WLTuneDAOImpl extends BaseSpringJDBCDao implements WLTuneDAO 
{
	/**
	 * Parameters named type in insertIntelliCheckData, insertDetectorData and both
	 * insertMbean_prop_persisted overloads shadow this field, so inside those methods type always
	 * means the argument.
	 */
	protected String type;
	/**
	 * Writes one sample row to monitor_data. All eight values are bound with setObject, so the
	 * driver decides their SQL types from their Java classes. A single-row insert reports a count
	 * of 1, which turns into true. An error is thrown, not returned as false.
	 */
	public boolean insertMonitorData(final Object session_id,final Object dt,final Object queue_size,final Object heap_free,final Object heap_used,final Object waiters_count,final Object throughput,final Object cpuusedpercent) {
    	boolean success = false;
    	// The array order must follow the column list exactly, from session_id first to
    	// cpuusedpercent last. The rl column is not set here; insertDBMonioringData later reads
    	// monitor_data.rl for the row that matches dt and the server name, found through
    	// session_info.
    	int rowCount = jdbcTemplate.update("Insert into monitor_data (session_id, dt, queue_size, heap_free, heap_used, waiters_count, throughput, cpuusedpercent) values (?,?,?,?,?,?,?,?)", new Object[]{session_id, dt, queue_size, heap_free, heap_used, waiters_count, throughput, cpuusedpercent});
    	if(rowCount > 0) {
    			success = true;
    		}
    	return success;
    }
	
	/**
	 * Records one waiter count per data source for the sample taken at dt on serverName. Entry i
	 * of waitersCountArray pairs with entry i of dataSourceNameArray. Each stored row holds the
	 * monitor_data rl, the count, and the data_source_info rl for that name and server. Example:
	 * counts {3, 0} for names {A, B} make a batch of two inserts, and the method returns true if
	 * either entry reports a positive count.
	 */
	public boolean insertDBMonioringData(final Object dt, final Object[] waitersCountArray, final Object[] dataSourceNameArray, final Object serverName) {
        boolean success = false;
String dbVendor="";
// The setting is read on every call, so a change takes effect on the next call. The comparisons
// below ignore case, so "oracle" and "ORACLE" both select the Oracle branch.
dbVendor = ApplicareProperties.get("applicare.dbVendor");

	// An empty count array skips all SQL and returns false, so no zero-length batch is ever sent
	// from this method.
	if(waitersCountArray.length > 0) {

		// Oracle form: an INSERT ... SELECT from the one-row table dual, guarded by EXISTS checks.
		// A missing monitor_data row for dt, or an unknown data source, gives zero rows for that
		// entry instead of a row with null keys.
		if((dbVendor != null) && (dbVendor.equalsIgnoreCase("Oracle"))){
	int[] rowCount = jdbcTemplate.batchUpdate("insert into db_monitoring_data(mdrl,waiters_count,dbrl) select (select monitor_data.rl from monitor_data,session_info where monitor_data.session_id=session_info.session_id and dt=? and server_name=?) ,?,(select  rl from data_source_info where data_source_name = ? and server_name=?)  from dual" +
	 									" where exists (select * from monitor_data where dt=?) and exists (select  rl from data_source_info where data_source_name = ? and server_name=?)",
	            new BatchPreparedStatementSetter() {
	                // Called once for each batch entry i from 0 to getBatchSize()-1. Positions 1
	                // and 2 feed the monitor_data lookup, position 3 is the count, and positions 4
	                // and 5 feed the data_source_info lookup for the i-th name on this server.
	                public void setValues(PreparedStatement pstmt, int i) throws SQLException {


	                	pstmt.setObject(1, dt );
	                	pstmt.setObject(2, serverName );
	                	pstmt.setObject(3, waitersCountArray[i] );
	                	pstmt.setObject(4, dataSourceNameArray[i]);
	                	pstmt.setObject(5, serverName );
	                	pstmt.setObject(6, dt );
	                	pstmt.setObject(7, dataSourceNameArray[i]);
	                	pstmt.setObject(8, serverName );

	                }
	                // The batch length comes from the count array. Names beyond that length are
	                // ignored, and a shorter name array makes setValues throw
	                // ArrayIndexOutOfBoundsException.
	                public int getBatchSize() {
	                    return waitersCountArray.length;
	                }
	            });
	    // success becomes true as soon as any entry inserted a row; entries removed by the guards
	    // report 0. Only positive counts set the flag, so an entry that a driver reports as
	    // Statement.SUCCESS_NO_INFO (-2) does not count.
	    for(int rowindex=0; rowindex< rowCount.length; rowindex++){
	    	if(rowCount[rowindex] > 0) {
		    	success = true;
		    }
	    }

		}else if((dbVendor != null) && (dbVendor.equalsIgnoreCase("Derby"))){
			    int[] rowCount = jdbcTemplate.batchUpdate("insert into db_monitoring_data(mdrl,waiters_count,dbrl) select (select monitor_data.rl from monitor_data,session_info where monitor_data.session_id=session_info.session_id and dt=? and server_name=?) ,?,(select  rl from data_source_info where data_source_name = ? and server_name=?)  from SYSIBM.SYSDUMMY1" +
					" where exists (select * from monitor_data where dt=?) and exists (select  rl from data_source_info where data_source_name = ? and server_name=?)",
	            new BatchPreparedStatementSetter() {
	                public void setValues(PreparedStatement pstmt, int i) throws SQLException {


	                	pstmt.setObject(1, dt );
	                	pstmt.setObject(2, serverName );
	                	pstmt.setObject(3, waitersCountArray[i] );
	                	pstmt.setObject(4, dataSourceNameArray[i]);
	                	pstmt.setObject(5, serverName );
	                	pstmt.setObject(6, dt );
	                	pstmt.setObject(7, dataSourceNameArray[i]);
	                	pstmt.setObject(8, serverName );

	                }
	                public int getBatchSize() {
	                    return waitersCountArray.length;
	                }
	            });
	    for(int rowindex=0; rowindex< rowCount.length; rowindex++){
	    	if(rowCount[rowindex] > 0) {
		    	success = true;
		    }
	    }
			}
else if((dbVendor != null) && (dbVendor.equalsIgnoreCase("MySql"))){
	String sql="insert into db_monitoring_data(mdrl,waiters_count,dbrl) "+"values ("+
			 " (select monitor_data.rl from monitor_data,session_info where monitor_data.session_id=session_info.session_id and dt=? and server_name=?),?,"+
			  "(select  rl from data_source_info where data_source_name = ? and server_name=?  )"+
	              "  )";

		// Only five placeholders exist here, so the setter binds positions 1 to 5 in the same
		// order as the first five bindings of the other branches.
		int[] rowCount = jdbcTemplate.batchUpdate(sql,
	            new BatchPreparedStatementSetter() {
	                public void setValues(PreparedStatement pstmt, int i) throws SQLException {


	                	pstmt.setObject(1, dt );
	                	pstmt.setObject(2, serverName );
	                	pstmt.setObject(3, waitersCountArray[i] );
	                	pstmt.setObject(4, dataSourceNameArray[i]);
	                	pstmt.setObject(5, serverName );


	                }
	                public int getBatchSize() {
	                    return waitersCountArray.length;
	                }
	            });
	    for(int rowindex=0; rowindex< rowCount.length; rowindex++){
	    	if(rowCount[rowindex] > 0) {
		    	success = true;
		    }
	    }
}

	}
// This return is also reached when the vendor setting is missing or unrecognised; in that case no
// SQL ran and the result is false.
return success;

    }

	/**
	 * Stores sampled MBean property values for one session and timestamp. Each index i across the
	 * parallel arrays propertyArray, typeArray, nameArray, serverNameArray and value makes one
	 * batch entry. mpi_rl is found by joining mbean_prop_identifier to runtime_mbean_properties
	 * and runtime_mbean_types, so a value is kept only for an identifier row that already exists.
	 * Every array needs at least propertyArray.length entries.
	 */
	public boolean insertMBeanPropertyValues(final Object sessionID,final Object dt,final Object[] propertyArray,final Object[] typeArray,final Object[] nameArray,final Object[] serverNameArray,final Object[] value) {
		boolean success = false;
String dbVendor="";
dbVendor=dbVendor = ApplicareProperties.get("applicare.dbVendor");


	// An empty propertyArray runs no SQL and returns false, whatever the other arrays hold.
	if(propertyArray.length > 0) {
		if((dbVendor != null) && (dbVendor.equalsIgnoreCase("Oracle"))){

		// Eleven placeholders: the session and time (1, 2), the four lookup keys of the scalar
		// subquery (3 to 6), the value (7), and the same four keys again for the EXISTS guard (8
		// to 11). An entry whose identifier is missing inserts nothing and reports 0.
		int[] rowCount = jdbcTemplate.batchUpdate("insert into mbean_property_values(session_id,dt,mpi_rl,prop_value) select ?,?,(select a.RL from mbean_prop_identifier a, runtime_mbean_properties b,runtime_mbean_types c where a.mbean_prop_rl=b.rl and b.property=? and b.mbean_type_rl=c.rl and c.mbean_type=? and a.mbean_name=? and a.server_name_id =?),? from dual where" +
											" exists (select a.RL from mbean_prop_identifier a, runtime_mbean_properties b,runtime_mbean_types c where a.mbean_prop_rl=b.rl and b.property=? and b.mbean_type_rl=c.rl and c.mbean_type=? and a.mbean_name=? and a.server_name_id =?)",
	            new BatchPreparedStatementSetter() {
	                // Bindings 8 to 11 repeat 3 to 6 exactly, so the guard tests the same
	                // identifier that the subquery inserts. If they diverged, an entry could pass
	                // the guard and still receive a null mpi_rl.
	                public void setValues(PreparedStatement pstmt, int i) throws SQLException {


	                		pstmt.setObject(1, sessionID );
	                		pstmt.setObject(2, dt );
	                		pstmt.setObject(3, propertyArray[i] );
		                	pstmt.setObject(4, typeArray[i] );
		                	pstmt.setObject(5, nameArray[i] );
		                	pstmt.setObject(6, serverNameArray[i] );
		                	pstmt.setObject(7, value[i] );
	                		pstmt.setObject(8, propertyArray[i] );
		                	pstmt.setObject(9, typeArray[i] );
		                	pstmt.setObject(10, nameArray[i] );
		                	pstmt.setObject(11, serverNameArray[i] );

	                }
	                public int getBatchSize() {
	                    return propertyArray.length;
	                }
	            });
	    // Example: three entries where only the second identifier exists give counts {0, 1, 0},
	    // and the method returns true.
	    for(int rowindex=0; rowindex< rowCount.length; rowindex++){
	    	if(rowCount[rowindex] > 0) {
		    	success = true;
		    }
	    }
		}else if((dbVendor != null) && (dbVendor.equalsIgnoreCase("Derby"))){
			int[] rowCount = jdbcTemplate.batchUpdate("insert into mbean_property_values(session_id,dt,mpi_rl,prop_value) select ?,?,(select a.RL from mbean_prop_identifier a, runtime_mbean_properties b,runtime_mbean_types c where a.mbean_prop_rl=b.rl and b.property=? and b.mbean_type_rl=c.rl and c.mbean_type=? and a.mbean_name=? and a.server_name_id =?),? from SYSIBM.SYSDUMMY1 where" +
					" exists (select a.RL from mbean_prop_identifier a, runtime_mbean_properties b,runtime_mbean_types c where a.mbean_prop_rl=b.rl and b.property=? and b.mbean_type_rl=c.rl and c.mbean_type=? and a.mbean_name=? and a.server_name_id =?)",
	            new BatchPreparedStatementSetter() {
	                public void setValues(PreparedStatement pstmt, int i) throws SQLException {


	                		pstmt.setObject(1, sessionID );
	                		pstmt.setObject(2, dt );
	                		pstmt.setObject(3, propertyArray[i] );
		                	pstmt.setObject(4, typeArray[i] );
		                	pstmt.setObject(5, nameArray[i] );
		                	pstmt.setObject(6, serverNameArray[i] );
		                	pstmt.setObject(7, value[i] );
	                		pstmt.setObject(8, propertyArray[i] );
		                	pstmt.setObject(9, typeArray[i] );
		                	pstmt.setObject(10, nameArray[i] );
		                	pstmt.setObject(11, serverNameArray[i] );

	                }
	                public int getBatchSize() {
	                    return propertyArray.length;
	                }
	            });
	    for(int rowindex=0; rowindex< rowCount.length; rowindex++){
	    	if(rowCount[rowindex] > 0) {
		    	success = true;
		    }
	    }
	}
	else if((dbVendor != null) && (dbVendor.equalsIgnoreCase("MySql"))){

		// MySql form: seven placeholders and no EXISTS guard. An unknown identifier leaves the
		// mpi_rl subquery null instead of skipping that entry.
		String sql="insert into mbean_property_values(session_id,dt,mpi_rl,prop_value) values(?,?,(select a.RL from mbean_prop_identifier a, runtime_mbean_properties b,runtime_mbean_types c where a.mbean_prop_rl=b.rl and b.property=? and b.mbean_type_rl=c.rl and c.mbean_type=? and a.mbean_name=? and a.server_name_id =?),?)";

			int[] rowCount = jdbcTemplate.batchUpdate(sql,
		            new BatchPreparedStatementSetter() {
		                public void setValues(PreparedStatement pstmt, int i) throws SQLException {


		                		pstmt.setObject(1, sessionID );
		                		pstmt.setObject(2, dt );
		                		pstmt.setObject(3, propertyArray[i] );
			                	pstmt.setObject(4, typeArray[i] );
			                	pstmt.setObject(5, nameArray[i] );
			                	pstmt.setObject(6, serverNameArray[i] );
			                	pstmt.setObject(7, value[i] );


		                }
		                public int getBatchSize() {
		                    return propertyArray.length;
		                }
		            });
		    for(int rowindex=0; rowindex< rowCount.length; rowindex++){
		    	if(rowCount[rowindex] > 0) {
			    	success = true;
			    }
		    }
		}

	}


    // Returns false for an empty array, for an unrecognised vendor, or when every entry was
    // skipped by the guard.
    return success;

    }

	/**
	 * Writes one intelli_check row. MBEAN_PROP_RL is the catalog rl of runtime_mbean_properties
	 * for the given type and property; the row is not keyed to a per-server identifier. The MBean
	 * name, value string, server and trigger are stored as given. The Oracle and Derby forms
	 * insert nothing and return false when the type/property pair is not in the catalog.
	 */
	public boolean insertIntelliCheckData(final Object sessionIDLong,final Object sessionID,final Object dt,final Object type,final Object property,final Object name,final Object propString,final Object serverName,final Object trigger){
		   boolean success = false;
		String dbVendor="";
		// The vendor is looked up afresh on each call, as in the batch methods.
		dbVendor = ApplicareProperties.get("applicare.dbVendor");
				   if((dbVendor != null) && (dbVendor.equalsIgnoreCase("Oracle"))){
		    	   // Eleven bindings: the nine column values in column order, with type and
		    	   // property feeding the MBEAN_PROP_RL subquery, then type and property again for
		    	   // the EXISTS guard.
		    	   int rowCount = jdbcTemplate.update("insert into intelli_check(SESSION_ID_NUM,SESSION_ID,DT,MBEAN_PROP_RL,MBEAN_NAME,PROPERTY_VALUE,SERVER_NAME_ID,TRIGGER_TYPE) select ?,?,?," +
	   												   "(select a.RL from runtime_mbean_properties a, runtime_mbean_types b where a.MBEAN_TYPE_RL= b.RL AND b.MBEAN_TYPE=? AND a.PROPERTY=?),?,?,?,? from dual where " +
	   												   "exists (select a.RL from runtime_mbean_properties a, runtime_mbean_types b where a.MBEAN_TYPE_RL= b.RL AND b.MBEAN_TYPE=? AND a.PROPERTY=?)",
	   												   new Object[]{sessionIDLong,sessionID,dt,type,property,name,propString,serverName,trigger,type,property});
				   if(rowCount > 0) {
		    			success = true;
		    		}
	  	   }else if((dbVendor != null) && (dbVendor.equalsIgnoreCase("Derby"))){
	  		   // Derby form: the same statement with SYSIBM.SYSDUMMY1 as the one-row source and
	  		   // the same eleven arguments.
	  		   int rowCount = jdbcTemplate.update("insert into intelli_check(SESSION_ID_NUM,SESSION_ID,DT,MBEAN_PROP_RL,MBEAN_NAME,PROPERTY_VALUE,SERVER_NAME_ID,TRIGGER_TYPE) select ?,?,?," +
					   "(select a.RL from runtime_mbean_properties a, runtime_mbean_types b where a.MBEAN_TYPE_RL= b.RL AND b.MBEAN_TYPE=? AND a.PROPERTY=?),?,?,?,? from SYSIBM.SYSDUMMY1 where " +
					   "exists (select a.RL from runtime_mbean_properties a, runtime_mbean_types b where a.MBEAN_TYPE_RL= b.RL AND b.MBEAN_TYPE=? AND a.PROPERTY=?)",
					   new Object[]{sessionIDLong,sessionID,dt,type,property,name,propString,serverName,trigger,type,property});
	 	   if(rowCount > 0) {
	 			success = true;
	 		}
	   }else if((dbVendor != null) && (dbVendor.equalsIgnoreCase("MySql"))){

		   // MySql form: nine bindings and no guard. An unknown type/property pair leaves the
		   // subquery null instead of skipping the row, and a pair that matches several catalog
		   // rows makes the insert fail.
		   String sql="insert into intelli_check(SESSION_ID_NUM,SESSION_ID,DT,MBEAN_PROP_RL,MBEAN_NAME,PROPERTY_VALUE,SERVER_NAME_ID,TRIGGER_TYPE)"
					+"values(?,?,?,"
					+"(select a.RL from runtime_mbean_properties a, runtime_mbean_types b where a.MBEAN_TYPE_RL= b.RL AND b.MBEAN_TYPE=? AND a.PROPERTY=?),?,?,?,?)";

		   int rowCount = jdbcTemplate.update(sql,
	   												   new Object[]{sessionIDLong,sessionID,dt,type,property,name,propString,serverName,trigger});
				   if(rowCount > 0) {
		    			success = true;
		    		}
	   }
		    // A single-row insert turns a count of 1 into true. An unrecognised vendor returns
		    // false without touching the database.
		    return success;

		  }

	/**
	 * Writes the same eight columns as insertIntelliCheckData, with the same catalog lookup, the
	 * same guards and the same binding order, but into the detector table.
	 */
	public boolean insertDetectorData(final Object sessionIDLong,final Object sessionID,final Object dt,final Object type,final Object property,final Object name,final Object propString,final Object serverName,final Object trigger){
		   boolean success = false;
		String dbVendor="";dbVendor = ApplicareProperties.get("applicare.dbVendor");

				   if((dbVendor != null) && (dbVendor.equalsIgnoreCase("Oracle"))){
		    	   // Eleven bindings: the nine column values, then type and property again for the
		    	   // EXISTS check, so a type/property pair missing from the catalog writes
		    	   // nothing.
		    	   int rowCount = jdbcTemplate.update("insert into detector(SESSION_ID_NUM,SESSION_ID,DT,MBEAN_PROP_RL,MBEAN_NAME,PROPERTY_VALUE,SERVER_NAME_ID,TRIGGER_TYPE) select ?,?,?," +
	   												   "(select a.RL from runtime_mbean_properties a, runtime_mbean_types b where a.MBEAN_TYPE_RL= b.RL AND b.MBEAN_TYPE=? AND a.PROPERTY=?),?,?,?,? from dual where " +
	   												   "exists (select a.RL from runtime_mbean_properties a, runtime_mbean_types b where a.MBEAN_TYPE_RL= b.RL AND b.MBEAN_TYPE=? AND a.PROPERTY=?)",
	   												   new Object[]{sessionIDLong,sessionID,dt,type,property,name,propString,serverName,trigger,type,property});
	   				if(rowCount > 0) {
	   					success = true;
	   				}
		   }else if((dbVendor != null) && (dbVendor.equalsIgnoreCase("Derby"))){
			   int rowCount = jdbcTemplate.update("insert into detector(SESSION_ID_NUM,SESSION_ID,DT,MBEAN_PROP_RL,MBEAN_NAME,PROPERTY_VALUE,SERVER_NAME_ID,TRIGGER_TYPE) select ?,?,?," +
		   												   "(select a.RL from runtime_mbean_properties a, runtime_mbean_types b where a.MBEAN_TYPE_RL= b.RL AND b.MBEAN_TYPE=? AND a.PROPERTY=?),?,?,?,? from SYSIBM.SYSDUMMY1 where " +
		   												   "exists (select a.RL from runtime_mbean_properties a, runtime_mbean_types b where a.MBEAN_TYPE_RL= b.RL AND b.MBEAN_TYPE=? AND a.PROPERTY=?)",
		   												   new Object[]{sessionIDLong,sessionID,dt,type,property,name,propString,serverName,trigger,type,property});
		   				if(rowCount > 0) {
		   					success = true;
		   				}
			   }else if((dbVendor != null) && (dbVendor.equalsIgnoreCase("MySql"))){
				   // MySql form: nine bindings and no existence check, so an unknown pair stores
				   // whatever the scalar subquery yields, which is null when nothing matches.
				   String sql="insert into detector(SESSION_ID_NUM,SESSION_ID,DT,MBEAN_PROP_RL,MBEAN_NAME,PROPERTY_VALUE,SERVER_NAME_ID,TRIGGER_TYPE)"
								+"values(?,?,?,"
								+"(select a.RL from runtime_mbean_properties a, runtime_mbean_types b where a.MBEAN_TYPE_RL= b.RL AND b.MBEAN_TYPE=? AND a.PROPERTY=?),?,?,?,?)";

				   int rowCount = jdbcTemplate.update(sql,
				   												   new Object[]{sessionIDLong,sessionID,dt,type,property,name,propString,serverName,trigger});
				   				if(rowCount > 0) {
				   					success = true;
				   				}
			   }
		    // True only when the selected dialect inserted the row.
		    return success;

		  }

	/**
	 * Lists the persisted sensors of one server as a List of four-string Lists: MBean type,
	 * property, MBean name and server, in that order. The join goes from mbean_prop_persisted to
	 * its property row and from there to its type. A persisted row whose mbean_prop_rl matches no
	 * property is left out. No match gives an empty list, and database errors reach the caller.
	 */
	public List queryForSensorsInfo(String serverName){
    	String sql="select a.mbean_type,b.property,c.mbean_name,c.server_name_id from runtime_mbean_types a, runtime_mbean_properties b, mbean_prop_persisted c  " +
    	                "where a.rl=b.mbean_type_rl and b.rl=c.mbean_prop_rl and c.server_name_id =? ";

    return jdbcTemplate.query(sql,new Object[] { serverName},new RowMapper(){
           // Called once per result row. Callers read the values by index 0 to 3, so the order of
           // the select list fixes the meaning of each index.
           public Object mapRow(ResultSet rs, int rowNum) throws SQLException{

	                           List list=new ArrayList();

                               list.add(rs.getString(1));
                               list.add(rs.getString(2));
                               list.add(rs.getString(3));
                               list.add(rs.getString(4));
                               return list;
                               }

                   });
		  }

	/**
	 * Registers that MBean name on serverName exposes the catalog property (mbeanType, property)
	 * by inserting that property's rl into mbean_prop_identifier. The Oracle and Derby forms
	 * insert only when the catalog pair exists. None of the three forms here looks for an
	 * identical identifier row, unlike the List overload, so repeated calls add further rows
	 * unless the schema refuses them.
	 */
	public boolean insertMBean_prop_identifier(final Object mbeanType,final Object property,final Object name,final Object serverName){
    	boolean success = false;
String dbVendor="";

dbVendor = ApplicareProperties.get("applicare.dbVendor");

    	   if((dbVendor != null) && (dbVendor.equalsIgnoreCase("Oracle"))){
    		   // Six bindings: type and property for the scalar subquery, then name and server as
    		   // values, then type and property again for the EXISTS guard.
    		   int rowCount = jdbcTemplate.update("insert into mbean_prop_identifier (mbean_prop_rl,mbean_name,server_name_id) " +
					"select (select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a.mbean_type_rl= b.rl and b.mbean_type=? and a.property=?) , ?, ? from dual where " +
					"exists (select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a.mbean_type_rl= b.rl and b.mbean_type=? and a.property=?)  "
					,
					new Object[]{mbeanType, property, name, serverName, mbeanType, property});
    		   if(rowCount > 0) {
    			   success = true;
    		   }
    	   }
    	   else if((dbVendor != null) && (dbVendor.equalsIgnoreCase("Derby"))){
    		   // Derby form: identical bindings, with SYSIBM.SYSDUMMY1 as the one-row source.
    		   int rowCount = jdbcTemplate.update("insert into mbean_prop_identifier (mbean_prop_rl,mbean_name,server_name_id) " +
					 "select (select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a.mbean_type_rl= b.rl and b.mbean_type=? and a.property=?) , ?, ? from SYSIBM.SYSDUMMY1 where " +
					 "exists (select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a.mbean_type_rl= b.rl and b.mbean_type=? and a.property=?)",
					 new Object[]{mbeanType, property, name, serverName, mbeanType, property});
    		 if(rowCount > 0) {
    			 success = true;
    		 }
    	 }
    	 else if((dbVendor != null) && (dbVendor.equalsIgnoreCase("MySql"))){

    		// MySql form: four bindings and no EXISTS guard, so an unknown catalog pair stores a
    		// null mbean_prop_rl rather than being skipped.
    		String sql="insert into mbean_prop_identifier (mbean_prop_rl,mbean_name,server_name_id)" +" values"+
    		 "((select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a.mbean_type_rl= b.rl and b.mbean_type=? and a.property=?),"+
         "?,?)";

    		 int rowCount = jdbcTemplate.update(sql,
    		                                                new Object[]{mbeanType, property, name, serverName});
    		 if(rowCount > 0) {
    		  success = true;
    		  }
    	 }

		    // False means the vendor was unrecognised or, for Oracle and Derby, the catalog pair
		    // was missing.
		    return success;
    }

	/**
	 * Returns rows of the same four-string shape as queryForSensorsInfo, but read from
	 * mbean_prop_identifier. It therefore lists every identifier registered for the server, not
	 * only the persisted sensors.
	 */
	public List queryMBean_prop_identifier(String serverName){
    	              String sql="select a.mbean_type,b.property,c.mbean_name,c.server_name_id  from runtime_mbean_types a, runtime_mbean_properties b, mbean_prop_identifier c  " +
						 				 " where a.rl=b.mbean_type_rl and b.rl=c.mbean_prop_rl and c.server_name_id =?";

    		    return jdbcTemplate.query(sql,new Object[] { serverName},new RowMapper(){
    public Object mapRow(ResultSet rs, int rowNum) throws SQLException{

	                    List list=new ArrayList();

                        list.add(rs.getString(1));
                        list.add(rs.getString(2));
                        list.add(rs.getString(3));
                        list.add(rs.getString(4));
                        return list;
                        }

            });
    		  }

	public List queryDataBaseNameSetFromDataSourceInfo(String serverName){
    	              String sql="select distinct data_source_name from data_source_info where server_name=?";

    	    // Spring's queryForList with arguments returns one Map per row, keyed by column name.
    	    // Callers therefore get a List of single-entry maps holding data_source_name, not a
    	    // List of strings.
    	    return jdbcTemplate.queryForList(sql,new Object[]{serverName});
		  }

	/**
	 * Adds each name in list to data_source_info for serverName unless that name/server pair is
	 * already there. Calling it again with the same names inserts nothing and returns false. Each
	 * element is written through toString(), so a null element throws NullPointerException inside
	 * the batch. Example: with A already stored, the list {A, B} gives counts {0, 1} and returns
	 * true.
	 */
	public boolean insertDataSourceNameInToDataSourceInfo(final List list,final String serverName){
    	boolean success = false;
String dbVendor="";
dbVendor = ApplicareProperties.get("applicare.dbVendor");
    // An empty list returns false before any vendor branch runs.
    if(list.size() > 0) {
    			   // Oracle form: the SELECT from dual produces one row only when NOT EXISTS finds
    			   // no row with the same name and server.
    			   if((dbVendor != null) && (dbVendor.equalsIgnoreCase("Oracle"))){
    			 	String sql="insert into data_source_info (data_source_name , server_name) " +
    			 	                  	"select ?, ? from dual where not exists (select * from data_source_info where data_source_info.data_source_name  =? and data_source_info.server_name=? )";
    		    		int[] rowCount = jdbcTemplate.batchUpdate(sql,
    		    		            new BatchPreparedStatementSetter() {
    		    		                public void setValues(PreparedStatement pstmt, int i) throws SQLException {


    		    		                	// Positions 1 and 2 are the values inserted; positions
    		    		                	// 3 and 4 repeat the same pair for the NOT EXISTS
    		    		                	// check. Both must come from the same list element.
    		    		                	pstmt.setString(1, list.get(i).toString() );
    		    		                	pstmt.setString(2, serverName );
    		    		                	pstmt.setString(3, list.get(i).toString() );
    		    		                	pstmt.setString(4, serverName );
    		    		                }
    		    		                public int getBatchSize() {
    		    		                    return list.size();
    		    		                }
    		    		            });
    		    		    // The method returns true if at least one new name was added in this
    		    		    // batch.
    		    		    for(int rowindex=0; rowindex< rowCount.length; rowindex++){
    		    		    	if(rowCount[rowindex] > 0) {
    		    			    	success = true;
    		    			    }
    		    		    }
    			   }else if((dbVendor != null) && (dbVendor.equalsIgnoreCase("Derby"))){
    					   // Derby form: the same guard and bindings, with SYSIBM.SYSDUMMY1 as the
    					   // one-row source.
    					   String sql="insert into data_source_info (data_source_name , server_name) " +
									  "select ?, ? from SYSIBM.SYSDUMMY1 where not exists (select * from data_source_info where data_source_info.data_source_name  =? and data_source_info.server_name=? )";
    					   
    					   int[] rowCount = jdbcTemplate.batchUpdate(sql,
    			    		            new BatchPreparedStatementSetter() {
    			    		                public void setValues(PreparedStatement pstmt, int i) throws SQLException {


    			    		                	pstmt.setString(1, list.get(i).toString() );
    			    		                	pstmt.setString(2, serverName );
    			    		                	pstmt.setString(3, list.get(i).toString() );
    			    		                	pstmt.setString(4, serverName );
    			    		                }
    			    		                public int getBatchSize() {
    			    		                    return list.size();
    			    		                }
    			    		            });
    			    		    for(int rowindex=0; rowindex< rowCount.length; rowindex++){
    			    		    	if(rowCount[rowindex] > 0) {
    			    			    	success = true;
    			    			    }
    			    		    }
    			   }
    			   else if((dbVendor != null) && (dbVendor.equalsIgnoreCase("MySql"))){
    				   // "having count(*)=0" makes the insert happen only when no matching row exists yet
    				   String sql = "insert into data_source_info (data_source_name , server_name) " +
					                             "select ?, ? from data_source_info where data_source_info.data_source_name  =? and data_source_info.server_name=? having count(*)=0";

    				   // Example: when no row for (B, server) exists, the count is 0, so the
    				   // single aggregate row survives HAVING and one row with B and the server is
    				   // inserted. When a row exists, the count is 1 and nothing is inserted.
    				   int[] rowCount = jdbcTemplate.batchUpdate(sql,
    		    		            new BatchPreparedStatementSetter() {
    		    		                public void setValues(PreparedStatement pstmt, int i) throws SQLException {


    		    		                	// The bindings are identical to the Oracle and Derby
    		    		                	// branches, with the inserted pair first and the
    		    		                	// lookup pair second.
    		    		                	pstmt.setString(1, list.get(i).toString() );
    		    		                	pstmt.setString(2, serverName );
    		    		                	pstmt.setString(3, list.get(i).toString() );
    		    		                	pstmt.setString(4, serverName );
    		    		                }
    		    		                public int getBatchSize() {
    		    		                    return list.size();
    		    		                }
    		    		            });
    		    		    for(int rowindex=0; rowindex< rowCount.length; rowindex++){
    		    		    	if(rowCount[rowindex] > 0) {
    		    			    	success = true;
    		    			    }
    		    		    }

    			   }
    }


    		    return success;
		  }

	/**
	 * Adds beanType to runtime_mbean_types with existed set to 1 and persisted set to 0, only when
	 * no row with that mbean_type exists. So true means a new type was created. False means it
	 * already existed, or that the vendor was not recognised. updateAddSensors later sets both
	 * flags to 1 for a type.
	 */
	@Override
	public boolean addRuntimeType(String beanType) {
		boolean success=false;
	String dbVendor="";
	dbVendor = ApplicareProperties.get("applicare.dbVendor");
		if((dbVendor!= null) && (dbVendor.equalsIgnoreCase("Oracle"))){
		// The same beanType is bound twice: once as the inserted value and once for the NOT EXISTS
		// check against existing types.
		String sql1="insert into runtime_mbean_types(mbean_type,existed,persisted) select ?,1,0 from dual where not exists (select * from runtime_mbean_types where runtime_mbean_types.mbean_type = ?)";  
		int rowCount1 = jdbcTemplate.update(sql1, new Object[]{beanType,beanType});
		
		if(rowCount1 > 0) {
			success= true;
		}
		
		}
		else if((dbVendor!= null) && (dbVendor.equalsIgnoreCase("Derby"))){
		// Derby form: the same guarded insert, with SYSIBM.SYSDUMMY1 as the one-row source.
		String sql1="insert into runtime_mbean_types(mbean_type,existed,persisted) select ?,1,0 from SYSIBM.SYSDUMMY1 where not exists (select * from runtime_mbean_types where runtime_mbean_types.mbean_type = ?)";
		int rowCount1 = jdbcTemplate.update(sql1, new Object[]{beanType,beanType});
		if(rowCount1 > 0) {
			success= true;
		}
		
		}
		else if((dbVendor!= null) && (dbVendor.equalsIgnoreCase("MySql"))){
			// MySql inserts the flags as the strings '1' and '0' and uses an aggregate test.
			// Without GROUP BY, the count query always yields exactly one row, and HAVING
			// count(*)=0 keeps that row only when the type is absent. Example: the first call
			// counts 0 and inserts; a second call counts 1, selects nothing and returns false.
			String sql="insert into runtime_mbean_types(mbean_type,existed,persisted) select ?,'1','0' from runtime_mbean_types where mbean_type=?  having count(*)=0 ";
			int rowCount = jdbcTemplate.update(sql, new Object[]{beanType,beanType} );
			if(rowCount > 0) {
				success= true;
			     }
			
		}
		
		return success;
	}

	/**
	 * Adds one property to the catalog under an existing MBean type and stores num in numeric_val
	 * as its decimal string: num+"" turns 5 into "5". The Oracle and Derby forms insert only when
	 * the type exists and the type/property pair is not yet present, so a repeated call returns
	 * false. The MySql form has neither check.
	 */
	@Override
	public boolean adAtributeToRuntime_mbean_properties(String mbeanType, String property,int num) {
		boolean success=false;
		String dbVendor="";
		dbVendor = ApplicareProperties.get("applicare.dbVendor");
		if((dbVendor!= null) && (dbVendor.equalsIgnoreCase("Oracle"))){
		String sql="insert into runtime_mbean_properties(mbean_type_rl,property,numeric_val) " +
		            		 "select (select RL from runtime_mbean_types where mbean_type=?),?,? from dual where exists " +
		            		 "(select RL from runtime_mbean_types where mbean_type=?) and " +
		            		 "not exists (select * from runtime_mbean_properties,runtime_mbean_types " +
		            		 "where runtime_mbean_properties.mbean_type_rl=runtime_mbean_types.RL and " +
		            		 "runtime_mbean_properties.property = ? and runtime_mbean_types.mbean_type=?)";


		// Six bindings: type for the rl subquery, property, the number as text, type for the
		// EXISTS guard, then property and type for the NOT EXISTS duplicate check.
		int rowCount = jdbcTemplate.update(sql, new Object[]{mbeanType,property,num+"",mbeanType,property,mbeanType});

		if(rowCount > 0) {
			success= true;
		     }
		
		}
		else if((dbVendor!= null) && (dbVendor.equalsIgnoreCase("Derby"))){
			// Derby form: the same guards and bindings, with SYSIBM.SYSDUMMY1 as the one-row
			// source.
			String sql="insert into runtime_mbean_properties(mbean_type_rl,property,numeric_val) " +
					"select (select RL from runtime_mbean_types where mbean_type=?),?,? from SYSIBM.SYSDUMMY1 where exists " +
					"(select RL from runtime_mbean_types where mbean_type=?) and " +
            		"not exists (select * from runtime_mbean_properties,runtime_mbean_types " +
            		"where runtime_mbean_properties.mbean_type_rl=runtime_mbean_types.RL and " +
            		"runtime_mbean_properties.property = ? and runtime_mbean_types.mbean_type=?)";


			int rowCount = jdbcTemplate.update(sql, new Object[]{mbeanType,property,num+"",mbeanType,property,mbeanType});

			if(rowCount > 0) {
				success= true;
			     }
			
			}
		else if((dbVendor!= null) && (dbVendor.equalsIgnoreCase("MySql"))){
		String sql="insert into runtime_mbean_properties(mbean_type_rl,property,numeric_val) values"+
				      "((select RL from runtime_mbean_types where mbean_type=?),?,?)";

				// MySql form: three bindings only. An unknown type gives a null mbean_type_rl, and
				// an existing pair is inserted again unless the schema refuses it.
				int rowCount = jdbcTemplate.update(sql, new Object[]{mbeanType,property,num+""});
         if(rowCount > 0) {
			success= true;
		            }
		
		}
		return success;
	}
	
	/**
	 * Sets existed and persisted to 1 for one type. This is the only write here that runs the same
	 * SQL on every vendor, with no dialect branch. An mbean_type with no matching row updates
	 * nothing and returns false.
	 */
	public boolean updateAddSensors(String mbeanType){
		String sql="update runtime_mbean_types set existed=1,persisted=1 where mbean_type=?";
		boolean success=false;
		int rowCount = jdbcTemplate.update(sql, new Object[]{mbeanType});
		if(rowCount > 0) {
			success= true;
		     }
		return success;
	}

    /**
     * Copies each bean's last check time into both mbean_prop_persisted and mbean_prop_identifier,
     * matching rows in each table by server name and the bean's rl. A null list throws
     * NullPointerException before any update runs.
     */
    public void updateLastcheck(List<SensorsInfoBean> sensors) {
        for(SensorsInfoBean sensor : sensors) {
            // The try is per bean. A failure on one bean is printed to standard output and the
            // loop moves on to the next bean. If the first update throws, the second update is
            // skipped for that bean, and the caller is never told.
            try {
                jdbcTemplate.update("update mbean_prop_persisted set last_check = ? where server_name_id = ? and rl = ?",
                        new Object[]{sensor.getLastCheck(), sensor.getServerName(), sensor.getRl()});
                jdbcTemplate.update("update mbean_prop_identifier set last_check = ? where server_name_id = ? and rl = ?",
                        new Object[]{sensor.getLastCheck(), sensor.getServerName(), sensor.getRl()});
            }
            catch(Exception e) {
                System.out.println("Error in updating lastcheck for sensors: "+ e.getMessage());
            }
        }
    }

	

	/**
	 * Batch form of the single-property overload: every element of propertyList, taken through
	 * toString(), is added under mbeanType with the same num. An empty list runs nothing and
	 * returns false. In the Oracle and Derby forms, a name already in the catalog reports 0 for
	 * its entry.
	 */
	@Override
	public boolean adAtributeToRuntime_mbean_properties(final String mbeanType, final List propertyList,final int num) {
		boolean success=false;
	String dbVendor="";
	dbVendor = ApplicareProperties.get("applicare.dbVendor");
	if(propertyList.size() > 0) {
			  if((dbVendor!= null) && (dbVendor.equalsIgnoreCase("Oracle"))){
		String sql="insert into runtime_mbean_properties(mbean_type_rl,property,numeric_val) " +
		            		 "select (select RL from runtime_mbean_types where mbean_type=?),?,? from dual where exists " +
		            		 		  "(select RL from runtime_mbean_types where mbean_type=?) and " +
		        		 "not exists (select * from runtime_mbean_properties,runtime_mbean_types " +
		        		              "where runtime_mbean_properties.mbean_type_rl=runtime_mbean_types.RL and " +
		        		              "runtime_mbean_properties.property = ? and runtime_mbean_types.mbean_type=?)";


		         int[] rowCount = jdbcTemplate.batchUpdate(sql,
		            new BatchPreparedStatementSetter() {
		               public void setValues(PreparedStatement pstmt, int i) throws SQLException {
			                      // Same six positions as the single overload: type for the rl
			                      // subquery, property, number, type for EXISTS, then property and
			                      // type for NOT EXISTS.
			                      pstmt.setString(1, mbeanType);
			                      pstmt.setString(2, propertyList.get(i).toString() );
			                      // The Oracle branch binds num as an Integer, while the Derby and
			                      // MySql branches bind its string form num+"".
			                      pstmt.setObject(3, new Integer (num));
			                      pstmt.setString(4, mbeanType);
			                      pstmt.setString(5, propertyList.get(i).toString() );
			                      pstmt.setString(6, mbeanType );
		                    }
		                    public int getBatchSize() {
		                        return propertyList.size();
		                    }
		                });
		        // True when at least one property in the list was new for this type.
		        for(int rowindex=0; rowindex< rowCount.length; rowindex++){
		        	if(rowCount[rowindex] > 0) {
			    	success = true;
			    }
		        }
			  }else if((dbVendor!= null) && (dbVendor.equalsIgnoreCase("Derby"))){


				// Derby form: the same guards and bindings as the Oracle branch, except that the
				// number is bound as a string.
				String sql="insert into runtime_mbean_properties(mbean_type_rl,property,numeric_val) " +
						"select (select RL from runtime_mbean_types where mbean_type=?),?,? from SYSIBM.SYSDUMMY1 where exists " +
						"(select RL from runtime_mbean_types where mbean_type=?) and " +
			    		 "not exists (select * from runtime_mbean_properties,runtime_mbean_types " +
			    		              "where runtime_mbean_properties.mbean_type_rl=runtime_mbean_types.RL and " +
			    		              "runtime_mbean_properties.property = ? and runtime_mbean_types.mbean_type=?)";


				         int[] rowCount = jdbcTemplate.batchUpdate(sql,
				            new BatchPreparedStatementSetter() {
				                public void setValues(PreparedStatement pstmt, int i) throws SQLException {


				                      pstmt.setString(1, mbeanType);
				                      pstmt.setString(2, propertyList.get(i).toString() );
				                      pstmt.setObject(3, num+"");
				                      pstmt.setString(4, mbeanType);
				                      pstmt.setString(5, propertyList.get(i).toString() );
				                      pstmt.setString(6, mbeanType );

				                    }
				                    public int getBatchSize() {
				                        return propertyList.size();
				                    }
				                });
				        for(int rowindex=0; rowindex< rowCount.length; rowindex++){
				        	if(rowCount[rowindex] > 0) {
					    	success = true;
					    }
				        }
				  }

				 else if((dbVendor!= null) && (dbVendor.equalsIgnoreCase("MySql"))){
		            // MySql form: three bindings and no guards, so every list element is inserted
		            // even when the type is unknown or the pair already exists.
		            String sql="insert into runtime_mbean_properties(mbean_type_rl,property,numeric_val) values"+
					 "((select RL from runtime_mbean_types where mbean_type=?),?,?)";
		  
		        int[] rowCount = jdbcTemplate.batchUpdate(sql,
		            new BatchPreparedStatementSetter() {
		                public void setValues(PreparedStatement pstmt, int i) throws SQLException {

		                      pstmt.setString(1, mbeanType);
		                      pstmt.setString(2, propertyList.get(i).toString() );
		                      pstmt.setObject(3, num+"");
		                    }
		                    public int getBatchSize() {
		                        return propertyList.size();
		                    }
		                });
		        for(int rowindex=0; rowindex< rowCount.length; rowindex++){
		        if(rowCount[rowindex] > 0) {
			    	success = true;
			                                     }
		                                      }
		                                    }
	}

		return success;
	}
	
	/**
	 * Adds a persisted-sensor row linking MBean name on serverName to the catalog property (type,
	 * property), unless a row with the same rl, name and server already exists. Repeat calls
	 * therefore return false. There is no EXISTS check on the catalog pair. When the pair is
	 * unknown, the rl subquery is null, the equality inside NOT EXISTS is never true, and the row
	 * is inserted with a null mbean_prop_rl.
	 */
	public boolean insertMbean_prop_persisted(final String type, final String property,final String name, final String serverName) {
    	   boolean success = false;
String dbVendor="";
dbVendor = ApplicareProperties.get("applicare.dbVendor");



    		   if((dbVendor != null) && (dbVendor.equalsIgnoreCase("Oracle"))){

	    		   // Eight bindings: type and property for the inserted rl, name and server as
	    		   // values, then type, property, name and server again for the NOT EXISTS
	    		   // duplicate check.
	    		   String sql="insert into mbean_prop_persisted (mbean_prop_rl,mbean_name,server_name_id) " +
        			              "select (select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a. mbean_type_rl= b.rl and b.mbean_type=? and a.property=?),?,? from dual where " +
  		                           	  "not exists (select * from mbean_prop_persisted where mbean_prop_persisted.mbean_prop_rl  = (select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a. mbean_type_rl= b.rl and b.mbean_type=? and a.property=?) and mbean_prop_persisted.mbean_name=? and mbean_prop_persisted.server_name_id=?)";
	    		       int rowCount = jdbcTemplate.update(sql,
		    		                                                new Object[]{type, property, name, serverName, type, property, name, serverName} );


	    		       if(rowCount > 0) {
	    	    		  success = true;
	                        }

    		   }
    		   else if((dbVendor != null) && (dbVendor.equalsIgnoreCase("Derby"))){

	    		   // Derby form: the same eight bindings, with SYSIBM.SYSDUMMY1 as the one-row
	    		   // source.
	    		   String sql="insert into mbean_prop_persisted (mbean_prop_rl,mbean_name,server_name_id) " +
        			              "select (select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a. mbean_type_rl= b.rl and b.mbean_type=? and a.property=?),?,? from SYSIBM.SYSDUMMY1 where " +
		                           	  "not exists (select * from mbean_prop_persisted where mbean_prop_persisted.mbean_prop_rl  = (select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a. mbean_type_rl= b.rl and b.mbean_type=? and a.property=?) and mbean_prop_persisted.mbean_name=? and mbean_prop_persisted.server_name_id=?)";
	    		       int rowCount = jdbcTemplate.update(sql,
		    		                                                new Object[]{type, property, name, serverName, type, property, name, serverName} );


	    		       if(rowCount > 0) {
	    	    		  success = true;
	                        }

    		   }
    		   else if((dbVendor != null) && (dbVendor.equalsIgnoreCase("MySql"))){

					 // MySql form: four bindings and no duplicate check in the statement, so every
					 // call attempts a new row.
					 String sql="insert into mbean_prop_persisted (mbean_prop_rl,mbean_name,server_name_id) "+"values"+
					           "((select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a. mbean_type_rl= b.rl and b.mbean_type=? and a.property=?),"+
		                       "?,?)";
	    		       int rowCount = jdbcTemplate.update(sql,
		    		                                                new Object[]{type, property, name, serverName} );


	    		       if(rowCount > 0) {
	    	    		  success = true;
	                        }

    		   }


    		    // False means a duplicate was found (Oracle or Derby) or the vendor was
    		    // unrecognised.
    		    return success;
    	   }


	/**
	 * Batch form: one entry per element of propertyList, for the same type, name and server, with
	 * every value bound as a string through toString(). This overload has no empty-list test
	 * before the vendor branches, so an empty list reaches batchUpdate with a batch size of 0.
	 */
	public boolean insertMbean_prop_persisted(final String  type, final List propertyList,final String name, final String serverName){
		boolean success = false;
        String dbVendor="";
        dbVendor = ApplicareProperties.get("applicare.dbVendor");


			   if((dbVendor != null) && (dbVendor.equalsIgnoreCase("Oracle"))){
				   String sql="insert into mbean_prop_persisted (mbean_prop_rl,mbean_name,server_name_id) " +
      			              "select (select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a. mbean_type_rl= b.rl and b.mbean_type=? and a.property=?),?,? from dual where " +
		                           	  "not exists (select * from mbean_prop_persisted where mbean_prop_persisted.mbean_prop_rl  = (select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a. mbean_type_rl= b.rl and b.mbean_type=? and a.property=?) and mbean_prop_persisted.mbean_name=? and mbean_prop_persisted.server_name_id=?)";
		       // Oracle form: the same statement as the single-row overload, run once for each
		       // list element.
		       int[] rowCount = jdbcTemplate.batchUpdate(sql,
		            new BatchPreparedStatementSetter() {
		                public void setValues(PreparedStatement pstmt, int i) throws SQLException {


		                	 // Positions 1 to 4 are the inserted values; positions 5 to 8 repeat
		                	 // type, the same property, name and server for the NOT EXISTS check.
		                	 pstmt.setString(1,type);
		                	 pstmt.setString(2,propertyList.get(i).toString());
		                	 pstmt.setString(3,name);
		                	 pstmt.setString(4,serverName);
		                	 pstmt.setString(5,type);
		                	 pstmt.setString(6,propertyList.get(i).toString());
		                	 pstmt.setString(7,name);
		                	 pstmt.setString(8,serverName);


		                }
		                public int getBatchSize() {
		                    return propertyList.size();
		                }
		            });
		    for(int rowindex=0; rowindex< rowCount.length; rowindex++){
		    	if(rowCount[rowindex] > 0) {
			    	success = true;
			    }
		    }
			   }
			   else if((dbVendor != null) && (dbVendor.equalsIgnoreCase("Derby"))){
				   String sql="insert into mbean_prop_persisted (mbean_prop_rl,mbean_name,server_name_id) " +
      			              "select (select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a. mbean_type_rl= b.rl and b.mbean_type=? and a.property=?),?,? from SYSIBM.SYSDUMMY1 where " +
		                           	  "not exists (select * from mbean_prop_persisted where mbean_prop_persisted.mbean_prop_rl  = (select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a. mbean_type_rl= b.rl and b.mbean_type=? and a.property=?) and mbean_prop_persisted.mbean_name=? and mbean_prop_persisted.server_name_id=?)";
		       int[] rowCount = jdbcTemplate.batchUpdate(sql,
		            new BatchPreparedStatementSetter() {
		                public void setValues(PreparedStatement pstmt, int i) throws SQLException {


		                	 pstmt.setString(1,type);
		                	 pstmt.setString(2,propertyList.get(i).toString());
		                	 pstmt.setString(3,name);
		                	 pstmt.setString(4,serverName);
		                	 pstmt.setString(5,type);
		                	 pstmt.setString(6,propertyList.get(i).toString());
		                	 pstmt.setString(7,name);
		                	 pstmt.setString(8,serverName);


		                }
		                public int getBatchSize() {
		                    return propertyList.size();
		                }
		            });
		    for(int rowindex=0; rowindex< rowCount.length; rowindex++){
		    	if(rowCount[rowindex] > 0) {
			    	success = true;
			    }
		    }
			   }
		else if((dbVendor != null) && (dbVendor.equalsIgnoreCase("MySql"))){
			// MySql form: four bindings per entry and no duplicate or existence check.
			String sql="insert into mbean_prop_persisted (mbean_prop_rl,mbean_name,server_name_id)" +" values"+
    		  "((select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a. mbean_type_rl= b.rl and b.mbean_type=? and a.property=?),"+
              "?,?)";
			
			int[] rowCount = jdbcTemplate.batchUpdate(sql,
		            new BatchPreparedStatementSetter() {
		                public void setValues(PreparedStatement pstmt, int i) throws SQLException {
		                
		                	pstmt.setString(1,type);
		                	pstmt.setString(2,propertyList.get(i).toString());
		                	pstmt.setString(3,name);
		                	pstmt.setString(4,serverName);
		                }
		                public int getBatchSize() {
		                    return propertyList.size();
		                }
		            });
		        for(int rowindex=0; rowindex< rowCount.length; rowindex++){
		    	if(rowCount[rowindex] > 0) {
			    	success = true;
			    }
		        }
				
			
		}
	
		// True when at least one list element produced a new persisted row.
		return success;
	}
	
    /**
     * Batch form that, in the Oracle and Derby forms, checks two conditions. The catalog pair must
     * exist, and no identifier with the same name, server and property rl may already be present,
     * so a repeated call yields all-zero counts and false. The MySql form checks neither condition
     * and inserts every element.
     */
    public boolean insertMBean_prop_identifier(final String  mbeanType, final List property,final String name, final String serverName){
        	boolean success = false;
String dbVendor="";
dbVendor = ApplicareProperties.get("applicare.dbVendor");
        	   if((dbVendor != null) && (dbVendor.equalsIgnoreCase("Oracle"))){
        		   String sql="insert into mbean_prop_identifier (mbean_prop_rl,mbean_name,server_name_id) "+
        		                	  "select (select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a.mbean_type_rl= b.rl and b.mbean_type=? and a.property=?) , ?, ? from dual where " +
        		                      "exists (select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a.mbean_type_rl= b.rl and b.mbean_type=? and a.property=?)  " + 
        		                      "and not exists (select * from mbean_prop_identifier " +
        		                      "where mbean_name=? and " +
        		                            "server_name_id=? and " +
        		                            "mbean_prop_rl in (select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a.mbean_type_rl= b.rl and b.mbean_type=? and a.property=?) " +
        		                            ") ";


		       int[] rowCount = jdbcTemplate.batchUpdate(sql,
		            new BatchPreparedStatementSetter() {
		                public void setValues(PreparedStatement pstmt, int i) throws SQLException {


		                	 // Ten bindings: 1 to 4 are the inserted values (type and property for
		                	 // the rl, then name and server), 5 and 6 feed the EXISTS guard, 7 and
		                	 // 8 are name and server for the duplicate check, and 9 and 10 are
		                	 // type and property for its IN subquery.
		                	 pstmt.setString(1,mbeanType);
		                	 pstmt.setString(2,property.get(i).toString());
		                	 pstmt.setString(3,name);
		                	 pstmt.setString(4,serverName);
		                	 pstmt.setString(5, mbeanType);
		                	 pstmt.setString(6, property.get(i).toString());
		                	 pstmt.setString(7, name);
		                	 pstmt.setString(8, serverName);
		                	 pstmt.setString(9, mbeanType);
		                	 pstmt.setString(10, property.get(i).toString());


		                }
		                public int getBatchSize() {
		                    return property.size();
		                }
		            });
		    for(int rowindex=0; rowindex< rowCount.length; rowindex++){
		    	if(rowCount[rowindex] > 0) {
			    	success = true;
			    }
		    }
        	   }
 else if((dbVendor != null) && (dbVendor.equalsIgnoreCase("Derby"))){
	 // Derby form: the same ten bindings, with SYSIBM.SYSDUMMY1 as the one-row source.
	 String sql="insert into mbean_prop_identifier (mbean_prop_rl,mbean_name,server_name_id) "+
			              "select (select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a.mbean_type_rl= b.rl and b.mbean_type=? and a.property=?) , ?, ? from SYSIBM.SYSDUMMY1 where " +
			              "exists (select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a.mbean_type_rl= b.rl and b.mbean_type=? and a.property=?) " +
			              "and not exists (select * from mbean_prop_identifier " +
			              "where mbean_name=? and " +
			                    "server_name_id=? and " +
			                    "mbean_prop_rl in (select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a.mbean_type_rl= b.rl and b.mbean_type=? and a.property=?) " +
			                    ")";
			
	       int[] rowCount = jdbcTemplate.batchUpdate(sql,
	            new BatchPreparedStatementSetter() {
	                public void setValues(PreparedStatement pstmt, int i) throws SQLException {
	                
	                	 pstmt.setString(1,mbeanType);
	                	 pstmt.setString(2,property.get(i).toString());
	                	 pstmt.setString(3,name);
	                	 pstmt.setString(4,serverName);
	                	 pstmt.setString(5, mbeanType);
	                	 pstmt.setString(6, property.get(i).toString());
	                	 pstmt.setString(7, name);
	                	 pstmt.setString(8, serverName);
	                	 pstmt.setString(9, mbeanType);
	                	 pstmt.setString(10, property.get(i).toString());
	                	
	                	
	                }
	                public int getBatchSize() {
	                    return property.size();
	                }
	            });
	    for(int rowindex=0; rowindex< rowCount.length; rowindex++){
	    	if(rowCount[rowindex] > 0) {
		    	success = true;
		    }
	    }
	            	   }
 else if((dbVendor != null) && (dbVendor.equalsIgnoreCase("MySql"))){
// MySql form: only the first four bindings, with no guard.
String sql="insert into mbean_prop_identifier (mbean_prop_rl,mbean_name,server_name_id)" +" values"+
		  "((select a.rl  from runtime_mbean_properties a, runtime_mbean_types b where a.mbean_type_rl= b.rl and b.mbean_type=? and a.property=?),"+
         "?,?)";
	 
	       int[] rowCount = jdbcTemplate.batchUpdate(sql,
	            new BatchPreparedStatementSetter() {
	                public void setValues(PreparedStatement pstmt, int i) throws SQLException {
	                
	                	 pstmt.setString(1,mbeanType);
	                	 pstmt.setString(2,property.get(i).toString());
	                	 pstmt.setString(3,name);
	                	 pstmt.setString(4,serverName);
	                	
	                }
	                public int getBatchSize() {
	                    return property.size();
	                }
	            });
	    for(int rowindex=0; rowindex< rowCount.length; rowindex++){
	    	if(rowCount[rowindex] > 0) {
		    	success = true;
		    }
	    }
            	   }
        		   
    	   
    		    // Unlike the single-row overload, a false result here in Oracle or Derby can also
    		    // mean every element was already registered.
    		    return success;
    }
    
	/**
	 * Loads the persisted sensors of serverName as SensorsInfoBean objects. Each bean holds type,
	 * property, MBean name and server, plus the load interval, last check time,
	 * mbean_prop_persisted rl and paused flag. The rl and last check filled here are the same
	 * fields that updateLastcheck writes back.
	 */
	public List<SensorsInfoBean> queryForSensorsInfoBean(String serverName){
		List<SensorsInfoBean> listSensorsInfoBean= new ArrayList<SensorsInfoBean>();
	
		String sql =  "select a.mbean_type, b.property, c.mbean_name, c.server_name_id, c.load_interval, c.last_check, c.rl, c.paused from runtime_mbean_types a, runtime_mbean_properties b, mbean_prop_persisted c  " +
		 			    "where a.rl=b.mbean_type_rl and b.rl=c.mbean_prop_rl and c.server_name_id =? ";
		 // A database failure is printed and the empty list created above is returned, so callers
		 // cannot tell an error from a server with no sensors.
		 try{
			listSensorsInfoBean=jdbcTemplate.query(sql, new Object[] {serverName}, 
					new RowMapper(){
		           public Object mapRow(ResultSet rs, int rowNum) throws SQLException{
		        	   SensorsInfoBean sensorsInfoBean= new SensorsInfoBean() ;
		      
		        	
		        	   sensorsInfoBean.setMbeanType(rs.getString(1));
		        	   sensorsInfoBean.setPropertyName(rs.getString(2));
                       sensorsInfoBean.setMbeanName(rs.getString(3));
		    		   sensorsInfoBean.setServerName(rs.getString(4));
		    		   sensorsInfoBean.setLoad_interval(rs.getString(5));
		    		   // last_check is read as a Timestamp and may be null for a sensor that has
		    		   // never been checked.
		    		   sensorsInfoBean.setLastCheck(rs.getTimestamp(6));
		    		   sensorsInfoBean.setRl(rs.getString(7));
		    		   // paused is true only for the exact string "Y". A null, a lower-case "y" or
		    		   // any other value reads as false.
		    		   sensorsInfoBean.setPaused((rs.getString(8)==null)?false:rs.getString(8).equals("Y"));
		               return sensorsInfoBean;
		                               }
		
		                   });
			
		    		
		 } catch(DataAccessException e){
			 e.printStackTrace();
		 }
		    

	return listSensorsInfoBean;	
	}
	
	/**
	 * Returns the persisted sensors whose MBean type is SNMP, on every server, with each bean's
	 * server taken from its own row. Only type, property, name, server and paused are filled in.
	 * Errors are not caught here and reach the caller.
	 */
	public List<SensorsInfoBean> queryForSNMPSensorsInfoBean(){
		List<SensorsInfoBean> listSensorsInfoBean= new ArrayList<SensorsInfoBean>();
	
			
		    
			String sql =  "select a.mbean_type,b.property,c.mbean_name,c.server_name_id, c.paused from runtime_mbean_types a, runtime_mbean_properties b, mbean_prop_persisted c  " +
		 			   "where a.rl=b.mbean_type_rl and b.rl=c.mbean_prop_rl and a.mbean_type =? ";
			
			listSensorsInfoBean=jdbcTemplate.query(sql, new Object[] {"SNMP"}, 
					new RowMapper(){
		           public Object mapRow(ResultSet rs, int rowNum) throws SQLException{
		        	   SensorsInfoBean sensorsInfoBean= new SensorsInfoBean() ;
		      
		        	
		        	   sensorsInfoBean.setMbeanType(rs.getString(1));
		        	   sensorsInfoBean.setMbeanName(rs.getString(3));
		        	   sensorsInfoBean.setPropertyName(rs.getString(2));
		    		   sensorsInfoBean.setServerName(rs.getString(4));
		    		   // The paused rule matches queryForSensorsInfoBean: only "Y" means paused.
		    		   sensorsInfoBean.setPaused((rs.getString(5)==null)?false:rs.getString(5).equals("Y"));
		               return sensorsInfoBean;
		                               }
		
		                   });
			
		    return listSensorsInfoBean;	
	}
	
	/**
	 * Bean-based form of the array overload. Each bean supplies the property name, MBean type,
	 * MBean name and value, while serverName applies to every entry. The batch, guards and return
	 * rule are the same as in the array overload.
	 */
	public boolean insertMBeanPropertyValues(final Object sessionID,final Date dt,final String serverName,final List<SensorsInfoBean> sensorsList) {
		boolean success = false;
String dbVendor="";
// dt is converted once to a java.sql.Timestamp, so every row in the batch carries the same
// instant. A null dt throws NullPointerException here, before the vendor is read.
Timestamp sqldt = new Timestamp(dt.getTime()); 
dbVendor=dbVendor = ApplicareProperties.get("applicare.dbVendor");


	// An empty sensor list returns false without running SQL.
	if(sensorsList.size() > 0) {
		if((dbVendor != null) && (dbVendor.equalsIgnoreCase("Oracle"))){

		int[] rowCount = jdbcTemplate.batchUpdate("insert into mbean_property_values(session_id,dt,mpi_rl,prop_value) select ?,?,(select a.RL from mbean_prop_identifier a, runtime_mbean_properties b,runtime_mbean_types c where a.mbean_prop_rl=b.rl and b.property=? and b.mbean_type_rl=c.rl and c.mbean_type=? and a.mbean_name=? and a.server_name_id =?),? from dual where" +
											" exists (select a.RL from mbean_prop_identifier a, runtime_mbean_properties b,runtime_mbean_types c where a.mbean_prop_rl=b.rl and b.property=? and b.mbean_type_rl=c.rl and c.mbean_type=? and a.mbean_name=? and a.server_name_id =?)",
	            new BatchPreparedStatementSetter() {
	                public void setValues(PreparedStatement pstmt, int i) throws SQLException {
	                	// The same bean supplies both the inserted lookup keys (3 to 6) and the EXISTS keys
	                	// (8 to 11).
	                	SensorsInfoBean sensorsInfoBean= sensorsList.get(i);
	                	 
	                		pstmt.setObject(1, sessionID );
	                		pstmt.setObject(2, sqldt );
	                		pstmt.setObject(3, sensorsInfoBean.getPropertyName() );
		                	pstmt.setObject(4, sensorsInfoBean.getMbeanType() );
		                	pstmt.setObject(5, sensorsInfoBean.getMbeanName() );
		                	pstmt.setObject(6, serverName );
		                	pstmt.setObject(7, sensorsInfoBean.getPropertyValue() );
	                		pstmt.setObject(8, sensorsInfoBean.getPropertyName() );
		                	pstmt.setObject(9, sensorsInfoBean.getMbeanType() );
		                	pstmt.setObject(10, sensorsInfoBean.getMbeanName() );
		                	pstmt.setObject(11, serverName );

	                }
	                public int getBatchSize() {
	                    return sensorsList.size();
	                }
	            });
	    for(int rowindex=0; rowindex< rowCount.length; rowindex++){
	    	if(rowCount[rowindex] > 0) {
		    	success = true;
		    }
	    }
		}else if((dbVendor != null) && (dbVendor.equalsIgnoreCase("Derby"))){
			// Derby form: the same eleven bindings, with SYSIBM.SYSDUMMY1 as the one-row source.
			int[] rowCount = jdbcTemplate.batchUpdate("insert into mbean_property_values(session_id,dt,mpi_rl,prop_value) select ?,?,(select a.RL from mbean_prop_identifier a, runtime_mbean_properties b,runtime_mbean_types c where a.mbean_prop_rl=b.rl and b.property=? and b.mbean_type_rl=c.rl and c.mbean_type=? and a.mbean_name=? and a.server_name_id =?),? from SYSIBM.SYSDUMMY1 where" +
					" exists (select a.RL from mbean_prop_identifier a, runtime_mbean_properties b,runtime_mbean_types c where a.mbean_prop_rl=b.rl and b.property=? and b.mbean_type_rl=c.rl and c.mbean_type=? and a.mbean_name=? and a.server_name_id =?)",
	            new BatchPreparedStatementSetter() {
	                public void setValues(PreparedStatement pstmt, int i) throws SQLException {
	                	 SensorsInfoBean sensorsInfoBean= sensorsList.get(i);

	                		pstmt.setObject(1, sessionID );
	                		pstmt.setObject(2, sqldt );
	                		pstmt.setObject(3, sensorsInfoBean.getPropertyName() );
		                	pstmt.setObject(4, sensorsInfoBean.getMbeanType() );
		                	pstmt.setObject(5, sensorsInfoBean.getMbeanName() );
		                	pstmt.setObject(6, serverName );
		                	pstmt.setObject(7, sensorsInfoBean.getPropertyValue() );
	                		pstmt.setObject(8, sensorsInfoBean.getPropertyName() );
		                	pstmt.setObject(9, sensorsInfoBean.getMbeanType() );
		                	pstmt.setObject(10, sensorsInfoBean.getMbeanName() );
		                	pstmt.setObject(11, serverName );

	                }
	                public int getBatchSize() {
	                    return sensorsList.size();
	                }
	            });
	    for(int rowindex=0; rowindex< rowCount.length; rowindex++){
	    	if(rowCount[rowindex] > 0) {
		    	success = true;
		    }
	    }
		}
		else if((dbVendor != null) && (dbVendor.equalsIgnoreCase("MySql"))){

			// MySql form: seven bindings and no guard, so a bean whose identifier is missing
			// stores a null mpi_rl.
			String sql="insert into mbean_property_values(session_id,dt,mpi_rl,prop_value) values(?,?,(select a.RL from mbean_prop_identifier a, runtime_mbean_properties b,runtime_mbean_types c where a.mbean_prop_rl=b.rl and b.property=? and b.mbean_type_rl=c.rl and c.mbean_type=? and a.mbean_name=? and a.server_name_id =?),?)";

				int[] rowCount = jdbcTemplate.batchUpdate(sql,
			            new BatchPreparedStatementSetter() {
			                public void setValues(PreparedStatement pstmt, int i) throws SQLException {

			                	SensorsInfoBean sensorsInfoBean= sensorsList.get(i);

			                		pstmt.setObject(1, sessionID );
			                		pstmt.setObject(2, sqldt );
			                		pstmt.setObject(3, sensorsInfoBean.getPropertyName() );
				                	pstmt.setObject(4, sensorsInfoBean.getMbeanType() );
				                	pstmt.setObject(5, sensorsInfoBean.getMbeanName() );
				                	pstmt.setObject(6, serverName );
				                	pstmt.setObject(7, sensorsInfoBean.getPropertyValue() );


			                }
			                public int getBatchSize() {
			                    return sensorsList.size();
			                }
			            });
			    for(int rowindex=0; rowindex< rowCount.length; rowindex++){
			    	if(rowCount[rowindex] > 0) {
				    	success = true;
				    }
			    }
		
		}
	}

	
   // True when at least one bean's value was stored.
   return success;
	}
	
	/**
	 * Same as the overload above, except that positions 6 and 11 take each bean's getServerName().
	 * One batch can therefore hold values from several servers, such as the beans returned by
	 * queryForSNMPSensorsInfoBean.
	 */
	public boolean insertMBeanPropertyValues(final Object sessionID,final Date dt,final List<SensorsInfoBean> sensorsList) {
		boolean success = false;
String dbVendor="";
Timestamp sqldt = new Timestamp(dt.getTime()); 
dbVendor=dbVendor = ApplicareProperties.get("applicare.dbVendor");


	if(sensorsList.size() > 0) {
		if((dbVendor != null) && (dbVendor.equalsIgnoreCase("Oracle"))){

		int[] rowCount = jdbcTemplate.batchUpdate("insert into mbean_property_values(session_id,dt,mpi_rl,prop_value) select ?,?,(select a.RL from mbean_prop_identifier a, runtime_mbean_properties b,runtime_mbean_types c where a.mbean_prop_rl=b.rl and b.property=? and b.mbean_type_rl=c.rl and c.mbean_type=? and a.mbean_name=? and a.server_name_id =?),? from dual where" +
											" exists (select a.RL from mbean_prop_identifier a, runtime_mbean_properties b,runtime_mbean_types c where a.mbean_prop_rl=b.rl and b.property=? and b.mbean_type_rl=c.rl and c.mbean_type=? and a.mbean_name=? and a.server_name_id =?)",
	            new BatchPreparedStatementSetter() {
	                public void setValues(PreparedStatement pstmt, int i) throws SQLException {
	                	SensorsInfoBean sensorsInfoBean= sensorsList.get(i);
	                	 
	                		pstmt.setObject(1, sessionID );
	                		pstmt.setObject(2, sqldt );
	                		pstmt.setObject(3, sensorsInfoBean.getPropertyName() );
		                	pstmt.setObject(4, sensorsInfoBean.getMbeanType() );
		                	pstmt.setObject(5, sensorsInfoBean.getMbeanName() );
		                	// The per-bean server name must match the server_name_id stored in
		                	// mbean_prop_identifier, or the guard skips that entry.
		                	pstmt.setObject(6, sensorsInfoBean.getServerName() );
		                	pstmt.setObject(7, sensorsInfoBean.getPropertyValue() );
	                		pstmt.setObject(8, sensorsInfoBean.getPropertyName() );
		                	pstmt.setObject(9, sensorsInfoBean.getMbeanType() );
		                	pstmt.setObject(10, sensorsInfoBean.getMbeanName() );
		                	pstmt.setObject(11, sensorsInfoBean.getServerName() );

	                }
	                public int getBatchSize() {
	                    return sensorsList.size();
	                }
	            });
	    for(int rowindex=0; rowindex< rowCount.length; rowindex++){
	    	if(rowCount[rowindex] > 0) {
		    	success = true;
		    }
	    }
		}else if((dbVendor != null) && (dbVendor.equalsIgnoreCase("Derby"))){
			int[] rowCount = jdbcTemplate.batchUpdate("insert into mbean_property_values(session_id,dt,mpi_rl,prop_value) select ?,?,(select a.RL from mbean_prop_identifier a, runtime_mbean_properties b,runtime_mbean_types c where a.mbean_prop_rl=b.rl and b.property=? and b.mbean_type_rl=c.rl and c.mbean_type=? and a.mbean_name=? and a.server_name_id =?),? from SYSIBM.SYSDUMMY1 where" +
					" exists (select a.RL from mbean_prop_identifier a, runtime_mbean_properties b,runtime_mbean_types c where a.mbean_prop_rl=b.rl and b.property=? and b.mbean_type_rl=c.rl and c.mbean_type=? and a.mbean_name=? and a.server_name_id =?)",
	            new BatchPreparedStatementSetter() {
	                public void setValues(PreparedStatement pstmt, int i) throws SQLException {
	                	 SensorsInfoBean sensorsInfoBean= sensorsList.get(i);

	                		pstmt.setObject(1, sessionID );
	                		pstmt.setObject(2, sqldt );
	                		pstmt.setObject(3, sensorsInfoBean.getPropertyName() );
		                	pstmt.setObject(4, sensorsInfoBean.getMbeanType() );
		                	pstmt.setObject(5, sensorsInfoBean.getMbeanName() );
		                	pstmt.setObject(6, sensorsInfoBean.getServerName() );
		                	pstmt.setObject(7, sensorsInfoBean.getPropertyValue() );
	                		pstmt.setObject(8, sensorsInfoBean.getPropertyName() );
		                	pstmt.setObject(9, sensorsInfoBean.getMbeanType() );
		                	pstmt.setObject(10, sensorsInfoBean.getMbeanName() );
		                	pstmt.setObject(11, sensorsInfoBean.getServerName() );

	                }
	                public int getBatchSize() {
	                    return sensorsList.size();
	                }
	            });
	    for(int rowindex=0; rowindex< rowCount.length; rowindex++){
	    	if(rowCount[rowindex] > 0) {
		    	success = true;
		    }
	    }
		}
		else if((dbVendor != null) && (dbVendor.equalsIgnoreCase("MySql"))){

			// MySql form: seven bindings per bean, with the server taken from the bean and no
			// existence check.
			String sql="insert into mbean_property_values(session_id,dt,mpi_rl,prop_value) values(?,?,(select a.RL from mbean_prop_identifier a, runtime_mbean_properties b,runtime_mbean_types c where a.mbean_prop_rl=b.rl and b.property=? and b.mbean_type_rl=c.rl and c.mbean_type=? and a.mbean_name=? and a.server_name_id =?),?)";

				int[] rowCount = jdbcTemplate.batchUpdate(sql,
			            new BatchPreparedStatementSetter() {
			                public void setValues(PreparedStatement pstmt, int i) throws SQLException {

			                	SensorsInfoBean sensorsInfoBean= sensorsList.get(i);

			                		pstmt.setObject(1, sessionID );
			                		pstmt.setObject(2, sqldt );
			                		pstmt.setObject(3, sensorsInfoBean.getPropertyName() );
				                	pstmt.setObject(4, sensorsInfoBean.getMbeanType() );
				                	pstmt.setObject(5, sensorsInfoBean.getMbeanName() );
				                	pstmt.setObject(6, sensorsInfoBean.getServerName() );
				                	pstmt.setObject(7, sensorsInfoBean.getPropertyValue() );

			                }
			                public int getBatchSize() {
			                    return sensorsList.size();
			                }
			            });
			    for(int rowindex=0; rowindex< rowCount.length; rowindex++){
			    	if(rowCount[rowindex] > 0) {
				    	success = true;
				    }
			    }
		
		}
	}

	
   // False for an empty list, an unrecognised vendor, or a batch in which every entry was skipped.
   return success;
	}


}
