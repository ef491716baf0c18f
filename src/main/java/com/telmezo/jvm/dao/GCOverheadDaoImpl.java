/*
 * Stores GC overhead samples in gc_overhead_info through the inherited Spring jdbcTemplate and
 * answers threshold queries over them. Insert failures are logged and swallowed, and the count
 * query returns 0 on any failure. getGCOverheadCountByIntervalTime runs two counts in order: first
 * the rows that break the condition, then, only if there are none, the rows that meet it.
 */
package com.telmezo.jvm.dao;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseHSQLDBDao;
import com.telmezo.utils.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class GCOverheadDaoImpl
  extends BaseHSQLDBDao
  implements GCOverheadDao
{
  int count;
  
  public void insertOverheadGCData(String serverName, double fgc, double ygc, double fgcAvg, double ygcAvg)
  {
    try
    {
      // The int array gives the java.sql.Types code for each parameter: TIMESTAMP, VARCHAR, then
      // DOUBLE for the four figures; creation_time is always the current time.
      this.jdbcTemplate.update("insert into gc_overhead_info ( creation_time, server,  fgc_overhead, ygc_overhead, fgc_avg, ygc_avg) values(?,?,?,?,?,?)", new Object[] { new Timestamp(new Date().getTime()), serverName, Double.valueOf(fgc), Double.valueOf(ygc), Double.valueOf(fgcAvg), Double.valueOf(ygcAvg) }, new int[] { Types.TIMESTAMP, Types.VARCHAR, Types.DOUBLE, Types.DOUBLE, Types.DOUBLE, Types.DOUBLE });
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Log.error("Failed to execute insertOverheadGCData", e);
    }
  }
  
  public void insertOCOverheadGCData(String serverName, double oc, double ygc, double ocAvg, double ygcAvg)
  {
    try
    {
      // Same row shape as insertOverheadGCData, but it fills oc_overhead and oc_avg instead of the
      // fgc_* columns.
      this.jdbcTemplate.update("insert into gc_overhead_info ( creation_time, server,  oc_overhead, ygc_overhead, oc_avg, ygc_avg) values(?,?,?,?,?,?)", new Object[] { new Timestamp(new Date().getTime()), serverName, Double.valueOf(oc), Double.valueOf(ygc), Double.valueOf(ocAvg), Double.valueOf(ygcAvg) }, new int[] { Types.TIMESTAMP, Types.VARCHAR, Types.DOUBLE, Types.DOUBLE, Types.DOUBLE, Types.DOUBLE });
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Log.error("Failed to execute insertOCOverheadGCData", e);
    }
  }
  
  public Long getGCOverheadCountByIntervalTime(Long startTime, Long endTime, String server, float overhead, String condition, String gcType)
  {
    String gcOverheadCol = "";
    if (gcType.equals("yGC")) {
      gcOverheadCol = "ygc_overhead";
    } else if (gcType.equals("fGC")) {
      gcOverheadCol = "fgc_overhead";
    } else if (gcType.equals("OC")) {
      gcOverheadCol = "oc_overhead";
    }
    // The condition text is matched by prefix after lowercasing, so "Less Than 5" maps to '<' with
    // the reverse operator '>'.
    condition = condition.toLowerCase();
    
    String reverseCondition = "";
    if (condition.startsWith("less than"))
    {
      reverseCondition = ">";
      condition = "<";
    }
    else if (condition.startsWith("greater than"))
    {
      reverseCondition = "<";
      condition = ">";
    }
    else if (condition.startsWith("equal"))
    {
      reverseCondition = "!=";
      condition = "=";
    }
    // This first count uses the reverse operator. For example, yGC with "less than" and overhead 5
    // counts rows with ygc_overhead > 5; a row at exactly 5 matches neither operator.
    String sql = "select count(*) val from gc_overhead_info where creation_time >=  ? and creation_time <= ? and server =  ? and " + gcOverheadCol + "  " + reverseCondition + " ? ";
    
    // A null vendor property throws here, outside the try, so the caller gets the exception; any
    // vendor not listed gets no row-limit clause.
    String vendor = ApplicareProperties.get("applicare.dbVendor");
    if (vendor.equals("Derby")) {
      sql = sql + "fetch first 2 rows only";
    } else if (vendor.equals("Oracle")) {
      sql = "SELECT * FROM (" + sql + ") WHERE rownum < 2";
    } else if (vendor.equalsIgnoreCase("MySql")) {
      sql = sql + "LIMIT 0, 1";
    }
    // Final so the anonymous RowMappers can write into it; mapRow returns null, so the results
    // reach this method only through this map.
    final Map<String, Long> map = new LinkedHashMap();
    try
    {
      Object[] params = { new Timestamp(startTime.longValue()), new Timestamp(endTime.longValue()), server, Float.valueOf(overhead) };
      this.jdbcTemplate.query(sql, params, new RowMapper()
        {
          public Object mapRow(ResultSet rs, int rowNum)
            throws SQLException
          {
            map.put("isExist", Long.valueOf(rs.getLong("val")));
            
            return null;
          }
        });
      // Only count matching rows when no row violates the condition
      if ((map.get("isExist") == null) || (map.get("isExist").longValue() > 0L)) {
        return Long.valueOf(0L);
      }
      // Rebuilt without the vendor row-limit clause, this time using the requested operator.
      sql = "select count(*) val from gc_overhead_info where creation_time >=  ? and creation_time <= ? and server = ? and  " + gcOverheadCol + "  " + condition + " ? ";
      
      params = new Object[] { new Timestamp(startTime.longValue()), new Timestamp(endTime.longValue()), server, Float.valueOf(overhead) };
      this.jdbcTemplate.query(sql, params, new RowMapper()
        {
          public Object mapRow(ResultSet rs, int rowNum)
            throws SQLException
          {
            map.put("count", Long.valueOf(rs.getLong("val")));
            
            return null;
          }
        });
      // If this query returns no row, "count" stays unset and the method returns 0.
      if (map.get("count") != null) {
        return map.get("count");
      }
      return Long.valueOf(0L);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Log.error("Failed to execute getGCByIntervalTime", e);
    }
    return Long.valueOf(0L);
  }
}
