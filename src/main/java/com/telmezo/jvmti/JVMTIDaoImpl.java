/*
 * Stores heap tracker XML reports in the heap_memory_info table and writes them back to an output
 * stream wrapped in a data element. insertheapInfo saves one report per row as a BLOB.
 * getHeapProfilingDataCount and getHeapProfilingData build the same filter from the map keys
 * fromdate, todate and servers, and the data query adds paging in the dialect named by
 * applicare.dbVendor. getHeapProfilingChartData groups rows by minute and runs two queries in
 * order: the first counts the groups and sets finMod, and the second keeps every finMod-th group.
 * finMod and rowCount are instance fields, so calls on the same instance share them.
 */
package com.telmezo.jvmti;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.ParameterizedSingleColumnRowMapper;
import org.springframework.jdbc.core.support.AbstractLobCreatingPreparedStatementCallback;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobCreator;
import org.springframework.jdbc.support.lob.LobHandler;

public class JVMTIDaoImpl extends BaseSpringJDBCDao{
	
	/**
	 * Written by the count query's row mapper and read by the following data query's mapper in
	 * getHeapProfilingChartData, so those two queries must run in that order.
	 */
	private long finMod=1;   
    /**
     * Incremented once per kept chart row and reported as Nrows. getHeapProfilingChartData resets
     * it to 0 at the start of each call.
     */
    private long rowCount=1;
    /**
     * Used both to write the memory_xml BLOB and to read it back as bytes.
     */
    private LobHandler lobHandler = new DefaultLobHandler();
    
    /**
     * Read when the instance is built and compared with "Derby", "Oracle" and "MySql"; any other
     * value gets no vendor-specific SQL. A null value throws inside the try blocks, where it is
     * logged.
     */
    private String vendor = ApplicareProperties.get("applicare.dbVendor");
    
