/*
 * Appends GCData snapshots to gc_timeline_info and counts rows whose total time is below a given
 * value. The three inserts share one row layout and differ only in the *_total_time column they
 * fill; their failures are logged and swallowed. getGCByIntervalTime returns 0 on any failure.
 */
package com.telmezo.jvm.dao;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseHSQLDBDao;
import com.telmezo.jvm.GCData;
import com.telmezo.utils.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class GCTimelineDaoImpl
  extends BaseHSQLDBDao
  implements GCTimelineDao
{
  public void insertFGCData(GCData gcData, long sessionId, String server)
  {
    try
    {
      // sessionId is an epoch-millisecond value stored as a TIMESTAMP; the type codes are the
      // java.sql.Types values TIMESTAMP, TIMESTAMP, VARCHAR, BIGINT, BIGINT.
      this.jdbcTemplate.update("insert into gc_timeline_info (creation_time, session_id, server, gc_created, fgc_total_time) values(?,?,?,?,?)", new Object[] { new Timestamp(new Date().getTime()), new Timestamp(sessionId), server, Long.valueOf(gcData.getGcCreated()), Long.valueOf(gcData.getGcTotalTime()) }, new int[] { Types.TIMESTAMP, Types.TIMESTAMP, Types.VARCHAR, Types.BIGINT, Types.BIGINT });
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Log.error("Failed to execute insertFGCData", e);
    }
  }
  
  public void insertYGCData(GCData gcData, long sessionId, String server)
  {
    try
    {
      // Young-collection variant: the total time goes to ygc_total_time.
      this.jdbcTemplate.update("insert into gc_timeline_info (creation_time, session_id, server, gc_created, ygc_total_time) values(?,?,?,?,?)", new Object[] { new Timestamp(new Date().getTime()), new Timestamp(sessionId), server, Long.valueOf(gcData.getGcCreated()), Long.valueOf(gcData.getGcTotalTime()) }, new int[] { Types.TIMESTAMP, Types.TIMESTAMP, Types.VARCHAR, Types.BIGINT, Types.BIGINT });
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Log.error("Failed to execute insertYGCData", e);
    }
  }
  
  public void insertOCData(GCData gcData, long sessionId, String server)
  {
    try
    {
      // OC variant: the total time goes to oc_total_time.
      this.jdbcTemplate.update("insert into gc_timeline_info (creation_time, session_id, server, gc_created, oc_total_time) values(?,?,?,?,?)", new Object[] { new Timestamp(new Date().getTime()), new Timestamp(sessionId), server, Long.valueOf(gcData.getGcCreated()), Long.valueOf(gcData.getGcTotalTime()) }, new int[] { Types.TIMESTAMP, Types.TIMESTAMP, Types.VARCHAR, Types.BIGINT, Types.BIGINT });
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Log.error("Failed to execute insertOCData", e);
    }
  }
  
  public Long getGCByIntervalTime(Long startTime, Long endTime, String server, float value, String gcType)
  {
    String totalTimeCol = "";
    // yGC, fGC and OC pick the total-time column; the column name is spliced into the SQL text,
    // and only the values are bound as parameters.
    if (gcType.equals("yGC")) {
      totalTimeCol = "ygc_total_time";
    } else if (gcType.equals("fGC")) {
      totalTimeCol = "fgc_total_time";
    } else if (gcType.equals("OC")) {
      totalTimeCol = "oc_total_time";
    }
    String sql = "select count(*) val from gc_timeline_info where creation_time >=  ? and creation_time <= ? and server =  ? and  " + totalTimeCol + " < ? ";
    
    // Derby, Oracle and MySQL get a vendor row-limit clause; any other vendor gets the bare count,
    // and a null property throws before the try.
    String vendor = ApplicareProperties.get("applicare.dbVendor");
    if (vendor.equals("Derby")) {
      sql = sql + "fetch first 2 rows only";
    } else if (vendor.equals("Oracle")) {
      sql = "SELECT * FROM (" + sql + ") WHERE rownum < 2";
    } else if (vendor.equalsIgnoreCase("MySql")) {
      sql = sql + "LIMIT 0, 1";
    }
    final Map<String, Long> map = new LinkedHashMap();
    try
    {
      // The window bounds are epoch milliseconds turned into timestamps, inclusive at both ends;
      // value is bound as a Float.
      Object[] params = { new Timestamp(startTime.longValue()), new Timestamp(endTime.longValue()), server, Float.valueOf(value) };
      this.jdbcTemplate.query(sql, params, new RowMapper()
        {
          public Object mapRow(ResultSet rs, int rowNum)
            throws SQLException
          {
            map.put("isExist", Long.valueOf(rs.getLong("val")));
            
            return null;
          }
        });
      // If the first count finds any row below value, or returns no row at all, the method stops
      // and returns 0.
      if ((map.get("isExist") == null) || (map.get("isExist").longValue() > 0L)) {
        return Long.valueOf(0L);
      }
      // As in GCOverheadDaoImpl, the first query used the reverse operator: with no collection
      // below value, the collections above it are counted, without the row-limit clause.
      sql = "select count(*) val from gc_timeline_info where creation_time >=  ? and creation_time <= ? and server = ? and  " + totalTimeCol + " > ? ";
      
      params = new Object[] { new Timestamp(startTime.longValue()), new Timestamp(endTime.longValue()), server, Float.valueOf(value) };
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
