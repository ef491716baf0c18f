/*
 * Keeps one gc_info row per server and agent session, with the collected GC log text held in a
 * BLOB that grows as new text is appended. Every query hands its rows to the shared def holder,
 * whose setBlob decodes the BLOB into log; the read methods then return def's log, so calls on one
 * instance share that state. Failures are logged, and each method returns its own fallback value.
 */
package com.telmezo.jvm.dao;

import com.telmezo.dao.BaseHSQLDBDao;
import com.telmezo.utils.Log;

import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.SqlLobValue;

public class GarbageCollectionDaoImpl
  extends BaseHSQLDBDao
  implements GarbageCollectionDao
{
  public void insertGarbageValues(String log, String server, long agentStartTime, String jdkType)
  {
    try
    {
      Log.debug("check the session:" + server + ",timeStamp:" + new Timestamp(agentStartTime));
      // Cleared first so that a session id left over from an earlier call cannot send this call
      // down the update path.
      this.def.setSession_id(null);
      this.def.setLog(null);
      this.jdbcTemplate.query("select  session_id, gc_log from  gc_info where server=? and  session_id =? ", new Object[] { server, new Timestamp(agentStartTime) }, new RowMapper()
      {
        public Object mapRow(ResultSet rs, int rowNum)
          throws SQLException
        {
          GarbageCollectionDaoImpl.this.def.setSession_id(rs.getTimestamp("session_id"));
          Log.debug("got a session id:" + def.getSession_id());
          GarbageCollectionDaoImpl.this.def.setBlob(rs.getBlob("gc_log"));
          return null;
        }
      });
      Log.debug("session id:" + def.getSession_id());
      if (this.def.getSession_id() == null)
      {
        Log.debug("session id is null and insert:" + def.getSession_id());
        // For a new session, creation_time and session_id both take the agent start time; the type
        // codes are TIMESTAMP, TIMESTAMP, VARCHAR, BLOB, TIMESTAMP, VARCHAR.
        this.jdbcTemplate.update("insert into gc_info (creation_time, session_id, server, gc_log, last_updated, jdk_type) values(?,?,?,?,?,?)", new Object[] { new Timestamp(agentStartTime), new Timestamp(agentStartTime), server, new SqlLobValue(log.getBytes()), new Timestamp(new Date().getTime()), jdkType }, new int[] { Types.TIMESTAMP, Types.TIMESTAMP, Types.VARCHAR, Types.BLOB, Types.TIMESTAMP, Types.VARCHAR });
      }
      else
      {
        Log.debug("session id is not null and update:" + def.getSession_id());
        // The stored log was already decoded by setBlob while the result row was still open.
        String logFormDb = this.def.getLog();
        // The stored text comes first, then a newline, then the new chunk: "A" plus "B" is stored
        // as "A\nB".
        log = logFormDb.concat("\n" + log);
        
        this.jdbcTemplate.update("update  gc_info set gc_log=?, last_updated=? where session_id=? and server=? ", new Object[] { new SqlLobValue(log.getBytes()), new Timestamp(new Date().getTime()), new Timestamp(agentStartTime), server }, new int[] { Types.BLOB, Types.TIMESTAMP, Types.TIMESTAMP, Types.VARCHAR });
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Log.error("Failed to execute insertGarbageValues", e);
    }
  }
  
  public List<Long> getSessionInfo(Date start, Date end, String server)
  {
    String sql = "select session_id from gc_info where last_updated >= ? and  last_updated<= ? and server=? order by session_id desc";
    
    List<Long> List = null;
    try
    {
      // Each row maps to its session timestamp in epoch milliseconds, newest first; on failure the
      // method returns null rather than an empty list.
      List = this.jdbcTemplate.query(sql, new Object[] { new Timestamp(start.getTime()), new Timestamp(end.getTime()), server }, new RowMapper()
        {
          public Object mapRow(ResultSet rs, int rowNum)
            throws SQLException
          {
            return Long.valueOf(rs.getTimestamp("session_id").getTime());
          }
        });
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Log.error("Failed to execute getSessionInfo", e);
    }
    return List;
  }
  
  public String getGCInfoBasedOnSession(long sessionId, String serverName)
  {
    String sql = "select gc_log from gc_info where session_id = ? and server = ?";
    try
    {
      this.def.setLog(null);
      this.jdbcTemplate.query(sql, new Object[] { new Timestamp(sessionId), serverName }, new RowMapper()
        {
          public Object mapRow(ResultSet rs, int rowNum)
            throws SQLException
          {
            GarbageCollectionDaoImpl.this.def.setBlob(rs.getBlob("gc_log"));
            return null;
          }
        });
      // Returns def's log as it stands after the query; if several rows match, the last one read
      // wins.
      return this.def.getLog();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Log.error("Failed to execute getGCInfoBasedOnSession", e);
    }
    // A failure yields an empty string here, while getLastGCInfo yields null.
    return "";
  }
  
  public String getLastGCInfo(String server, long session)
  {
    String sql = "SELECT gc_log FROM gc_info WHERE SERVER= ? and session_id = ?";
    try
    {
      this.def.setLog(null);
      this.jdbcTemplate.query(sql, new Object[] { server, new Timestamp(session) }, new RowMapper()
        {
          public Object mapRow(ResultSet rs, int rowNum)
            throws SQLException
          {
            GarbageCollectionDaoImpl.this.def.setBlob(rs.getBlob("gc_log"));
            return null;
          }
        });
      return this.def.getLog();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Log.error("Failed to execute getLastGCInfo", e);
    }
    return null;
  }
  
  public void updateTime(long sessionId, String server)
  {
    try
    {
      // Only last_updated changes, which brings the session into later getSessionInfo windows,
      // since that method filters on last_updated.
      this.jdbcTemplate.update("update  gc_info set last_updated=?  where session_id=?  and server=?", new Object[] { new Timestamp(new Date().getTime()), new Timestamp(sessionId), server });
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Log.error("Failed to execute updateTime", e);
    }
  }
  
  public List<String> getLog()
  {
    return null;
  }
  
  /**
   * One holder per DAO instance: every query's RowMapper writes to it, and the method reads it
   * right after the query returns.
   */
  Definition def = new Definition();
  List<Long> list = new ArrayList();
  
  /**
   * Scratch holder for the most recent gc_info row read: its BLOB, the decoded text and the
   * session id.
   */
  private class Definition
  {
    private Blob blob;
    private Timestamp session_id;
    private String log;
    private String gcType;
    
    private Definition() {}
    
    public String getLog()
    {
      return this.log;
    }
    
    public void setLog(String log)
    {
      this.log = log;
    }
    
    public Blob getBlob()
    {
      return this.blob;
    }
    
    /**
     * Decodes the BLOB at once, while the result row is still open; on an exception the stack
     * trace is printed, blob keeps the new value, and log keeps the previous text.
     */
    public void setBlob(Blob blob)
    {
      try
      {
        this.blob = blob;
        byte[] bdata = this.blob.getBytes(1L, (int)this.blob.length());
        this.log = new String(bdata);
      }
      catch (SQLException e)
      {
        e.printStackTrace();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    
    public Timestamp getSession_id()
    {
      return this.session_id;
    }
    
    public void setSession_id(Timestamp session_id)
    {
      this.session_id = session_id;
    }
    
    public String getGcType()
    {
      return this.gcType;
    }
    
    public void setGcType(String gcType)
    {
      this.gcType = gcType;
    }
  }
}