    public void insertheapInfo(final String serverName, final String xmlString,final Date tstamp){
    		try{
    			
    		  	String query="INSERT INTO heap_memory_info(server_name,  memory_xml, info_time) VALUES (?, ?, ?)";
	            
	            // Spring calls setValues to bind the parameters, executes the insert, and then
	            // closes the LobCreator.
	            jdbcTemplate.execute(query,new AbstractLobCreatingPreparedStatementCallback(this.lobHandler) {
					@Override
					protected void setValues(PreparedStatement ps, LobCreator lobCreator)throws SQLException {
					
					ps.setString(1, serverName);
					// Stored with the platform default charset; the readers decode with new
					// String(bytes), which also uses the default charset, so both sides must share
					// it.
					lobCreator.setBlobAsBytes(ps, 2, xmlString.getBytes());
					ps.setTimestamp(3, new Timestamp(tstamp.getTime()));
					
					}
	            	}
	            );
    		}catch(Exception e){
    			// Failures are logged and rethrown, so the caller can tell that the row was not
    			// saved.
    			Log.logMessage("Error executing insertheapInfo: "+e.getMessage(), Log.ERROR);
    			throw new RuntimeException("Error executing insertheapInfo", e);
    		}
    	
    }

    
    /**
     * Adds one placeholder per value and appends each value to params in the same order, keeping
     * bind order aligned with the SQL. For example, ["s1","s2"] gives "(?,?)" and adds s1 and s2
     * to params. Callers pass only non-empty lists.
     */
    private static String inPlaceholders(List<String> values, List<Object> params){
        StringBuilder in = new StringBuilder("(");
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                in.append(",");
            }
            in.append("?");
            params.add(values.get(i));
        }
        return in.append(")").toString();
    }

    public int getHeapProfilingDataCount(Map<String, Object> hm){
    	try{
    		
	        List<Object> param = new ArrayList<Object>();
	        List<String> serverList =(List<String>)hm.get("servers");
	        String newSQL="select count(rl) from heap_memory_info" ;
	       	
	        // Every condition begins with AND after "where 1=1", so any of them may be missing.
	        if(hm.size()>0){
	            newSQL +=" where 1=1 ";
	        }
	        if(hm.get("fromdate")!=null){
	            newSQL+=" AND info_time >= ?";
	            param.add(hm.get("fromdate"));
	        }
	        if(hm.get("todate")!=null){
	            newSQL+=" AND info_time <= ?";
	            param.add(hm.get("todate"));
	        }
	        if (serverList != null && serverList.size() > 0) {
	        	//--TODO- Need to implement spring way of passing list of values
	            String inString = inPlaceholders(serverList, param);
	            newSQL += " AND server_name IN " + inString + " ";
	        } 
	            
	        Object[] arr = param.toArray(new Object[param.size()]);
	        // The count query returns exactly one row, whose single column is mapped to Integer
	        // and read from the first list element.
	        return jdbcTemplate.query(newSQL, arr, ParameterizedSingleColumnRowMapper.newInstance(Integer.class)).get(0);
    	}catch(Exception e){
    		Log.logMessage("Error executing getHeapProfilingData Count: "+e.getMessage(), Log.ERROR);
    		// A failure returns 0, the same value as an empty result.
    		return 0;
    	}
    }
    
    
    public void getHeapProfilingData(Map<String,Object> hm, final OutputStream os){
    	
    	try{
	       
	        List<Object> param = new ArrayList<Object>();
	        List<String> serverList =(List<String>)hm.get("servers");
	        final StringBuilder sb = new StringBuilder();
	        String newSQL="select * from heap_memory_info";
	       	
	        if(hm.size()>0){
	            newSQL +=" where 1=1 ";
	        }
	        if(hm.get("fromdate")!=null){
	            newSQL+=" AND info_time >= ?";
	            param.add(hm.get("fromdate"));
	        }
	        if(hm.get("todate")!=null){
	            newSQL+=" AND info_time <= ?";
	            param.add(hm.get("todate"));
	        }
	        if (serverList != null && serverList.size() > 0) {
	        	//--TODO- Need to implement spring way of passing list of values
	            String inString = inPlaceholders(serverList, param);
	            newSQL += " AND server_name IN " + inString;
	        }
            // Ordering comes before paging, so pages follow time order and the Oracle wrapper
            // pages over already sorted rows.
            newSQL += " ORDER BY info_time asc";
            
            if(vendor.equals("Derby")) {
                // Unboxing these map values throws if startVal or limitVal is missing. With
                // startVal 20 and limitVal 10 the suffix reads "offset 20 rows fetch first 10 rows
                // only".
                int startVal = (Integer) hm.get("startVal");
                int limitVal = (Integer) hm.get("limitVal");
                newSQL += " offset "+startVal+" rows fetch first "+limitVal+" rows only";
            } else if(vendor.equals("Oracle")) {
                
                    // The inner query stops at row startVal+limitVal and the outer query drops the
                    // first startVal rows. With startVal 20 and limitVal 10, it keeps rnum 21
                    // through 30.
                    int offset= (Integer) hm.get("startVal")+(Integer) hm.get("limitVal");
                    int index= (Integer) hm.get("startVal");
                    newSQL = "SELECT * FROM (SELECT a.*, rownum rnum FROM (" + newSQL + ") a where rownum <= " + offset + ") where rnum > " + index;
                
            } else if(vendor.equalsIgnoreCase("MySql")){
                // These are bound as the last parameters, after the filter values, to match the
                // two trailing placeholders. Only this vendor check ignores case.
                newSQL += " limit ?,?";
                param.add(hm.get("startVal"));
                param.add(hm.get("limitVal"));
            }
	            
	        Object[] arr = param.toArray(new Object[param.size()]);
	        // The mapper is used only for its side effect of concatenating each row's XML in time
	        // order; the returned list of nulls is discarded.
	        jdbcTemplate.query(newSQL,arr, new RowMapper(){
	            	public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
	            	
	            		String heapTrackerInfo =  new String(lobHandler.getBlobAsBytes(rs, "memory_xml"));
	            		Long  tstamp =  rs.getTimestamp("info_time").getTime();
	            		String q_servername = rs.getString("server_name");
	            		
	            		sb.append(heapTrackerInfo);	            		
	            		
	                   return null;
	                }
	            });

          // The writer is flushed but not closed, so the caller's stream stays open.
          PrintWriter wr = new PrintWriter(os);
          wr.println("<data>");
          
          // The total is written after the rows, inside the data element, as an rc element; it is
          // left out when totalRows is absent.
          if (hm.get("totalRows") != null) {
              int totalRows = (Integer) hm.get("totalRows");
              sb.append("<rc Nrows=\"").append(totalRows).append("\" />");
          }
          
          wr.println(sb.toString());
          wr.println("</data>");
          wr.flush();
	    
    	}catch(Exception e){
    		Log.logMessage("Error executing getHeapProfilingData: "+e.getMessage(), Log.ERROR);
    		throw new RuntimeException("Error executing getHeapProfilingData", e);
    	}
    }
    
    
    public void getHeapProfilingChartData(Map<String,Object> hm, final OutputStream os){
        
        try{
        	
        	List<Object> param = new ArrayList<Object>();
            List<Object> dataParams = new ArrayList<Object>();
            rowCount = 0;
            List<String> serverList =(List<String>)hm.get("servers");
            final StringBuilder sb = new StringBuilder();
            String newSQL="";
            // Each dialect builds a "yyyy-MM-dd HH:mm" key, so a row at 12:34:56 falls into the
            // 12:34 group. For Derby, the first 16 characters of the timestamp text give the same
            // key.
            if(vendor.equals("Derby")) {
            	newSQL="SELECT count(*) rc FROM (select substr(varchar(info_time),1,16)";
            } else if(vendor.equals("Oracle")) {
            	newSQL="SELECT   /*+ INDEX(heap_memory_info heap_memory_info_index) */ count(*) rc FROM (select TO_CHAR(info_time,'yyyy-MM-dd HH24:MI')";
            } else if(vendor.equals("MySql")){
            	newSQL="SELECT count(*) rc FROM (select DATE_FORMAT(info_time, '%Y-%m-%d %H:%i')";
            }
            newSQL+=" info_time from heap_memory_info ";
            
            if(vendor.equals("Derby")){
            	// The Derby optimiser override is a -- comment, so the line break that follows is
            	// needed to keep the rest of the SQL out of the comment.
            	newSQL+=" -- DERBY-PROPERTIES index = heap_memory_info_index "+"\r";
            } else if(vendor.equals("MySql")){
            	newSQL+=" use index (heap_memory_info_index) ";
            }
                   
            if(hm.size()>0){
                newSQL +=" where 1=1 ";
            }
            if(hm.get("fromdate")!=null){
                newSQL+=" AND info_time >= ?";
                param.add(hm.get("fromdate"));
            }
            if(hm.get("todate")!=null){
                newSQL+=" AND info_time <= ?";
                param.add(hm.get("todate"));
            }
            if (serverList != null && serverList.size() > 0) {
            	//--TODO- Need to implement spring way of passing list of values
                String inString = inPlaceholders(serverList, param);
                newSQL += " AND server_name IN " + inString;
            }  
            
            if(vendor.equals("Derby")) {
            	// The outer count is taken over the grouped subquery, so rc is the number of
            	// distinct minutes, not the number of rows.
            	newSQL+=" group by substr(varchar(info_time),1,16)) table1";
            } else if(vendor.equals("Oracle")) {
            	newSQL+=" group by TO_CHAR(info_time,'yyyy-MM-dd HH24:MI')) table1";
            } else if(vendor.equals("MySql")){
            	newSQL+=" group by DATE_FORMAT(info_time, '%Y-%m-%d %H:%i')) table1";
            }
            
            Object[] arrObj = param.toArray(new Object[param.size()]);
            jdbcTemplate.query(newSQL,arrObj, new RowMapper(){
                public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                	long rl=rs.getLong("rc");
                	
                	long dv=500;
                	
                	// sample every finMod-th row so that at most about dv rows are returned
                	if(rl>dv){
                		// A ceiling division: 1234 minutes gives (1234+499)/500 = 3, so about 412
                		// groups are kept; 500 or fewer gives 1, which keeps all of them.
                		finMod = (rl+dv-1)/dv;
                	}else{
                		finMod=1;
                	}
                	
                   return null;
                }
            }
            );
            
                String dataSql="";
                if(vendor.equals("Derby")) {
                	dataSql="select substr(varchar(info_time),1,16) infoTtime";
                } else if(vendor.equals("Oracle")) {
                	dataSql="select  /*+ INDEX(heap_memory_info heap_memory_info_index) */  TO_CHAR(info_time,'yyyy-MM-dd HH24:MI') infoTtime";
                } else if(vendor.equals("MySql")){
                	dataSql="select DATE_FORMAT(info_time, '%Y-%m-%d %H:%i') infoTtime";
                }
                dataSql+=", server_name serverName, memory_xml memoryXML from heap_memory_info ";
                
                if(vendor.equals("Derby")){
                	dataSql+=" -- DERBY-PROPERTIES index = heap_memory_info_index "+"\r";
                } else if(vendor.equals("MySql")){
                	dataSql+=" use index (heap_memory_info_index) ";
                }
                       
                if(hm.size()>0){
                	dataSql +=" where 1=1 ";
                }
                if(hm.get("fromdate")!=null){
                	dataSql+=" and info_time >= ?";
                    dataParams.add(hm.get("fromdate"));
                }
                if(hm.get("todate")!=null){
                	dataSql+=" and info_time <= ?";
                    dataParams.add(hm.get("todate"));
                }
                if (serverList != null && serverList.size() > 0) {
                	//--TODO- Need to implement spring way of passing list of values
                    String inString = inPlaceholders(serverList, dataParams);
                    
                    dataSql += " and server_name IN " + inString;
                }
                
                if(vendor.equals("Derby")) {
                	dataSql+=" group by substr(varchar(info_time),1,16)";
                } else if(vendor.equals("Oracle")) {
                	dataSql+=" group by TO_CHAR(info_time,'yyyy-MM-dd HH24:MI')";
                } else if(vendor.equals("MySql")){
                	dataSql+=" group by DATE_FORMAT(info_time, '%Y-%m-%d %H:%i')";
                }
                // Time order makes rowNum follow time, so the sampling below is spread evenly
                // across the range.
                dataSql+=" order by info_time asc";
                Object[] arr = dataParams.toArray(new Object[dataParams.size()]);
                jdbcTemplate.query(dataSql,arr, new RowMapper(){
                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                    // Spring numbers rows from 0, so the first group is always kept; with finMod
                    // 3, rows 0, 3, 6 and so on are kept.
                    if (rowNum %finMod == 0 ) {
                        rowCount ++;
                        
                        String heapTrackerInfo =  new String(lobHandler.getBlobAsBytes(rs, "memoryXML"));
                        
                        long tstamp = DateRangeUtil.getDateFromString(rs.getString("infoTtime")).getTime();
                        String q_servername = rs.getString("serverName");
                        sb.append(heapTrackerInfo); 
                    }
                        
                       return null;
                    }
                });
                
                PrintWriter wr = new PrintWriter(os);
                wr.println("<data>");
                // Unlike getHeapProfilingData, Nrows is always written here, using the shared
                // rowCount.
                sb.append("<rc Nrows=\"").append(rowCount).append("\" />");
                wr.println(sb.toString());
                wr.println("</data>");
                wr.flush();
            
        }catch(Exception e){
            Log.logMessage("Error executing getHeapProfilingChartData: "+e.getMessage(), Log.ERROR);
        }
    }
    
 
}
